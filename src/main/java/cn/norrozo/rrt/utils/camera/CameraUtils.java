package cn.norrozo.rrt.utils.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.FileUtil;

/**
 * Getting pictures: from the camera (request 16, into file), from the system gallery (17) or from
 * the app's own multi-picture album (19, AlbumCustomActivity); resultCamera turns what comes back
 * into ImageInfo items. Also reads the device's pictures, folder by folder, for that album.
 */
public class CameraUtils {

    public static final int REQUEST_CAMERA = 16;
    public static final int REQUEST_ALBUM = 17;
    public static final int REQUEST_ALBUM_CUSTOM = 19;
    /** Pictures of one folder read per page. */
    static final int PAGE_SIZE = 60;

    /** The file the camera writes the last photo to. */
    public File file;
    private Activity activity;

    public CameraUtils() {
    }

    public CameraUtils(Activity activity) {
        this.activity = activity;
    }

    public void camera() {
        file = FileUtil.createImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.INSTANCE.getUriForFile(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Lets the user crop the picture to width x height; the cropped file comes back under requestCode. */
    public void cropImage(Activity activity, Uri uri, int width, int height, int requestCode) {
        file = FileUtil.createImageFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void album() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Opens the app's album to pick up to max pictures. */
    public void albumCustom(int max) {
        Intent intent = new Intent(activity, AlbumCustomActivity.class);
        intent.putExtra(AlbumCustomActivity.MAX_CHECKED_COUNT, max);
        activity.startActivityForResult(intent, REQUEST_ALBUM_CUSTOM);
    }

    public void showCameraDialog(int max) {
        showCameraDialog(max, true);
    }

    /** Asks: take a photo, or choose from the album (the app's own when custom, up to max pictures). */
    public void showCameraDialog(final int max, final boolean custom) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        camera();
                    } else if (custom) {
                        albumCustom(max);
                    } else {
                        album();
                    }
                })
                .show();
    }

    public boolean fromCamera(int requestCode) {
        return requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM || requestCode == REQUEST_ALBUM_CUSTOM;
    }

    /** The pictures a camera or album request came back with (none when cancelled). */
    public void resultCamera(int requestCode, int resultCode, Intent data, DataCallback<List<ImageInfo>> callback) {
        List<ImageInfo> images = images(requestCode, resultCode, data);
        if (images != null) {
            callback.call(images);
        }
    }

    public void resultCamera(int requestCode, int resultCode, Intent data, RequestResultCallBack callBack) {
        resultCamera(requestCode, resultCode, data, false, callBack);
    }

    /** As above; with single the callback gets the first picture itself instead of the list. */
    public void resultCamera(int requestCode, int resultCode, Intent data, boolean single, RequestResultCallBack callBack) {
        List<ImageInfo> images = images(requestCode, resultCode, data);
        if (images == null || images.isEmpty()) {
            return;
        }
        callBack.onResult(resultCode, single ? images.get(0) : images);
    }

    @SuppressWarnings("unchecked")
    private List<ImageInfo> images(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM_CUSTOM && resultCode == REQUEST_CAMERA) {
            // the camera tile of the album
            camera();
            return null;
        }
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        List<ImageInfo> images = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            if (file == null || !file.exists() || file.length() == 0) {
                return null;
            }
            images.add(new ImageInfo(file.getPath()));
        } else if (requestCode == REQUEST_ALBUM) {
            Uri uri = data == null ? null : data.getData();
            if (uri != null) {
                images.add(new ImageInfo(BitmapUtil.getPath(activity, uri)));
            } else if (file != null && file.exists() && file.length() > 0) {
                // a crop written to the file it was given
                images.add(new ImageInfo(file.getPath()));
            } else {
                return null;
            }
        } else if (requestCode == REQUEST_ALBUM_CUSTOM) {
            List<ImageInfo> checked = data == null ? null
                    : (List<ImageInfo>) data.getSerializableExtra(AlbumCustomActivity.DATA);
            if (checked == null) {
                return null;
            }
            images.addAll(checked);
        } else {
            return null;
        }
        return images;
    }

    /**
     * The picture folders, newest picture first: an entry with an empty name for all pictures,
     * then one per folder, each with its newest picture and its count.
     */
    public List<BucketDisplay> getBucketDisplayName() {
        Map<String, BucketDisplay> buckets = new LinkedHashMap<>();
        BucketDisplay all = new BucketDisplay();
        all.name = "";
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                if (all.firstUrl == null) {
                    all.firstUrl = path;
                }
                all.count++;
                BucketDisplay bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new BucketDisplay();
                    bucket.name = name;
                    bucket.firstUrl = path;
                    buckets.put(name, bucket);
                }
                bucket.count++;
            }
        }
        List<BucketDisplay> list = new ArrayList<>();
        list.add(all);
        list.addAll(buckets.values());
        return list;
    }

    /**
     * The next page of pictures of the folder (all pictures for an empty name), newest first,
     * after the picture with the id imageId (-1 for the first page).
     */
    public List<ImageInfo> getImagesByBucketDisplayName(String bucketDisplayName, int imageId) {
        List<String> args = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(bucketDisplayName)) {
            selection.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");
            args.add(bucketDisplayName);
        }
        if (imageId >= 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(MediaStore.Images.Media._ID).append("<?");
            args.add(String.valueOf(imageId));
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        List<ImageInfo> images = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection.length() == 0 ? null : selection.toString(), args.toArray(new String[0]),
                MediaStore.Images.Media._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext() && images.size() < PAGE_SIZE) {
                ImageInfo info = new ImageInfo(cursor.getString(1));
                info.setId(cursor.getInt(0));
                images.add(info);
            }
        }
        return images;
    }
}
