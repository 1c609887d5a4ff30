/*
 * Opens an HTTP connection and copies the body into a file named after the URL's last path segment
 * in the user download folder, setting the dialog's progress to the bytes read so far. It blocks
 * on the network, so Android requires it to run off the main thread.
 */
package cn.norrozo.rrt.utils;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an installation package into the downloads folder, showing the progress in the dialog.
 */
public class DownLoadManager {

    public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // getContentLength returns -1 when the server sends no length, so the maximum is clamped
        // to 0.
        pd.setMax(Math.max(conn.getContentLength(), 0));
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A path ending in '/' leaves an empty name, so a fixed name is used instead.
        File file = new File(FileUtil.INSTANCE.userDownloadPath(), name.isEmpty() ? "download.apk" : name);
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The connection is closed even when the copy throws. The exception still reaches the
            // caller and can leave a partial file.
            conn.disconnect();
        }
        return file;
    }
}
