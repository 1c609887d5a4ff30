/*
 * Uploads local video files to Qiniu cloud storage and downloads videos into the app's video
 * folder through Android's DownloadManager. upload builds a fresh UploadManager for each call and
 * reports the resulting key through Callback. fullUrlByKey and download both turn a bare key into
 * a full URL by prefixing Host. download, getFilePath, setDownload and isDownload share the static
 * filePath, which holds the latest target path and also carries an in-progress mark as a text
 * prefix. A background AsyncTask polls the system download by id once a second and publishes its
 * progress.
 */
package cn.norrozo.rrt.utils.video;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.NetWorkTool;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class VideoUtils {

    /**
     * Delivers upload's outcome from the Qiniu completion handler, which runs asynchronously after
     * put has returned.
     */
    public static interface Callback {
        public void onCompleted(String url);
    }

    /**
     * Prefix for bare storage keys: a key clip.mp4 becomes Host followed directly by clip.mp4,
     * since Host already ends in a slash.
     */
    public static final String Host = "http://video-cdn.example/";

    public static String fullUrlByKey(String key) {
        return Host + key;
    }


    /**
     * url is the local file to send; callback receives the storage key, not a full URL, or null
     * when the upload failed.
     */
    public static void upload(String url, String key, String uploadToken, final Callback callback) {

        // A new configuration and UploadManager are built on every call. With these sizes a 1 MB
        // file is above the 512 KB threshold and goes up as four 256 KB chunks; the zone fixes
        // which storage region receives it.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)//分片上传时，每片的大小 256K
                .putThreshhold(512 * 1024)// 启用分片上传阀值 512K
                .connectTimeout(10)// 链接超时 10秒
                .responseTimeout(60) // 服务器响应超时 60秒
                .zone(Zone.zone0)
                .build();
        UploadManager uploadManager = new UploadManager(config);

        uploadManager.put(url, key, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // An empty key from the completion handler suppresses the callback
                        // entirely, so the caller hears nothing in that case.
                        if (callback != null && !TextUtils.isEmpty(key)) {
                            callback.onCompleted(info != null && info.isOK() ? key : null);
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            // Progress reports are accepted and dropped, so callers see only the
                            // final result.
                            public void progress(String key, double percent) {
                            }
                        }, null));
    }

    /**
     * Shared by download, setDownload and isDownload: it holds the most recent download target,
     * prefixed with downloadTag while it is marked as not yet downloaded.
     */
    public static String filePath = "";

    public static String getFilePath(String url) {
        String dirPath = FileUtil.videoPath();
        // An http URL keeps only its last path segment, so a URL ending in /v/clip.mp4 maps to the
        // video folder plus /clip.mp4. Any other value is treated as a file name already.
        return dirPath + "/" + (url.startsWith("http") ? Uri.parse(url).getLastPathSegment() : url);
    }

    /**
     * Marker prepended to filePath; isDownload tests for it as a prefix.
     */
    private static String downloadTag = "download:";

    /**
     * 视频下载，直接使用DownloadManager下载
     * 进度显示，新建一个asyncTask去检查
     */
    public static void download(String url) {

        String dirPath = FileUtil.videoPath();
        File f = new File(dirPath);
        // mkdir creates only the last directory level, so the parent of the video folder must
        // already exist.
        if (!f.exists()) {
            f.mkdir();
        }

        // Computed the same way as in getFilePath, and stored even when the file exists and no
        // download starts.
        filePath = dirPath + "/" + (url.startsWith("http") ? Uri.parse(url).getLastPathSegment() : url);
        File file = new File(filePath);
        // An existing file skips the whole download and leaves the mark on filePath unchanged.
        if (!file.exists()) {
            final DownloadManager downloadManager = (DownloadManager) MyApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            String strUrl = url;
            // Non-http values are storage keys and get the Host prefix, matching fullUrlByKey.
            if (!strUrl.startsWith("http")) {
                strUrl = Host + strUrl;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strUrl));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);// 隐藏下载通知
            request.setDestinationUri(Uri.fromFile(new File(filePath)));
            // The id returned by enqueue is the only link between this request and the polling
            // task.
            final long downloadId = downloadManager.enqueue(request);


            // Polls once a second until progress reaches 100, the download finishes, fails or
            // disappears, or the task is cancelled.
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    Integer progress = 0;
                    while (progress < 100 && !isCancelled()) {
                        try {
                            // Sleeps first, so the first status check comes one second after
                            // enqueue.
                            Thread.sleep(1000);
                            if (!NetWorkTool.isNetConnected(MyApplication.getInstance())) {
                                // A String value signals that there is no network, which lets
                                // onProgressUpdate tell it apart from Integer progress.
                                publishProgress("");
                            }
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            Cursor cur = downloadManager.query(query);
                            // Starts true so that a null or empty cursor, meaning the download row
                            // is gone, ends the loop.
                            boolean finished = true;
                            if (cur != null && cur.getCount() > 0) {
                                cur.moveToFirst();
                                int soFarColumn = cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                long so_far = cur.getLong(soFarColumn);
                                int totalColumn = cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                long total = cur.getLong(totalColumn);
                                // Float division avoids integer truncation: 3,000,000 bytes of
                                // 12,000,000 gives 25.
                                progress = (int) (((float) so_far / (float) total) * 100);
                                int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                // Pending, running and paused states keep polling; only success or
                                // failure stop it.
                                finished = status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
                                publishProgress(progress);
                            }
                            if (cur != null) {
                                // Closed on each pass so that a new cursor every second does not
                                // stay open.
                                cur.close();
                            }
                            if (finished) {
                                break;
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    super.onProgressUpdate(values);
                    Object o = values[0];
                    if (o instanceof Integer) {
                    } else if (o instanceof String) {
                    }
                }
            };
            task.execute();
            // Runs right after the task starts, not when the download ends; the polling task never
            // changes this mark.
            setDownload(false);
        }
    }

    public static void setDownload(boolean isDownload) {
        // replaceAll removes every occurrence, so two false calls giving
        // download:download:/v/a.mp4 are undone by a single true call. downloadTag holds no regex
        // metacharacters, so it matches literally.
        filePath = isDownload ? filePath.replaceAll(downloadTag, "") : downloadTag + filePath;
    }

    public static boolean isDownload() {
        // True whenever no mark is present, including before any download has set filePath.
        return !filePath.startsWith(downloadTag);
    }
}
