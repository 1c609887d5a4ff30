/*
 * Displays the pictures of several class albums as one continuous, swipeable sequence, starting
 * from the picture the caller picked. The album list, album index, picture offset and title arrive
 * as Intent extras and are read in init, which must run before initView because every view update
 * reads the computed nowPosition. Swiping updates nowPosition, and the title counter and caption
 * follow it. Tapping the pager toggles the caption, and the detail button forwards the current
 * picture to the detail activity. The inner pager adapter turns each picture URL into a zoomable
 * page.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.data.bean.AlbumPictureModel.AlbumPictureData;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.CircleIndicatorViewPager;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.photoview.PhotoView;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册详情
 */
public class ClassImageShowActivity extends BaseUMActivity {

    /**
     * Built lazily in showAdapter; it shares the albumPictures list rather than holding its own
     * data.
     */
    private ClassImageShowAdapter adapter;

    public static final String PARAMS_ARRAY_IMAGES = "images";
    public static final String PARAMS_SELECT_POSITION = "position";
    public static final String PARAMS_SELECT_INDEX = "index";
    public static final String PARAMS_TITLE = "title";

    private ArrayList<AlbumPictureData> classAlbums = new ArrayList<AlbumPictureData>();
    private List<AlbumPictureModel> albumPictures = new ArrayList<AlbumPictureModel>();

    /**
     * Picture offset inside the chosen album; the flat index adds the earlier albums' sizes to it.
     */
    private int selectPosition = 0;

    /**
     * The single cursor read by the caption, the title counter and the detail button.
     */
    private int nowPosition;

    private TextView detailButton;

    private CircleIndicatorViewPager imagePager;

    private Intent intent;

    private MyTitler myTitler;

    private TextView albumIntro;

    private String title;

    /**
     * Which album in the received list the chosen picture belongs to.
     */
    private int index;

    @Override
    protected void onCreate() {
        setContentView(R.layout.class_image_show);
        init();
        initView();
    }

    /**
     * 参数初始化
     */
    private void init() {
        intent = getIntent();
        // getLongExtra means the caller must store this extra as a long; an int extra falls back
        // to 0.
        selectPosition = (int) intent.getLongExtra(PARAMS_SELECT_POSITION, 0);
        index = intent.getIntExtra(PARAMS_SELECT_INDEX, 0);
        title = intent.getStringExtra(PARAMS_TITLE);
        // A missing images extra leaves classAlbums null, and the size() call below then throws.
        classAlbums = (ArrayList<AlbumPictureData>) intent.getSerializableExtra(PARAMS_ARRAY_IMAGES);
        // 将所有相册的图片合并到 albumPictures 中，并算出选中图片的总位置

        int size = classAlbums.size();

        for (int i = 0; i < size; i++) {
            AlbumPictureData albumPictureData = classAlbums.get(i);
            albumPictures.addAll(albumPictureData.List);
            // Example: album sizes 5 and 4, index 1 and position 2 give nowPosition 5 + 2 = 7, the
            // eighth picture of nine.
            if (i < index) {
                nowPosition += albumPictureData.List.size();
            }
        }
        nowPosition += selectPosition;
    }

    /**
     * 初始化控件并设置监听
     */
    private void initView() {
        imagePager = (CircleIndicatorViewPager) findViewById(R.id.image_pager);
        myTitler = (MyTitler) findViewById(R.id.image_show_title);
        albumIntro = (TextView) findViewById(R.id.class_album_intro);
        // Runs before the adapter is set, so it depends only on nowPosition from init, which must
        // index an existing picture.
        showAlbumIntro();
        if (!TextUtils.isEmptyString(title)) {
            myTitler.setTextViewText(title);
        }
        // A single picture keeps the passed-in title; more pictures show the counter instead.
        if (albumPictures.size() > 1) {
            setTile();
        }
        detailButton = (TextView) findViewById(R.id.detail_button);
        showAdapter();
        initListener();
    }

    /**
     * 显示图片介绍
     */
    private void showAlbumIntro() {
        // Hides the caption view when the current picture has no caption text.
        if (TextUtils.isEmptyString(albumPictures.get(nowPosition).PhotoCaption)) {
            albumIntro.setVisibility(View.GONE);
        } else {
            albumIntro.setVisibility(View.VISIBLE);
            albumIntro.setText(albumPictures.get(nowPosition).PhotoCaption);
        }
    }

    /**
     * 设置标题为当前位置/总数
     */
    private void setTile() {
        // Adds one so the first picture reads "1/total" rather than "0/total".
        myTitler.setTextViewText((nowPosition + 1) + "/" + albumPictures.size());
    }

    /**
     * 统一设置点击监听
     */
    private void initListener() {
        // The activity itself handles back and the detail button, which is dispatched in its
        // onClick below.
        myTitler.setOnBackListener(this);
        detailButton.setOnClickListener(this);
        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible caption is hidden. A hidden one is shown only if the current picture
                // has caption text.
                if (albumIntro.getVisibility() == View.VISIBLE) {
                    albumIntro.setVisibility(View.GONE);
                } else {
                    showAlbumIntro();
                }

            }
        });
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager's position is already a flat index, so it is stored directly.
                nowPosition = position;
                setTile();
                showAlbumIntro();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * 查看图片详情
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_button) {
            Intent intent = new Intent(ClassImageShowActivity.this, ClassImageDetailActivity.class);
            // The picture model at nowPosition travels as the "image" extra.
            intent.putExtra("image", albumPictures.get(nowPosition));
            startActivity(intent);
        }
    }

    /**
     * 设置适配器
     */
    private void showAdapter() {
        if (adapter == null) {
            adapter = new ClassImageShowAdapter(ClassImageShowActivity.this, albumPictures);
        }

        // The adapter is attached before setCurrentItem so the pager has pages to jump to.
        imagePager.setAdapter(adapter);
        imagePager.stop();
        imagePager.setCurrentItem(nowPosition);
    }

    /**
     * Supplies pager pages from the flattened picture list; getCount follows that list's size.
     */
    public class ClassImageShowAdapter extends PagerAdapter {
        private BitmapUtils bitmapUtils;

        private Context context;

        private List<AlbumPictureModel> classAlbums;

        public List<AlbumPictureModel> getClassAlbums() {
            return classAlbums;
        }

        public void setClassAlbums(List<AlbumPictureModel> classAlbums) {
            this.classAlbums = classAlbums;
        }

        public ClassImageShowAdapter(Context context, List<AlbumPictureModel> classAlbums) {
            this.context = context;
            this.classAlbums = classAlbums;
            // The field is still null during construction, so each adapter gets its own loader,
            // configured only with a failure image.
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
            }
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return classAlbums == null ? 0 : classAlbums.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem uses the created view as the returned page object.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A new view is created for every page instantiated; views are not reused across
            // positions.
            final PhotoView imageView = new PhotoView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            String path = classAlbums.get(position).PhotoUrl;
            // BitmapUtils loads the picture's URL into the page view.
            bitmapUtils.display(imageView, path);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        /**
         * Undoes instantiateItem by removing the page view from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
