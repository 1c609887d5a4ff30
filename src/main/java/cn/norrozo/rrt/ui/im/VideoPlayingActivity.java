/*
 * Downloads a video by URL and plays it, looping if asked. onCreate waits 200 ms, then sizes the
 * VideoView, reads the "url" and Key_Repeat extras and starts the download; the file is fetched on
 * an IO thread and handed to playVideo on the main thread. videoPath holds the downloaded file so
 * onResume can restart playback after onPause stops it, including when the download finished while
 * the screen was inactive. A failed download shows an error fragment whose retry runs loadData
 * again, and tapping the content view closes the screen.
 */
package cn.norrozo.rrt.ui.im;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VideoPlayingActivity extends BaseActivity implements ErrorFragment.OnRetryClickListener {

    /**
     * Intent extra key: true makes playback start again each time it completes.
     */
    public static final String Key_Repeat = VideoPlayingActivity.class.getName() + ".Key_Repeat";

    private VideoView mVideoView;
    private String fileUrl;
    private String videoPath;
    private Disposable disposable;
    MediaController controller;
    Handler handler;
    boolean repeat;
    ProgressBar progressBar;

    /**
     * Only a click whose view is R.id.content finishes the screen.
     */
    View.OnClickListener onClickListener = (v) -> {
        if(R.id.content == v.getId()) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needLogin = true;
        setContentView(R.layout.activity_video_playing);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mVideoView = (VideoView) findViewById(R.id.video);
        mVideoView.setVisibility(View.INVISIBLE);

        this.getWindow().findViewById(R.id.content).setOnClickListener(onClickListener);

        handler = new Handler();
        // The sizing and loading run 200 ms later, and onDestroy removes the pending callback if
        // the screen closes first. The width is three quarters of screenWidth and the height is
        // the full screenWidth, so a screenWidth of 1080 gives 810 by 1080.
        handler.postDelayed(() -> {
            VideoPlayingActivity.this.mVideoView.getLayoutParams().width = screenWidth * 3 / 4;
            VideoPlayingActivity.this.mVideoView.getLayoutParams().height = screenWidth;

            fileUrl = getIntent().getStringExtra("url");
            repeat = getIntent().getBooleanExtra(Key_Repeat, false);
            loadData();
        }, 200);
    }

    private void loadData() {
        // A value that is not a full link gets a fixed base URL prefixed.
        if(!StringUtils.isLink(fileUrl)) {
            fileUrl = "http://media.example/" + fileUrl;
        }

        progressBar.setVisibility(View.VISIBLE);

        // disposable is kept so onDestroy can cancel a download still running; a retry replaces it
        // with the new subscription.
        disposable = Observable.fromCallable(() -> FileUtil.INSTANCE.download(fileUrl, FileUtil.INSTANCE.imageSavePath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file) -> {
                    // A result arriving after the screen stopped being active does not touch its
                    // views; a valid file is kept for onResume.
                    if (active) {
                        progressBar.setVisibility(View.INVISIBLE);

                        if (FileUtil.INSTANCE.isFileValid(file)) {
                            playVideo(file.getAbsolutePath());
                        } else {
                            onDataError("视频加载失败！", true);
                        }
                    } else if (FileUtil.INSTANCE.isFileValid(file)) {
                        videoPath = file.getAbsolutePath();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks drops the delayed start if it has not run yet, and disposing
        // keeps a pending download from delivering to a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public void playVideo(String videoUrl) {

        // Calls while the screen is inactive are dropped; onResume plays videoPath later.
        if(!active || mVideoView == null) {
            return;
        }

        // Remembered so onResume can play the same file again.
        videoPath = videoUrl;
        mVideoView.setVisibility(View.VISIBLE);
        // A controller is built and hidden, but the view is given none, so playback shows no
        // controls.
        controller = new MediaController(activity);
        controller.hide();
        mVideoView.setMediaController(null);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        // With repeat set, completion starts the same video again.
        mVideoView.setOnCompletionListener(mp -> {
            if (VideoPlayingActivity.this.repeat) {
                VideoPlayingActivity.this.mVideoView.start();
            }
        });
        mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // videoPath is null until a download succeeds, so an early resume does nothing and the
        // download callback starts playback instead.
        if (videoPath != null) {
            progressBar.setVisibility(View.INVISIBLE);
            playVideo(videoPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is stopped on pause and started again from onResume.
        stopVideo();
    }

    private void stopVideo() {
        if (mVideoView != null) {
            // stopPlayback releases the player, so the next playVideo sets the URI again and
            // starts from the beginning.
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.INVISIBLE);
        }

        controller = null;
    }

    @Override
    public void onRetry() {
        // Starts a fresh download; fileUrl keeps any prefix added on the first attempt.
        loadData();
    }

    @Override
    protected ErrorFragment getErrorFragment(String errorInfo) {
        // The error fragment gets this screen as its retry listener, so a retry from it reaches
        // onRetry.
        return ErrorFragment.newInstance(errorInfo, this);
    }
}
