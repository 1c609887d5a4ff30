/*
 * Shows images full screen in a swipeable pager of zoomable PhotoViews. The source comes from the
 * launching intent: a single Bitmap, otherwise a single path, otherwise a list of paths. The save
 * button copies the visible page's drawing and writes it on a background thread. A main-thread
 * Handler then reports success or failure and clears the in-progress flag. Tapping an image or the
 * title, or pressing back, sets RESULT_OK with the path list under DATA.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.CircleIndicatorViewPager;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.photoview.PhotoView;
import cn.norrozo.rrt.ui.widget.photoview.PhotoViewAttacher;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BigImageShow extends Activity {

    //the key of the image file name list
    public final static String PARAMS_ARRAY_IMAGES = "images";

    //the key of the default image file name
    public final static String PARAMS_IMAGE = "image";

    //the key of the selected position
    public final static String PARAMS_SELECT_POSITION = "position";

    //the key of bitmap in the intent
    public final static String PARAMS_BITMAP = "bitmap";

    /**
     * Paths shown page by page. This stays empty in bitmap mode and becomes null if the intent
     * carries none of the three extras.
     */
    private ArrayList<String> images = new ArrayList<>();

    private ImageShowAdapter adapter;

    private CircleIndicatorViewPager imagePager;

    private int selectPosition = 0;

    private MyTitler myTitler;

    private TextView imageTitle;

    private TextView saveButton;

    private RelativeLayout titleLayout;

    private Bitmap bitmap;

    private Bitmap saveBitmap; // 存储的bitmap

    /**
     * True when a Bitmap extra was supplied; the adapter then shows exactly one page with that
     * bitmap and ignores images.
     */
    private boolean isBitmap = false;

    /**
     * Set when a save starts and cleared by saveImageHanlder, so taps during a save only show a
     * toast.
     */
    private boolean isSaveing = false;

    private Intent intent;

    public static final String DATA="data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show);
        init();
        initView();
    }

    private void init() {
        intent = getIntent();
        selectPosition = intent.getIntExtra(PARAMS_SELECT_POSITION, 0);
        String image = intent.getStringExtra(PARAMS_IMAGE);
        bitmap = (Bitmap) intent.getParcelableExtra(PARAMS_BITMAP);
        // The Bitmap extra takes priority over both path extras. A non-empty single path takes
        // priority over the list.
        if (bitmap != null) {
            isBitmap = true;
        } else {
            if (!TextUtils.isEmptyString(image)) {
                images.add(image);
            } else {
                images = intent.getStringArrayListExtra(PARAMS_ARRAY_IMAGES);
            }
        }
    }

    private void initView() {
        imagePager = (CircleIndicatorViewPager) findViewById(R.id.image_pager);
        myTitler = (MyTitler) findViewById(R.id.image_show_title);
        imageTitle = (TextView) findViewById(R.id.image_title);
        saveButton = (TextView) findViewById(R.id.save_button);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);

        // The counter appears only with more than one path, so it stays hidden in bitmap mode and
        // for a single image.
        if (images != null && images.size() > 1) {
            imageTitle.setVisibility(View.VISIBLE);
            setTile();
        }
        findViewById(R.id.del_button).setVisibility(View.GONE);
        showAdapter();
        initListener();
    }

    private void setTile() {
        // Converts the zero-based page to a one-based label; page 0 of 3 shows "1/3".
        myTitler.setTextViewText((selectPosition + 1) + "/" + images.size());
        imageTitle.setText((selectPosition + 1) + "/" + images.size());
    }


    private void initListener() {
        myTitler.setOnBackListener(this);
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second save while one is running. The flag resets only if the handler
                // runs before the activity finishes.
                if (!isSaveing) {
                    isSaveing = true;
                    saveBitmap();
                } else {
                    Toast.showCustomToast(BigImageShow.this, getString(R.string.save_image_ing), 1);
                }
            }
        });

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
                setTile();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 保存位图到本地
     */
    private void saveBitmap() {
        // Finds the current page by id; instantiateItem sets each PhotoView's id to its position.
        PhotoView view = (PhotoView) imagePager.findViewById(imagePager.getCurrentItem());
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = view.getDrawingCache();
        // Copies the cache before caching is switched off, so the copy stays usable on the worker
        // thread.
        saveBitmap = Bitmap.createBitmap(cacheBitmap);
        view.setDrawingCacheEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The outcome is posted as what=1 for success or what=-1
                // for failure, because toasts must be shown on the main thread.
                boolean isSave = BitmapUtil.saveBitmap(getApplicationContext(), saveBitmap);
                if (isSave) {
                    saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder, 1));
                } else {
                    saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder, -1));
                }

            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * thread's looper and handleMessage runs on the UI thread.
     */
    Handler saveImageHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, both the toast and the flag reset are skipped.
            if (!BigImageShow.this.isFinishing()) {
                isSaveing = false;
                if (msg.what == 1) {
                    Toast.showCustomToast(getApplicationContext(), getString(R.string.save_image_success), 1);
                } else if (msg.what == -1) {
                    Toast.showCustomToast(getApplicationContext(), getString(R.string.save_image_fail), 1);
                }
            }
        }
    };

    private void showAdapter() {
        // Reuses an existing adapter, so each call only reattaches it and restores the page.
        if (adapter == null)
            adapter = new ImageShowAdapter(this, images);
        imagePager.setAdapter(adapter);
        imagePager.stop();

        // Opens on the position passed in the intent, defaulting to 0.
        imagePager.setCurrentItem(selectPosition);
    }

    public class ImageShowAdapter extends PagerAdapter {

        public List<String> getImageInfos() {
            return imageInfos;
        }

        public void setImageInfos(List<String> imageInfos) {
            this.imageInfos = imageInfos;
        }

        private Context context;
        private List<String> imageInfos;

        private BitmapUtils bitmapUtils;

        public ImageShowAdapter(Context context, List<String> imageInfos) {
            this.context = context;
            this.imageInfos = imageInfos;
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
            }
        }

        @Override
        public int getCount() {
            // Returns 1 in bitmap mode, otherwise the number of paths, or 0 when the list is null.
            return isBitmap ? 1 : (imageInfos == null ? 0 : imageInfos.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            PhotoView imageView = new PhotoView(context);
            // saveBitmap relies on this id to find the current page.
            imageView.setId(position);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (isBitmap) {
                imageView.setImageBitmap(bitmap);
            } else {
                // In path mode, xUtils BitmapUtils loads the image into the view and shows the
                // configured failure icon if loading fails.
                String path = imageInfos.get(position);
                bitmapUtils.display(imageView, path);
            }
            ((ViewPager) container).addView(imageView);
            // A single tap on the image closes the viewer with a result, just like the title
            // click.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    setResult();
                    finish();
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    private void setResult() {
        Intent intent = new Intent();
        // Returns the list received, unchanged; it is empty in bitmap mode and may be null.
        intent.putExtra(DATA, images);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 重写back离开
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result only on the first back event, not on key repeats. super then handles the
        // key, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
