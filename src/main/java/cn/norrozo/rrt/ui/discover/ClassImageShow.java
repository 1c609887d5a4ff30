/*
 * Shows a swipeable gallery of class album pictures passed in through the launching Intent. init
 * flattens the serialized list of albums into one picture list and works out which flat index to
 * open on. initView then wires the title bar, caption and pager around that index. nowPosition is
 * the shared cursor: the caption, the "n/total" title and the detail button all read the picture
 * at it, and page changes rewrite it. The inner adapter builds one zoomable image view per page
 * from each picture's URL.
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

public class ClassImageShow extends BaseUMActivity {

    /**
     * Created once in showAdapter and reused if showAdapter runs again.
     */
    private ClassImageShowAdapter adapter;

    public static final String PARAMS_ARRAY_IMAGES = "images";
    public static final String PARAMS_SELECT_POSITION = "position";
    public static final String PARAMS_SELECT_INDEX = "index";
    public static final String PARAMS_TITLE = "title";

    private ArrayList<AlbumPictureData> classAlbums = new ArrayList<AlbumPictureData>();
    private List<AlbumPictureModel> albumPictures = new ArrayList<AlbumPictureModel>();

    /**
     * Offset of the chosen picture within its own album, as sent by the caller.
     */
    private int selectPosition = 0;

    /**
     * Flat index into albumPictures of the picture being shown; it starts at zero and is built up
     * in init.
     */
    private int nowPosition;

    private TextView detailButton;

    private CircleIndicatorViewPager imagePager;

    private Intent intent;

    private MyTitler myTitler;

    private TextView albumIntro;

    private String title;

    /**
     * Position in classAlbums of the album that holds the chosen picture.
     */
    private int index;

    @Override
    protected void onCreate() {
        setContentView(R.layout.class_image_show);
        init();
        initView();
    }

    private void init() {
        intent = getIntent();
        // The position extra is read as a long, so a caller that stores it as an int gets the
        // default 0 here.
        selectPosition = (int) intent.getLongExtra(PARAMS_SELECT_POSITION, 0);
        index = intent.getIntExtra(PARAMS_SELECT_INDEX, 0);
        title = intent.getStringExtra(PARAMS_TITLE);
        classAlbums = (ArrayList<AlbumPictureData>) intent.getSerializableExtra(PARAMS_ARRAY_IMAGES);
        // The images extra is required; without it classAlbums is null and size() throws.
        int size = classAlbums.size();

        for (int i = 0; i < size; i++) {
            AlbumPictureData albumPictureData = classAlbums.get(i);
            albumPictures.addAll(albumPictureData.List);
            // Only albums before the chosen one add their counts. With albums of 3, 2 and 4
            // pictures, index 2 and position 1, the result is 3 + 2 + 1 = 6, the seventh picture.
            if (i < index) {
                nowPosition += albumPictureData.List.size();
            }
        }
        nowPosition += selectPosition;
    }

    private void initView() {
        imagePager = (CircleIndicatorViewPager) findViewById(R.id.image_pager);
        myTitler = (MyTitler) findViewById(R.id.image_show_title);
        albumIntro = (TextView) findViewById(R.id.class_album_intro);
        // Needs nowPosition already set by init and inside albumPictures, so the flattened list
        // must not be empty.
        showAlbumIntro();
        if (!TextUtils.isEmptyString(title)) {
            myTitler.setTextViewText(title);
        }
        // With more than one picture, the counter replaces any title set just above.
        if (albumPictures.size() > 1) {
            setTile();
        }
        detailButton = (TextView) findViewById(R.id.detail_button);
        showAdapter();
        initListener();
    }

    private void showAlbumIntro() {
        // An empty caption hides the caption view instead of showing a blank strip.
        if (TextUtils.isEmptyString(albumPictures.get(nowPosition).PhotoCaption)) {
            albumIntro.setVisibility(View.GONE);
        } else {
            albumIntro.setVisibility(View.VISIBLE);
            albumIntro.setText(albumPictures.get(nowPosition).PhotoCaption);
        }
    }

    private void setTile() {
        // The counter is one-based: flat index 6 of 9 pictures shows "7/9".
        myTitler.setTextViewText((nowPosition + 1) + "/" + albumPictures.size());
    }

    private void initListener() {
        myTitler.setOnBackListener(this);
        detailButton.setOnClickListener(this);
        // Taps on the pager toggle the caption. Showing it again goes through showAlbumIntro, so a
        // picture without a caption stays hidden.
        imagePager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
                // Keeps nowPosition in step with the pager so the title, caption and detail button
                // follow the visible page.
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_button) {
            Intent intent = new Intent(this, ClassImageDetail.class);
            // Sends only the picture currently shown, not the whole list, to the detail screen.
            intent.putExtra("image", albumPictures.get(nowPosition));
            startActivity(intent);
        }

    }

    private void showAdapter() {
        if (adapter == null) {
            adapter = new ClassImageShowAdapter(this, albumPictures);
        }

        imagePager.setAdapter(adapter);
        imagePager.stop();
        // Opens on the picture chosen by the caller rather than on the first page.
        imagePager.setCurrentItem(nowPosition);
    }

    /**
     * Builds pages on demand from the activity's flattened picture list; each page view is itself
     * the key object handed back to the pager.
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
            // bitmapUtils is always null while the constructor runs, so every new adapter creates
            // and configures its own loader.
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
                bitmapUtils.configDefaultLoadingImage(R.drawable.image_download_fail_icon);
            }
        }

        @Override
        public int getCount() {
            // A null list counts as an empty pager instead of throwing.
            return classAlbums == null ? 0 : classAlbums.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            final PhotoView imageView = new PhotoView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The position comes from the pager and indexes the same flattened list that
            // nowPosition points into.
            String path = classAlbums.get(position).PhotoUrl;
            bitmapUtils.display(imageView, path);
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        /**
         * Removes the page view that instantiateItem added, so pages that leave the pager's range
         * are released.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
