/*
 * Full-screen pager that shows one image or a list of images passed in through the launching
 * Intent, lets the user swipe between them, and can either delete the current image or save it to
 * storage. init reads the extras into imageInfos and the flags, then initView wires the views and
 * builds the pager through showAdapter. The title tap, image tap, back key and deleting the last
 * image all call setResult before closing, so the caller receives the possibly shortened list
 * under DATA. The activity and ImageShowAdapter hold the same list object, so removals made in the
 * delete dialog reach the adapter once the pager is re-bound. Saving copies the visible page's
 * bitmap, writes it on a worker thread and reports back through saveImageHanlder.
 */
package cn.norrozo.rrt.utils.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleIndicatorViewPager;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.dialog.DeleteAlertDialog;
import cn.norrozo.rrt.ui.widget.photoview.PhotoView;
import cn.norrozo.rrt.ui.widget.photoview.PhotoViewAttacher;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read in init. PARAMS_IMAGE (a single ImageInfo) takes precedence over
     * PARAMS_ARRAY_IMAGES, and PARAMS_BITMAP makes pages use ImageInfo.getBitmap instead of
     * loading getBigPath.
     */
    public static final String PARAMS_SELECT_POSITION = "position";
    public static final String PARAMS_SHOW_DEL_BUTTON = "_del";
    public static final String PARAMS_IMAGE = "image";
    public static final String PARAMS_TITLE = "title";
    public static final String PARAMS_ARRAY_IMAGES = "images";
    public static final String PARAMS_BITMAP = "bitmap";

    private Intent intent;
    private CircleIndicatorViewPager imagePager;
    private ImageShowAdapter adapter;
    /**
     * Starts empty; init either appends the single image or replaces this with the list from the
     * Intent, and the adapter is later built on this same reference.
     */
    private ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
    private TextView delButton;
    private boolean isShowDelButton = false;
    private MyTitler myTitler;
    /**
     * Index of the page on screen, kept in step with the pager by onPageSelected and used by
     * setTitle and the delete dialog.
     */
    private int selectPosition = 0;
    private String title;
    private boolean isBitmap = false;
    private RelativeLayout titleLayout;
    private Bitmap saveBitmap;
    private TextView saveButton;
    /**
     * Set when a save starts and cleared in saveImageHanlder, so a second tap during a save only
     * shows a toast instead of starting another thread.
     */
    private boolean isSaveing = false;
    /**
     * Runs on the main thread and receives the worker's result from saveBitmap: what 1 means
     * saved, -1 means failed. Nothing is shown once the activity is finishing.
     */
    Handler saveImageHanlder = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            if(!ImageShowActivity.this.isFinishing()) {
                isSaveing = false;
                if (msg.what == 1) {
                    Toast.showCustomToast(getApplicationContext(), getString(R.string.save_image_success),
                            android.widget.Toast.LENGTH_LONG);
                }else if(msg.what==-1){
                    Toast.showCustomToast(getApplicationContext(), getString(R.string.save_image_fail),
                            android.widget.Toast.LENGTH_LONG);
                }
            }
        }
    };
    private TextView imageTitle;
    private UserModel user;
    /**
     * Result extra key under which setResult returns the current image list.
     */
    public static final String DATA="data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show);
        init();
        initView();
    }

    private void init(){
        intent = getIntent();
        isShowDelButton = intent.getBooleanExtra(PARAMS_SHOW_DEL_BUTTON, false);
        selectPosition = intent.getIntExtra(PARAMS_SELECT_POSITION, 0);
        title = intent.getStringExtra(PARAMS_TITLE);
        isBitmap = intent.getBooleanExtra(PARAMS_BITMAP,false);
        // A single image wins; the array extra is only read when PARAMS_IMAGE is absent.
        ImageInfo imageInfo = intent.getParcelableExtra(PARAMS_IMAGE);
        if(imageInfo!=null){
            imageInfos.add(imageInfo);
        }else{
            imageInfos = intent.getParcelableArrayListExtra(PARAMS_ARRAY_IMAGES);
        }

        // The current user is needed only for its token when deleting a server-side image.
        MyApplication myApplication=MyApplication.getInstance();
        if(myApplication!=null) {
            user = myApplication.getCurrentUser();
        }
    }

    private void initView() {
        imagePager = (CircleIndicatorViewPager) findViewById(R.id.image_pager);
        myTitler = (MyTitler) findViewById(R.id.image_show_title);
        imageTitle = (TextView) findViewById(R.id.image_title);
        saveButton = (TextView) findViewById(R.id.save_button);
        if (!TextUtils.isEmpty(title)) {
            myTitler.setTextViewText(title);
        }

        delButton = (TextView) findViewById(R.id.del_button);
        // The save button is only made visible when deletion is not offered.
        if (isShowDelButton) {
            delButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);

        // The position counter appears only when there is more than one image.
        if (imageInfos.size() > 1) {
            imageTitle.setVisibility(View.VISIBLE);
            setTitle();
        }

        showAdapter();
        initListener();
    }

    private void setTitle() {
        // Shows a one-based counter: with selectPosition 0 and three images both views read 1/3.
        myTitler.setTextViewText((selectPosition+1)+"/"+imageInfos.size());
        imageTitle.setText((selectPosition+1)+"/"+imageInfos.size());
    }

    private void initListener() {
        myTitler.setOnBackListener(this);
        delButton.setOnClickListener(this);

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
                if(!isSaveing) {
                    isSaveing = true;
                    saveBitmap();
                }else{
                    Toast.showCustomToast(ImageShowActivity.this,getString(R.string.save_image_ing)
                            ,android.widget.Toast.LENGTH_LONG);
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
                setTitle();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void saveBitmap(){
        // Each page's PhotoView has its position as its view id (see instantiateItem), so looking
        // up the current item's index finds the page on screen.
        PhotoView imageView = (PhotoView) imagePager.findViewById(imagePager.getCurrentItem());
        imageView.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = imageView.getDrawingCache();
        // The drawing cache is copied before it is disabled, because disabling the cache may
        // release the bitmap it returned.
        saveBitmap = Bitmap.createBitmap(cacheBitmap);
        imageView.setDrawingCacheEnabled(false);
        // Writing to storage runs off the main thread; the outcome comes back as message 1 or -1,
        // so the toast and the isSaveing reset happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSave = BitmapUtil.saveBitmap(getApplicationContext(), saveBitmap);
                if(isSave){
                    saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder,1));
                }else{
                    saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder,-1));
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled here, although the title's back listener also points
        // at this method.
        if (v.getId() == R.id.del_button) {
            showDelDialog();
        }
    }

    private void showDelDialog() {
        DeleteAlertDialog deleteAlertDialog = new DeleteAlertDialog(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog is 80% of the screen width; for example, 1080 px gives 864.
        deleteAlertDialog.setWidth((int) (dm.widthPixels * 0.8));

        deleteAlertDialog.setTitle("提示");
        deleteAlertDialog.setContent("要删除这张照片吗？");
        deleteAlertDialog.setOnDeleteListener(new DeleteAlertDialog.OnDeleteListener() {
            @Override
            public void onDeleteListener() {
                ImageInfo imageInfo=imageInfos.get(selectPosition);
                // Images that are quotes or that have no server path are removed from the list
                // only; the others are also deleted on the server using the user's token.
                if(!imageInfo.isQuote()&&!TextUtils.isEmpty(imageInfo.getServicePath())){
                    delServiceImage(imageInfo.getServicePath());
                }
                imageInfos.remove(selectPosition);
                int size = imageInfos.size();

                // Removing the last image ends the activity and returns the empty list.
                if (size == 0) {
                    setResult();
                    finish();
                } else {
                    // Keeps the index in range: with three images and the last (index 2) deleted,
                    // size becomes 2 and selectPosition drops to 1.
                    if(selectPosition>size-1){
                        selectPosition--;
                    }
                    updateAdapter();
                }
            }
        });
        deleteAlertDialog.showDialog();
    }

    private void delServiceImage(String servicePath){
        HomeSchoolFunction homeSchoolFunction=new HomeSchoolFunction(this);
        homeSchoolFunction.delFile(servicePath,user.getToken());
    }
    private void showAdapter() {
        // The adapter is created once. Later calls re-bind the same adapter, so after a deletion
        // the pager rebuilds its pages and then jumps back to selectPosition.
        if (adapter == null) {
            adapter = new ImageShowAdapter(this, imageInfos);
        }
        imagePager.setAdapter(adapter);
        imagePager.stop();
        imagePager.setCurrentItem(selectPosition);
    }

    private void updateAdapter() {
        // The list passed here is normally already the adapter's own, so this step mainly
        // refreshes the counter and re-binds the pager.
        adapter.setImageInfos(imageInfos);
        setTitle();
        showAdapter();
    }

    /**
     * Packs the current list as the activity result; it is called before each finish so the caller
     * sees deletions.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra(DATA, imageInfos);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of a held back key sets the result, before the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds one zoomable PhotoView per image on demand, reading from the list it was given, which
     * is the activity's own imageInfos.
     */
    public class ImageShowAdapter extends PagerAdapter {
        private Context context;
        private List<ImageInfo> imageInfos;
        private BitmapUtils bitmapUtils;

        public List<ImageInfo> getImageInfos() {
            return imageInfos;
        }

        public void setImageInfos(List<ImageInfo> imageInfos) {
            this.imageInfos = imageInfos;
        }

        public ImageShowAdapter(Context context, List<ImageInfo> imageInfos) {
            this.context = context;
            this.imageInfos = imageInfos;
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                // Pages whose image fails to load show the download-fail drawable.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
            }
        }

        @Override
        public int getCount() {
            // A null list, which occurs when the Intent carried neither image extra, yields no
            // pages.
            return imageInfos == null ? 0 : imageInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            final PhotoView imageView = new PhotoView(context);
            // The id equals the position, so saveBitmap can find this page later.
            imageView.setId(position);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // isBitmap comes from the activity: in-memory bitmaps are set directly, otherwise the
            // image at getBigPath is loaded through BitmapUtils.
            if (isBitmap) {
                imageView.setImageBitmap(imageInfos.get(position).getBitmap());
            } else {
                String path = imageInfos.get(position).getBigPath();
                bitmapUtils.display(imageView, path);
            }
            ((ViewPager) container).addView(imageView);

            // A tap on the image closes the viewer and returns the list, like the other exit
            // paths.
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
}
