/*
 * Shows a list of image paths in a swipeable pager, one zoomable page each, with an "n/total"
 * counter when there is more than one. The mode held in the ImageGalleryBundle decides whether a
 * delete button, a save button or neither appears. Deleting edits the bundle's list in place and
 * rebuilds the pager. Saving first checks storage permission, then downloads the current page's
 * url off the main thread. Back, tapping a photo and deleting the last image all leave through
 * setResult, which hands the remaining list back to the caller.
 */
package cn.norrozo.rrt.utils.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.widget.photoview.PhotoView;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    /** Extra of the older callers naming what the gallery offers (with their image list). */
    public static final String PARAMS_STATUS = "status";

    public enum Status {
        preview, delete, save
    }
    /**
     * Holds the list the pager shows; deletions remove from this same list object, which setResult
     * returns to the caller.
     */
    private ImageGalleryBundle imageGalleryBundle;
    /**
     * Set only for older callers and null otherwise; setResult uses that to decide whether to add
     * the "data" extra.
     */
    private List<ImageInfo> imageInfos;
    private TextView saveButton;
    private TextView delButton;
    private ViewPager imagePager;
    private ImageShowAdapter adapter;
    /**
     * Index of the page on screen, kept in step by onPageSelected and by deletion.
     */
    private int selectPosition;
    private TextView imageTitle;
    /**
     * True while a download runs, so a second tap on save only shows a toast instead of starting
     * another download.
     */
    private boolean saving=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.needLogin=false;
        // Callers must put an ImageGalleryBundle under "images" (or, the older callers, a list of
        // ImageInfo with PARAMS_STATUS and "position"); initView reads it straight away and cannot
        // cope with it being absent.
        Object images=getIntent().getSerializableExtra("images");
        // A bundle is used as it is; anything else is taken to be the older ImageInfo list and
        // converted, which also fills imageInfos.
        imageGalleryBundle=images instanceof ImageGalleryBundle?(ImageGalleryBundle)images:fromImageInfos((List<ImageInfo>)images);
        setContentView(R.layout.activity_gallery);
        initView();
    }

    /** The images of an older caller, shown as the status it asks for, from its position. */
    private ImageGalleryBundle fromImageInfos(List<ImageInfo> infos){
        imageInfos=infos;
        ImageGalleryBundle bundle=new ImageGalleryBundle();
        bundle.images=new ArrayList<>();
        for(ImageInfo info:infos)bundle.images.add(pathOf(info));
        Status status=(Status)getIntent().getSerializableExtra(PARAMS_STATUS);
        if(status==Status.delete)bundle.delete();
        else if(status==Status.save)bundle.save();
        else bundle.preview();
        // Falls back to the first image when "position" is absent.
        bundle.index=getIntent().getIntExtra("position",0);
        return bundle;
    }

    /**
     * Prefers the file path, then the big path, then the plain path; setResult makes the same
     * choice to match the surviving paths back to ImageInfo objects.
     */
    private static String pathOf(ImageInfo info){
        return info.getFilePath()!=null?info.getFilePath():info.getBigPath()!=null?info.getBigPath():info.getPath();
    }

    private void initView(){
        imagePager=(ViewPager)findViewById(R.id.image_pager);
        imageTitle=(TextView)findViewById(R.id.image_title);
        saveButton=(TextView)findViewById(R.id.save_button);
        delButton=(TextView)findViewById(R.id.del_button);
        // An action matching none of the three branches leaves both buttons as the layout declares
        // them.
        if(imageGalleryBundle.isPreview()){
            delButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }else if(imageGalleryBundle.isDelete()){
            delButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }else if(imageGalleryBundle.isSave()){
            delButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
        // With a single image the title's visibility is left as the layout sets it and
        // selectPosition stays 0, so the bundle's index is not used.
        if(imageGalleryBundle.images.size()>1){
            imageTitle.setVisibility(View.VISIBLE);
            selectPosition=imageGalleryBundle.index;
            setTitle();
        }
        showAdapter();
        initListener();
    }

    private void setTitle(){
        // Shows a 1-based counter, e.g. position 0 of 3 images gives "1/3".
        imageTitle.setText(String.format("%s/%s",selectPosition+1,imageGalleryBundle.images.size()));
    }

    @Override
    protected void checkPermissions(){
        checkStoragePermission();
        if(storagePermitted){
            // Each page's view id is its index (set in instantiateItem), so this finds the page on
            // screen and reads the url stored in its tag.
            PhotoView photoView= imagePager.findViewById(imagePager.getCurrentItem());
            String url=(String)photoView.getTag(R.id.tag_first);
            saveImage(url);
        }else{
            requestStoragePermission();
        }
    }

    private void initListener(){
        delButton.setOnClickListener(this);
        saveButton.setOnClickListener(v -> {
            if(!saving) checkPermissions();
            else toast(R.string.save_image_ing);
        });
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPosition=position;
                setTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void saveImage(String url){
        saving=true;
        startLoading();
        // The download runs on an io thread and the result is handled on the main thread, where
        // the dialog and toasts can be shown.
        Observable.fromCallable(()->{
            if(StringUtils.isImage(url)){
                return FileUtil.INSTANCE.download(url, FileUtil.INSTANCE.imageSavePath());
            }else{
                // When StringUtils.isImage rejects the url, the file is named from the url's file
                // name with ".jpg" appended.
                String fileName=StringUtils.getFileName(url);
                fileName=fileName+".jpg";
                return FileUtil.INSTANCE.download(url,fileName, FileUtil.INSTANCE.imageSavePath());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // Loading and the saving flag are reset in both the success and the error
                    // path, so save can be tapped again.
                    cancelLoading();
                    saving=false;
                    //通知图库
                    MediaScannerConnection.scanFile(activity,new String[]{file.getAbsolutePath()},null,(s,url1)->{

                    });
                    // The file is scanned even if it then fails the validity check; only a valid
                    // file gets the dialog naming its folder.
                    if(FileUtil.INSTANCE.isFileValid(file)){
                        noticeDownload(file.getAbsolutePath());
                    }else{
                        toast("文件下载失败");
                    }
                }, e -> {
                    cancelLoading();
                    saving=false;
                    toast("文件下载失败");
                });
    }

    private void noticeDownload(String path){
        Dialog dialog=new Dialog(activity,R.style.MyDialog);
        View view=getLayoutInflater().inflate(R.layout.dialog_notice_download,null);
        // Shows only the folder of the saved file, taken with StringUtils.parentDir.
        String msg=String.format("文件已保存在%s",StringUtils.parentDir(path));
        ((TextView)view.findViewById(R.id.content)).setText(msg);
        view.findViewById(R.id.action_confirm).setOnClickListener(v->{
            dialog.dismiss();
        });
        dialog.setContentView(view);
        showDialog(dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.del_button:
                showDelDialog();
                break;
        }
    }

    private void showDelDialog(){
        // Confirming removes the current path from the shared list; removing the last image
        // finishes the activity with an empty list.
        noticeWithCancel("要删除这张照片吗？",()->{
            imageGalleryBundle.images.remove(selectPosition);
            int size=imageGalleryBundle.images.size();
            if(size==0){
                setResult();
            }else{
                // If the removed page was the last one, step back: e.g. 3 images at index 2 leave
                // 2 images and index 1. Otherwise the same index now shows the next image.
                if(selectPosition>(--size)){
                    selectPosition--;
                }
                updateAdapter();
            }
        });
    }

    private void showAdapter(){
        // The adapter is created once and keeps a reference to the bundle's list.
        if(adapter==null)adapter=new ImageShowAdapter(this,imageGalleryBundle.images);
        // Setting the adapter again makes the pager drop and recreate its pages, so after a
        // deletion every page id and tag again matches its index.
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(selectPosition);
    }
    private void updateAdapter(){
        // Passes the same, already shortened list and notifies the pager, then refreshes the
        // counter before rebuilding.
        adapter.setImageInfos(imageGalleryBundle.images);
        setTitle();
        showAdapter();
    }

    public class ImageShowAdapter extends PagerAdapter {
        private List<String> imageInfos;
        private Context context;

        public List<String> getImageInfos() {
            return imageInfos;
        }

        public void setImageInfos(List<String> imageInfos) {
            this.imageInfos = imageInfos;
            notifyDataSetChanged();
        }

        public ImageShowAdapter(Context context,List<String> imageInfos){
            this.context=context;
            this.imageInfos=imageInfos;
        }

        @Override
        public int getCount() {
            return imageInfos==null?0:imageInfos.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            PhotoView photoView=new PhotoView(context);
            photoView.setId(position);
            photoView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = imageInfos.get(position);
            photoView.setTag(R.id.tag_first,url);
            GlideTools.crop(glide,photoView,url);
            ((ViewPager) container).addView(photoView);
            // Tapping a photo ends the gallery the same way as pressing back.
            photoView.setOnViewTapListener((view, x, y) -> setResult());
            return photoView;
        }

        /**
         * The page object is the view itself, so it is removed directly, and isViewFromObject
         * compares by identity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    private void setResult(){
        Intent intent=new Intent();
        // The caller's "json_extra" is passed back unchanged, and "images" carries the bundle with
        // the remaining paths.
        intent.putExtra("json_extra",getIntent().getStringExtra("json_extra"));
        intent.putExtra("images",imageGalleryBundle);
        if(imageInfos!=null){
            // the older callers read the images left, as ImageInfo, under "data"
            ArrayList<ImageInfo> left=new ArrayList<>();
            // An ImageInfo is kept while its chosen path is still in the list, so two entries
            // sharing a path both stay as long as one copy of that path remains.
            for(ImageInfo info:imageInfos){
                if(imageGalleryBundle.images.contains(pathOf(info)))left.add(info);
            }
            intent.putExtra("data",left);
        }
        this.setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it finishes through setResult, so the caller gets RESULT_OK on
        // this path.
        setResult();
    }
}
