/*
 * Plays the video whose path comes in the launching intent's extras, drawing it on a SurfaceView
 * and using the MediaPlayer owned by a PlayControlPanel. The layout is built in code, with a title
 * bar on top and the panel at the bottom. init(Bundle) keeps the screen on, reads the extras and
 * registers a close-system-dialogs receiver, builds the views, and then wires the callbacks and
 * hands the path to the panel; an exception there shows a toast and finishes. When the panel
 * reports the video size, the size is scaled down to fit the display and the surface is resized to
 * the video's aspect ratio. The title bar and panel fade in and out together on taps and on panel
 * callbacks, and the pasue flag links onPause to onResume so that only playback paused here is
 * resumed.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.video.PlayControlPanel;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 播放器播放界面
 *
 * @功能描述 动态改变窗口大小、加载视频失败时关闭当前Activity
 */
public class CustomVideoPlayer extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    public static final String LOGCAT = "CUSTOM_VIDEO_PLAYER";
    public static final String TITLE = "title";
    public static final String VIDEO = "video";
    // 宽度 高度
    int videoWidth = 1, videoHeight = 1;// 宽度或高度为0导致崩溃
    // 准备好
    boolean readyToPlayer = false;
    // 是否显示播放工具条
    boolean isShowPlayControl = true;
    // 是否放在播放
    private boolean pasue = false;
    /**
     * Set in initEvent only after setDataSource returns without throwing; sizeChange reads its
     * width and height.
     */
    Display currentDisplay;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    /**
     * Not created here: it is taken from the panel, and surfaceCreated takes it again if it is
     * still null.
     */
    MediaPlayer mediaPlayer;
    PlayControlPanel playControlPanel;
    // 播放地址
    private String filePath;
    // 视频标题
    private String title;
    private MyTitler myTitler;
    int currentPosition = 0;

    /**
     * 加载视频失败，自动关闭页面
     */
    private void close() {
        // Called only from the catch blocks in initEvent, so a bad path or player state ends the
        // screen instead of leaving it blank.
        Toast.showCustomToast(CustomVideoPlayer.this, "加载视频失败...",
                1);
        finish();
    }

    /**
     * Reads the path and title that initView and initEvent use; the receiver registered here is
     * unregistered in onDestroy.
     */
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString(VIDEO);
        title = bundle.getString(TITLE);
        // 注册广播
        this.registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * The order matters: init fills title before initView reads it, and initView creates the views
     * that initEvent attaches listeners to.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // 保持屏幕常亮。
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.init(savedInstanceState);
        // 初始化
        init();
        initView();
        initEvent();
    }

    // 屏幕方向
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The surface is added first, so the title bar and panel, added later, are drawn over the
     * video in the RelativeLayout.
     */
    protected void initView() {
        RelativeLayout content = new RelativeLayout(this);
        // 标题
        myTitler = new MyTitler(this, null);
        // 视频控件
        surfaceView = new SurfaceView(this);
        // 播放控制面板
        playControlPanel = new PlayControlPanel(this);

        RelativeLayout.LayoutParams surParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        content.addView(surfaceView, surParams);
        // The title height is 40dp converted to pixels; for example, density 2.0 gives 80 px.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (40 * this.getResources().getDisplayMetrics().density));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        content.addView(myTitler, titleParams);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        content.addView(playControlPanel, playParams);
        myTitler.setImageResource(R.color.black_semitransoarent);
        content.setBackgroundResource(R.color.black);

        setContentView(content);

        // The player comes from the panel, so the panel and this activity drive the same
        // MediaPlayer.
        mediaPlayer = playControlPanel.getMediaPlayer();
        if (!cn.norrozo.rrt.utils.TextUtils.isEmptyString(title)) {
            myTitler.setTextViewText(title);
        }
    }

    protected void initEvent() {
        // 退出并销毁视频播放面板
        myTitler.setOnBackListener(this);
        //surfaceview
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback means surfaceCreated attaches the player to the surface each
        // time the surface is created.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playControlPanel.setPlayControlListener(new PlayControlPanel.IPlayControlListener() {

            // Scales the reported size by the larger of the two ratios so both sides fit the
            // display. Example: a 1080x1920 display and a 1920x1080 video give widthRatio about
            // 1.78 and heightRatio 0.5625; dividing by 1.78 yields roughly 1080x608.
            @Override
            public void sizeChange(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (videoWidth > currentDisplay.getWidth() || videoHeight > currentDisplay.getHeight()) {
                    float heightRatio = (float) videoHeight / (float) currentDisplay.getHeight();
                    float widthRatio = (float) videoWidth / (float) currentDisplay.getWidth();
                    if (heightRatio > 1 || widthRatio > 1) {
                        if (heightRatio > widthRatio) {
                            videoHeight = (int) Math.ceil((float) videoHeight / heightRatio);
                            videoWidth = (int) Math.ceil((float) videoWidth / heightRatio);
                        } else {
                            videoHeight = (int) Math.ceil((float) videoHeight / widthRatio);
                            videoWidth = (int) Math.ceil((float) videoWidth / widthRatio);
                        }
                    }
                }
                // Resizes the surface from the scaled width and height.
                showFull();
            }

            @Override
            public void showPanel() {
                showPlayControlPanel();
            }

            @Override
            public void hidePanel() {
                hidePlayControlPanel();
            }
        });
        // Taps on the video go to onClick, which toggles the title bar and panel.
        surfaceView.setOnClickListener(this);
        // If setDataSource throws, currentDisplay is left unset and close ends the activity.
        try {
            playControlPanel.setDataSource(filePath);
            currentDisplay = getWindowManager().getDefaultDisplay();
        } catch (IllegalArgumentException e) {
            Log.v(LOGCAT, String.valueOf(e.getMessage()));
            close();
        } catch (IllegalStateException e) {
            Log.v(LOGCAT, String.valueOf(e.getMessage()));
            close();
        }
    }


    /**
     * Fits the surface to the video's aspect ratio, or defers the work until the surface has been
     * measured.
     */
    private void showFull() {
        if (surfaceView.getMeasuredHeight() == 0) {
            // The video can be ready before the first layout: size the surface once it has its height.
            surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // The listener removes itself so it runs once, and post re-runs showFull after
                    // the current layout pass.
                    v.removeOnLayoutChangeListener(this);
                    v.post(() -> showFull());
                }
            });
            return;
        }
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) surfaceView
                .getLayoutParams();
        if (videoWidth == 0) {
            videoWidth = 1;
        }
        if (videoHeight == 0) {
            videoHeight = 1;
        }
        // Width follows the video's aspect ratio at the surface's current height. Example: 720x540
        // at height 1000 gives 720*1000/540 = 1333 (integer division). If that is wider than the
        // parent, the width is capped to the parent and the height follows the aspect ratio.
        int maxWidth = ((View) surfaceView.getParent()).getWidth();
        layoutParams.width = videoWidth * surfaceView.getMeasuredHeight() / videoHeight;
        layoutParams.height = surfaceView.getMeasuredHeight();
        // maxWidth is 0 before the parent is laid out, so the cap is skipped then. Example:
        // 1920x1080 at height 1000 gives width 1777; with a parent 1080 wide, this becomes
        // 1080x607.
        if (maxWidth > 0 && layoutParams.width > maxWidth) {
            layoutParams.width = maxWidth;
            layoutParams.height = videoHeight * maxWidth / videoWidth;
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * 恢复播放
     */
    @Override
    protected void onResume() {
        super.onResume();
        // getRunningTasks(1) gives the top task, so playback resumes only when this class is the
        // top activity, it was paused by onPause, and it is not already playing.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
        ComponentName component = cinfo.topActivity;
        if (component.getClassName().equals(this.getClass().getName())
                && pasue && !mediaPlayer.isPlaying()) {
            pasue = false;
            playControlPanel.setPlayOrPause(true);
        }
        // The title bar and panel are shown again on every resume.
        showPlayControlPanel();
    }

    /**
     * 暂停播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that is playing is paused, and pasue records that onResume may restart it.
        if (!pasue && mediaPlayer.isPlaying()) {
            pasue = true;
            playControlPanel.setPlayOrPause(false);
        }
    }

    /**
     * 销毁播放面板
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the panel and then unregisters the receiver that init registered.
        playControlPanel.onDestory();
        this.unregisterReceiver(mHomeKeyEventReceiver);
    }

    /**
     * 因为使用的SurfaceView，因此手机处于sleep状态时，surface被破坏，屏幕被唤醒时重新创建
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            mediaPlayer = playControlPanel.getMediaPlayer();
        }
        // The surface is recreated after the screen wakes, so the player is given the new holder
        // each time.
        mediaPlayer.setDisplay(holder);
        // Starts the panel timer with 3000, a longer interval than the 1000 used by
        // showPlayControlPanel.
        playControlPanel.myTimer.startTimer(3000);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void showPlayControlPanel() {
        // 显示平滑动画
        isShowPlayControl = true;
        // Stamps the time the panel was shown and restarts its timer.
        playControlPanel.lastTime = System.currentTimeMillis();
        playControlPanel.myTimer.startTimer(1000);

        Animation animation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        setPlayControlPanelAnimation(animation, View.VISIBLE);
    }

    private void hidePlayControlPanel() {
        // 隐藏平滑动画
        isShowPlayControl = false;
        // Stops the timer while the panel is hidden.
        playControlPanel.myTimer.stopTimer();
        Animation animation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        setPlayControlPanelAnimation(animation, View.GONE);
    }

    /**
     * One animation object is shared by the title bar and the panel so they fade in step; earlier
     * animations are cleared first.
     */
    private void setPlayControlPanelAnimation(Animation animation, int visibily) {
        myTitler.clearAnimation();
        playControlPanel.clearAnimation();
        myTitler.setAnimation(animation);
        playControlPanel.setAnimation(animation);
        myTitler.setVisibility(visibily);
        playControlPanel.setVisibility(visibily);
    }

    /**
     * 点击视频界面，隐藏|显示视频播放面板
     */
    @Override
    public void onClick(View v) {
        // isShowPlayControl is the only state the toggle reads; showPlayControlPanel and
        // hidePlayControlPanel keep it current.
        if (isShowPlayControl) {
            hidePlayControlPanel();
        } else {
            showPlayControlPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the panel and are consumed: up passes false and down passes true.
        // Every other key goes to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                playControlPanel.changeVol(false);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                playControlPanel.changeVol(true);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 监听是否按下HOME
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // These are compared with the "reason" extra of the close-system-dialogs broadcast.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Both the home reason and the recent-apps reason pause through the panel; other
                // reasons are ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 家
                    playControlPanel.onPasue();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按
                    // 最近栏
                    playControlPanel.onPasue();
                }
            }
        }
    };
}
