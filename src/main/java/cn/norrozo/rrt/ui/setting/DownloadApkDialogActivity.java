/*
 * Downloads the new app package with a progress bar and returns its path to the caller. Version
 * info is taken from AppManager, or fetched first when none is cached. The file is streamed to the
 * user download folder on an AsyncTask, and the percentage is published only as it rises. The
 * download counts as successful only when the bytes on disk match the server's Content-Length. A
 * failure offers a retry, and a forced update blocks cancelling, both by button and by back key.
 */
package cn.norrozo.rrt.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AppInfoContent;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NoticeDialog;
import cn.norrozo.rrt.ui.manager.AppManager;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkDialogActivity extends BaseActivity {
    private TextView labelProgress;
    private ProgressBar progressBar;
    private String fileUrl;
    /**
     * Replaced on every retry; cancelTask only cancels the task held here, which is the latest
     * one.
     */
    private AsyncTask task;
    /**
     * Once set, progress updates stop touching the views, and a download that still finishes has
     * its file deleted.
     */
    private boolean cancelled;
    private AppInfoContent appInfoContent;
    /**
     * Set only after a verified download; until then, back goes through the cancel confirmation
     * instead of closing.
     */
    private boolean done;
    private View.OnClickListener onClickListener = view -> {
        int i = view.getId();
        if (R.id.tv_apk_cancel == i) {
            confirmCancel();
        }
    };
    Dialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.dialog_download_apk);

        appInfoContent = AppManager.INSTANCE.currentVersionInfo();
        // fillInfo assigns the progress views, so updateNotification must not be reached before it
        // has run with version info.
        fillInfo();
    }

    private void fillInfo() {
        if (appInfoContent != null) {
            // For a forced update the cancel area is hidden, so the user cannot leave through it.
            findViewById(R.id.container_cancel).setVisibility(appInfoContent.forceUpdate ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_apk_cancel).setOnClickListener(onClickListener);

            labelProgress = (TextView) findViewById(R.id.progressTextView);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            fileUrl = appInfoContent.url;
            downloadApk();
        } else {
            startLoading();
            // When nothing is cached, the info is fetched and fillInfo runs again with it; a null
            // result closes the screen.
            AppManager.INSTANCE.checkVersionInfo(activity, content -> {
                cancelLoading();
                if (content != null) {
                    appInfoContent = content;
                    fillInfo();
                } else {
                    finish();
                }
            });
        }
    }

    void confirmCancel() {
        // With a forced update, the server's message is shown instead of any option to cancel.
        if (appInfoContent.forceUpdate) {
            toast(appInfoContent.message);
        } else {
            // Built once and then reused, so repeated back presses show the same dialog.
            if (cancelDialog == null) {
                cancelDialog = new NoticeDialog.Builder(this)
                        .setCancelCallback(() -> cancelTask())
                        .setCancelable(false)
                        .setCancelLabel("取消升级")
                        .setConfirmLabel("继续升级")
                        .setTitle("提示")
                        .setContent("升级任务还没有完成，你确定要取消升级？")
                        .build();
            }
            cancelDialog.show();
        }
    }

    void cancelTask() {
        cancelled = true;
        if (task != null) {
            task.cancel(true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!done) {
            confirmCancel();
        } else {
            super.onBackPressed();
        }
    }

    Dialog errorDialog;

    void downloadAgain() {
        // Built once. Confirm resets the bar to 0 and starts a fresh task, cancel ends the screen,
        // and the dialog can be shown again after each failure.
        if (errorDialog == null) {
            errorDialog = new NoticeDialog.Builder(this)
                    .setConfirmCallback(() -> {
                        updateNotification(0);
                        downloadApk();
                    })
                    .setCancelCallback(() -> cancelTask())
                    .setTitle("提示")
                    .setContent("下载失败，点击确定重新下载")
                    .build();
        }
        errorDialog.show();
    }

    private void updateNotification(int progress) {
        if (!cancelled) {
            labelProgress.setText(progress + "%");
            progressBar.setProgress(progress);
        }
    }

    private void downloadApk() {


        String fileFullPath;
        String filePath = FileUtil.INSTANCE.userDownloadPath();
        // The file name is taken from the URL, so a retry of the same URL writes to the same path.
        fileFullPath = filePath + "/" + StringUtils.getFileName(fileUrl);
        String finalFileFullPath = fileFullPath;
        this.task = new AsyncTask<Object, Object, String>() {
            @Override
            protected void onProgressUpdate(Object... values) {
                if (values != null && values.length > 0) {
                    int progress = (int) values[0];
                    updateNotification(progress);
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                InputStream input = null;
                OutputStream output = null;
                File file = null;
                int fileLength = 0;
                try {
                    URL url = new URL(fileUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    input = connection.getInputStream();
                    file = new File(finalFileFullPath);
                    // A leftover file from an earlier attempt is removed, so the length check
                    // below only sees bytes from this run.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    output = new FileOutputStream(file);
                    byte buffer[] = new byte[4096];

                    int count;
                    int total = 0;
                    int lastProgress = 0;
                    // Returns -1 when the server sends no length; progress is then never
                    // published, and the final check fails.
                    fileLength = connection.getContentLength();
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;

                        if (fileLength > 0) {
                            // long arithmetic so large files don't overflow
                            int progress = (int) (total * 100L / fileLength);
                            // Publishing only on a rise caps updates at about 100 however many
                            // chunks arrive. With fileLength 2,000,000 and total 30,000, progress
                            // is 30,000 * 100 / 2,000,000 = 1, so 1 is sent once. At 50,000,000
                            // bytes, 50,000,000 * 100 = 5,000,000,000, which would exceed the int
                            // range.
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                publishProgress(progress);
                            }
                        }
                    }
                    output.flush();
                } catch (
                        IOException e) {
                    // A read or write error ends the loop early; the partial file then fails the
                    // length check, and an empty result is returned.
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Success needs a known length equal to the file size. Any other outcome returns
                // an empty string, which onPostExecute treats as a failure.
                if (file != null && fileLength > 0 && fileLength == file.length()) {
                    return file.getAbsolutePath();
                } else {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!TextUtils.isEmpty(result)) {
                    // A download that finishes after the user chose to cancel is not kept.
                    if (DownloadApkDialogActivity.this.cancelled) {
                        new File(result).delete();
                    } else {
                        done = true;
                        // The saved file's absolute path goes back to the caller under "data".
                        setResult(RESULT_OK, new Intent().putExtra("data", result));
                        finish();
                    }
                } else {
                    // An empty result, from an error, an unknown length or a size mismatch, leads
                    // to the retry dialog.
                    downloadAgain();
                }
            }
        };
        task.execute();
    }
}
