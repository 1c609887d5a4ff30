/*
 * Lets the user pick up to four images from the camera or gallery, shows them in a grid and
 * uploads them. The remote paths, the type "image" and the notice id go back to the caller as the
 * result. The adapter holds the current selection. The title-bar done action passes it to
 * uploadImage, which picks the upload route from the NoticeItem in the "data" extra, and back()
 * packs the result. Grid taps either run the permission check and open the camera dialog (the add
 * tile) or open a preview. The preview's returned list replaces the selection in onActivityResult,
 * while camera results are appended through showImage.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.adapter.ImageInputAdapter;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UploadImageActivity extends BaseActivity {
    private CameraUtils cameraUtils;
    private ImageInputAdapter imageAdapter;
    private LinearLayout microblogImagesLayout;
    private GridView gridView;
    private int itemWidth;
    private long noticeId;
    /**
     * Caps the selection. It is passed to the adapter and used in checkPermissions to work out how
     * many more photos the camera dialog may take.
     */
    private int maxSize = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        cameraUtils = new CameraUtils(activity);
        imageAdapter = new ImageInputAdapter(this, glide, maxSize);
        setContentView(R.layout.activity_upload_image);
        setMyTitle("请上传图片", "完成", () -> {
            List<ImageInfo> data = imageAdapter.images();
            if(data.isEmpty()){
                toast("请选择图片");
            }else {
                uploadImage(data);
            }
        });
        initImageViews();
    }

    /**
     * Each selected ImageInfo becomes one image UploadItem carrying its local file path. The
     * loading state starts before any upload is issued.
     */
    private void uploadImage(final List<ImageInfo> data) {
        List<UploadItem> items = new ArrayList<>();
        for (ImageInfo info:data){
            UploadItem item = new UploadItem();
            item.setLocalPath(info.getFilePath());
            item.setImage();
            items.add(item);
        }
        startLoading();
        // An empty result list counts as failure and keeps the screen open. Otherwise the remote
        // paths are collected in the order the uploader returned them.
        DataCallback<List<UploadItem>> callBack = uploader -> {
            if (uploader.isEmpty()) {
                toast("上传图片失败，请稍后再试");
                cancelLoading();
            } else {
                cancelLoading("上传图片成功");
                List<String> paths = new ArrayList<>();
                for (UploadItem item : uploader) {
                    paths.add(item.getRemotePath());
                }
                back(paths);
            }
        };
        // noticeId is set here, before the upload, so back() can include it in the result. The
        // "data" extra must hold a NoticeItem, otherwise reading detailId throws
        // NullPointerException.
        NoticeItem noticeItem = (NoticeItem) getIntent().getSerializableExtra("data");
        noticeId = noticeItem.detailId;
        // Homework notices use uploadFilesQiniu; every other notice uses uploadFiles under
        // "Notify_Message".
        if (noticeItem.isHomework()) {
            FileUtil.INSTANCE.uploadFilesQiniu(items, callBack);
        } else {
            FileUtil.INSTANCE.uploadFiles("Notify_Message", items, callBack);
        }
    }

    /**
     * Copies the paths into an ArrayList, which is Serializable, so putExtra can carry it under
     * "image_path".
     */
    private void back(List<String> paths) {
        Intent intent = new Intent();
        ArrayList<String> data = new ArrayList<>();
        for(String path:paths){
            data.add(path);
        }
        intent.putExtra("image_path",data);
        intent.putExtra("type","image");
        intent.putExtra("noticeId",noticeId);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    void initImageViews() {
        gridView = findViewById(R.id.microblog_body_images);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            ImageInfo info = imageAdapter.getItem(i);
            // The add tile triggers permission checks and the camera dialog. Any real image opens
            // the preview at its position.
            if (info.addIcon) {
                checkPermissions();
            } else {
                intentImageShow(i);
            }
        });
        gridView.setAdapter(imageAdapter);
        microblogImagesLayout = findViewById(R.id.microblog_images_layout);
        calculateImage();
        // Starts from an empty list so the adapter is initialised and the grid height is set
        // before any image is chosen.
        showImage(new ArrayList<>(), false);
    }

    private void intentImageShow(int index) {
        Intent intent = gallery(imageAdapter.images(), index,1);
        startActivityForResult(intent, RequestCode.Image_Preview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Image_Preview is the request code used by intentImageShow. The gallery returns the whole
        // remaining list. The list is rebuilt only when the count changed, so an unchanged result
        // keeps the existing ImageInfo objects.
        if (requestCode == RequestCode.Image_Preview && intent != null) {
            ImageGalleryBundle images = (ImageGalleryBundle) intent.getSerializableExtra("images");
            List<ImageInfo> imageInfoList = imageAdapter.images();
            // Paths coming back from the preview become fresh ImageInfo objects that carry only a
            // file path.
            if (images.images.size() != imageInfoList.size()) {
                List<ImageInfo> data = new ArrayList<>();
                for (String path : images.images) {
                    ImageInfo info = new ImageInfo();
                    info.setFilePath(path);
                    data.add(info);
                }
                showImage(data, false);
            }
        } else if (null != cameraUtils && cameraUtils.fromCamera(requestCode)) {//拍照
            // A cancelled capture adds nothing.
            if (resultCode == RESULT_CANCELED) return;
            // Only a non-empty capture result is appended to the current selection.
            cameraUtils.resultCamera(requestCode, resultCode, intent, images -> {
                if (!images.isEmpty())
                    showImage(images, true);
            });
        }
    }

    /**
     * Camera results are added to the existing images; any other list replaces them all. Either
     * way the grid height is recomputed.
     */
    protected void showImage(List<ImageInfo> images, boolean isCamera) {
        if (isCamera) {
            imageAdapter.addData(images);
        } else {
            imageAdapter.setList(images);
        }
        reckonGridHeight();
    }

    /**
     * Computes the grid cell width from the container's horizontal padding, caches it in itemWidth
     * and passes it to the adapter.
     */
    private void calculateImage() {
        itemWidth = ViewTool.reckonItemWidth(this, 5, 4,
                microblogImagesLayout.getPaddingLeft(),
                microblogImagesLayout.getPaddingRight());
        imageAdapter.setItemWidth(itemWidth);
    }

    /**
     * rows is fixed at 0, so the spacing term is 0 and the grid height is one cell: with itemWidth
     * 200 the grid gets 200 and the container gets 200 plus its top and bottom padding. A zero
     * itemWidth is recomputed first.
     */
    private void reckonGridHeight() {
        int horizontalSpacing = DensityUtil.dip2px(this,5);
        int rows = 0;
        int height = horizontalSpacing * rows;
        if(itemWidth==0){
            calculateImage();
        }
        height += itemWidth * (rows + 1);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        params = microblogImagesLayout.getLayoutParams();
        params.height = height + microblogImagesLayout.getPaddingTop() + microblogImagesLayout.getPaddingBottom();
    }

    @Override
    protected void checkPermissions() {
        checkStoragePermission();
        checkCameraPermission();
        if (storagePermitted && cameraPermitted) {
            int total = imageAdapter.images().size();
            int maxPhoto = maxSize - total;
            cameraUtils.showCameraDialog(maxPhoto);
        } else if (!storagePermitted) {
            requestStoragePermission();
        } else {
            requestCameraPermission();
        }
    }
}
