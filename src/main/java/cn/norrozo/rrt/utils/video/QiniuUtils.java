package cn.norrozo.rrt.utils.video;

import android.text.TextUtils;

import com.qiniu.android.storage.UploadManager;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.QiniuItem;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads to cloud storage: the server hands out a key and token for a file name, the file goes up
 * under that key, and the key's full url is the storage host plus the key.
 */
public class QiniuUtils {

    public interface Callback<T> {
        /** key is the stored file's key, or null when the upload failed; tag is what upload was given. */
        void onCompleted(String key, T tag);
    }

    /** Full url of the file uploaded last. */
    public static String filePath = "";

    private static UploadManager uploadManager;

    /** Asks the server for the key and token to upload the named file; a failed request gives an empty item. */
    public static void fileKey(String fileName, DataCallback<QiniuItem> callback) {
        Network.getNewApi().qiniuFileKey(fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AeduResponse<QiniuItem> response) -> callback.call(
                        response.succeed() && response.data != null ? response.data : new QiniuItem()),
                        error -> callback.call(new QiniuItem()));
    }

    public static <T> void upload(String localPath, QiniuItem item, Callback<T> callback, T tag) {
        manager().put(localPath, item.key, item.token, (key, info, response) -> {
            boolean ok = info != null && info.isOK() && !TextUtils.isEmpty(key);
            if (ok) {
                filePath = fullUrlByKey(key);
            }
            callback.onCompleted(ok ? key : null, tag);
        }, null);
    }

    public static String fullUrlByKey(String key) {
        return UrlConst.qiniu_chatvedio + key;
    }

    private static synchronized UploadManager manager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }
}
