/*
 * Starts the system video capture once, waits for its result, then copies the recorded content on
 * an IO thread and reports back on the main thread. Cancelling or an empty result finishes
 * silently. A failed or empty copy finishes with a toast. Both finish without setting a result, so
 * the caller sees the default cancelled result.
 */
package cn.norrozo.rrt.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.FileUtil;

import java.io.File;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Records a video with the device's camera app, at most the "duration" extra in seconds (10 when
 * absent), copies it into the app's video folder and returns it as the "path" extra, with the
 * caller's "timestamp" extra handed back.
 */
public class VideoRecordingActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;
    private static final int DEFAULT_DURATION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a restore the capture is already running and its result
        // still arrives here, so launching again would open a second camera.
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("duration", DEFAULT_DURATION));
            // With no app able to handle the capture intent, starting it would throw, so the
            // screen closes at once.
            if (capture.resolveActivity(getPackageManager()) == null) {
                toast("没有可用的相机");
                finish();
                return;
            }
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        final Uri video = data.getData();
        // The content URI is read and the file written off the main thread, since both can be
        // slow.
        Observable.fromCallable(() -> {
            File file = FileUtil.INSTANCE.videoFile();
            InputStream input = getContentResolver().openInputStream(video);
            File saved = FileUtil.INSTANCE.writeStreamToSDCard(file.getAbsolutePath(), input);
            // If the write helper returns null, the target file is still passed on, and the
            // existence and length check below decides whether the copy worked.
            return saved == null ? file : saved;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (file.exists() && file.length() > 0) {
                        Intent result = new Intent();
                        result.putExtra("path", file.getAbsolutePath());
                        // The caller's timestamp is echoed unchanged, and is null when the caller
                        // sent none.
                        result.putExtra("timestamp", getIntent().getStringExtra("timestamp"));
                        setResult(Activity.RESULT_OK, result);
                    } else {
                        toast("录制失败");
                    }
                    finish();
                }, e -> {
                    toast("录制失败");
                    finish();
                });
    }
}
