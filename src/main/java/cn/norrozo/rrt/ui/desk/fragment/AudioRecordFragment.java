/*
 * Records voice clips from the microphone while a button is held, driven by the touch listener
 * installed through setRecordButton. Pressing inside the button starts a MediaRecorder writing to
 * a file and shows a dialog whose volume icon changes at random every 300 ms. A timer posts
 * countdown messages during the final lastTime seconds before maxTime. Releasing inside the button
 * finishes the clip and hands its path and length to the callback, or deletes it if too short.
 * Releasing outside hides the fragment and discards the clip. audioRecordState pairs each press
 * with one release, and stop() tears down the recorder, timer and posted tasks on every exit path.
 */
package cn.norrozo.rrt.ui.desk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.norrozo.rrt.data.bean.AudioRecordModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音录制
 */

public class AudioRecordFragment extends BaseFragment {
    /**
     * Touch state: DEFAULT waits for a press; START means a press began recording and the next up
     * or cancel event ends it.
     */
    public static final int RECORD_STATE_DEFAULT = 1;
    public static final int RECORD_STATE_START = 2;

    /**
     * Message codes for handler: one switches the dialog from its loading view to its recording
     * view; RECORD_COUNTDOWN carries the seconds left as obj.
     */
    private final int REQUEST_START_RECORD_AUDIO = 0x03;
    private final int RECORD_COUNTDOWN = 256;
    /**
     * Longest clip in seconds; when the countdown reaches zero, handler calls successRecord to end
     * recording.
     */
    private int maxTime = 20;
    //定时轮询音量频率
    private final int POLL_INTERVAL = 300;

    private MediaRecorder mRecorder;
    private AudioDialog audioDialog;
    /**
     * True while the too-short warning is up; it stops the delayed switch to the recording view
     * from firing.
     */
    private boolean isShosrt = false;
    private int     minRecordingTime = 1;
    private boolean isRecord = false;
    private Timer   timer;
    private View recordButton;
    private String tip = "向上滑动,取消录制";
    /**
     * upTime is set only when a clip is rejected as too short, and it makes the next press within
     * a second be ignored.
     */
    private long downTime, upTime;
    private String audioFilePath;// 录音文件路径
    /**
     * Delay in seconds before the countdown timer first runs. Runs that come too early just
     * return, because the task rechecks the elapsed time.
     */
    private int afterTime = 5;//开始倒计时前的秒数
    private int audioRecordState = RECORD_STATE_DEFAULT;
    /**
     * Only read here: a press is refused while its size equals audioMaxSize. getAudioRecords
     * exposes the list itself.
     */
    private List<AudioRecordModel> audioRecords = new ArrayList<>();
    private int audioMaxSize = 3;
    private int lastTime = 5;//剩余多少秒开始倒计时
    private long startVoiceT;
    private long endVoiceT;
    private int recordingTime;
    private DataCallback<AudioRecordModel> callBack;

    public void setAudioMaxSize(int audioMaxSize) {
        this.audioMaxSize = audioMaxSize;
    }

    public List<AudioRecordModel> getAudioRecords() {
        return audioRecords;
    }


    public void setRecordButton(View recordButton) {
        this.recordButton = recordButton;
        if (this.recordButton != null) {
            this.recordButton.setOnTouchListener(recordOnTouch);
        }
    }

    public void setMinRecordingTime(int minRecordingTime) {
        this.minRecordingTime = minRecordingTime;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Also recomputes afterTime so the timer first runs when lastTime seconds remain: maxTime 60
     * gives a first run at 60 - 5 = 55 s.
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        this.afterTime = maxTime - lastTime;
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_empty;
    }


    private void showDialog() {
        if (audioDialog == null) {
            audioDialog = new AudioDialog(getActivity());
        }
        audioDialog.show();
    }

    public void closeDialog() {
        if (audioDialog != null) {
            audioDialog.dismiss();
        }
    }

    @Override
    protected void initView(View view) {
        // The fragment's own view stays hidden; what the user sees is the dialog, and the work is
        // done in the touch handling.
        view.setVisibility(View.GONE);
    }


    /**
     * Acts only if start() succeeds. It shows the dialog in its loading view, switches to the
     * recording view after 500 ms unless the too-short warning is up, and schedules the countdown
     * check every second from afterTime seconds on.
     */
    public void openRecord() {
        if (start()) {
            isRecord = true;
            showDialog();
            if (audioDialog != null) {
                audioDialog.ready();
                audioDialog.hintTip(tip);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShosrt) {
                        return;
                    }
                    handler.sendEmptyMessage(REQUEST_START_RECORD_AUDIO);
                }
            }, 500);
            startVoiceT = System.currentTimeMillis();
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isRecord) {
                        // With maxTime 20 and lastTime 5, runs at elapsed 15 through 20 s post 5
                        // down to 0 seconds left; 0 makes handler call successRecord.
                        int time = (int) ((System.currentTimeMillis() - startVoiceT) / 1000);
                        if (time < maxTime - lastTime || time > maxTime) {
                            return;
                        }
                        handler.sendMessage(Message.obtain(handler, RECORD_COUNTDOWN, maxTime - time));
                    }
                }
            }, afterTime * 1000, 1000);
        }
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Recording needs mounted external storage. Any exception while configuring, preparing or
     * starting releases the recorder, and the method then toasts and returns false. On success the
     * volume poll loop begins.
     */
    private boolean start() {
        boolean mSuccessful = false;
        //无SD卡或者正在使用时，提示不支持录制
        boolean avaiable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (avaiable) {
            try {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                String fileName = StringUtils.format("%d.aac", TimeUtils.now());
                audioFilePath = FileUtil.INSTANCE.getAudioPath( fileName );
                mRecorder.setOutputFile(audioFilePath);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.prepare();
                mRecorder.start();
                mSuccessful = true;
            } catch (Exception ignored) {
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
            }
        }
        if (!mSuccessful) {
            toast( getString( R.string.warn_audio_record_unsupported) );
        }
        else {
            handler.postDelayed(mPollTask, POLL_INTERVAL);
        }
        return mSuccessful;
    }

    /**
     * The path is copied before stop() because stop() clears audioFilePath; the saved copy is the
     * file deleted.
     */
    public void cancelRecord() {
        String path = audioFilePath;
        stop();
        if (!TextUtils.isEmpty(path)) {
            delRecordFile(path);
        }
        if (audioDialog != null) {
            audioDialog.dismiss();
            audioDialog = null;
        }
    }

    private void delRecordFile() {
        delRecordFile(audioFilePath);
    }

    public void delRecordFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    //停止录制,防止出问题,进行catch
    private void stop() {
        // isRecord goes false first so any countdown timer task still running stops posting
        // messages.
        isRecord = false;
        audioFilePath = "";
        cancel();
        handler.removeCallbacks(mSleepTask);
        handler.removeCallbacks(mPollTask);
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop() throws RuntimeException when no valid audio was captured,
                // for example right after start; it is swallowed so that release() still runs.
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder.release();
        }
        if (audioDialog != null) {
            audioDialog.volume.setImageResource(R.drawable.amp1);
        }
    }

    /**
     * 录制结束时调用
     */
    public void successRecord() {
        // Does nothing unless recording is in progress, so a second call after stop() is ignored.
        if (isRecord) {
            if (audioDialog != null) {
                audioDialog.hideRecording();
                audioDialog.hintTip(tip);
            }
            String path = audioFilePath;
            stop();
            endVoiceT = System.currentTimeMillis();
            // Elapsed time is truncated to whole seconds: 0.9 s counts as 0, so with
            // minRecordingTime 1 it is too short, while 1.9 s counts as 1 and is kept.
            recordingTime = (int) ((endVoiceT - startVoiceT) / 1000);
            if (recordingTime < minRecordingTime) {
                // Too-short path: stores upTime for the re-press guard, shows the warning for 500
                // ms, then drops the dialog and clears isShosrt.
                upTime = System.currentTimeMillis();
                isShosrt = true;
                if (audioDialog != null) {
                    audioDialog.hideLoading();
                    audioDialog.hideRecording();
                    audioDialog.showOrHideRecordingTimeIsTooShort(true);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (audioDialog != null) {
                            audioDialog.showOrHideRecordingTimeIsTooShort(false);
                            audioDialog.dismiss();
                            audioDialog = null;
                        }
                        isShosrt = false;
                    }
                }, 500);

            } else {
                if (audioDialog != null && isActive()) {
                    audioDialog.dismiss();
                    audioDialog = null;
                }
            }
            // The clip is handed on only when a callback is set and the clip is long enough; in
            // every other case the file is deleted, including when no callback is set.
            if (callBack != null && recordingTime >= minRecordingTime) {
                if (!TextUtils.isEmpty(path)) {
                    AudioRecordModel audioRecordModel = new AudioRecordModel();
                    audioRecordModel.setPath(path);
                    audioRecordModel.setTime(recordingTime);
                    callBack.call(audioRecordModel);
                }
            } else {
                delRecordFile(path);
            }
        }
    }

    public void setCallBack(DataCallback<AudioRecordModel> callBack) {
        this.callBack = callBack;
    }

    /**
     * Handles a release outside the button: hides this fragment, stops the recorder and deletes
     * the partial file.
     */
    private void handleUnVoiceArea() {
        if (isActive()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(AudioRecordFragment.this);
            transaction.commitAllowingStateLoss();
            cancelRecord();
        }
    }

    private void doPushDownForVoice(MotionEvent event, int height, int width) {
        //判断手势按下的位置是否是语音录制按钮的范围内
        if (event.getY() > 0 && event.getY() < height && event.getX() < width && event.getX() > 0) {
            if (audioRecords.size() == audioMaxSize) {
                Toast.makeText(getActivity(), "你最多只能录制" + audioMaxSize + "条语音", Toast.LENGTH_SHORT).show();
                return;
            }
            // Re-press guard: a press 800 ms after a too-short clip gives 0 seconds and is
            // ignored. upTime is cleared either way, so only one press is blocked.
            if (upTime != 0) {
                downTime = System.currentTimeMillis();
                int seconds = (int) ((downTime - upTime) / 1000);
                upTime = 0;
                if (seconds < 1) {
                    return;
                }
            }
            startRecord();
        }
    }

    /**
     * Order matters: state becomes START before recording opens, so the matching release is routed
     * to the finishing branch of recordOnTouch.
     */
    private void startRecord() {
        recordButton.setSelected(true);
        audioRecordState = RECORD_STATE_START;
        showAudioRecordFragment();
        openRecord();
    }

    private void showAudioRecordFragment() {
        // 显示录制语音Fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(AudioRecordFragment.this);
        transaction.commitAllowingStateLoss();
    }

    // 录音按钮的触摸监听
    private View.OnTouchListener recordOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isActive()) {
                return false;
            }
            int height = recordButton.getHeight();
            int width = recordButton.getWidth();
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && (audioRecordState == RECORD_STATE_DEFAULT)) {
                doPushDownForVoice(event, height, width);
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (audioRecordState == RECORD_STATE_START)) {
                audioRecordState = RECORD_STATE_DEFAULT;
                recordButton.setSelected(false);
                if (event.getY() > 0 && event.getY() < height && event.getX() < width && event.getX() > 0) {
                    if (audioRecords.size() == audioMaxSize) {
                        return false;
                    }
                    successRecord();
                } else {
                    handleUnVoiceArea();
                }
            }
            return true;
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_COUNTDOWN:
                    int time = (int) msg.obj;
                    if (time <= 0) {
                        successRecord();
                    } else {
                        String hit = "还可以说" + time + "秒";
                        if (audioDialog != null) {
                            audioDialog.hintTip(hit);
                        }
                    }
                    break;
                case REQUEST_START_RECORD_AUDIO:
                    if (audioDialog != null) {
                        audioDialog.start();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 轮询,随机刷新音量图标
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            if (audioDialog != null) {
                int num = new Random().nextInt(13);
                switch (num) {
                    case 0:
                    case 1:
                        audioDialog.volume.setImageResource(R.drawable.amp1);
                        break;
                    case 2:
                    case 3:
                        audioDialog.volume.setImageResource(R.drawable.amp2);
                        break;
                    case 4:
                    case 5:
                        audioDialog.volume.setImageResource(R.drawable.amp3);
                        break;
                    case 6:
                    case 7:
                        audioDialog.volume.setImageResource(R.drawable.amp4);
                        break;
                    case 8:
                    case 9:
                        audioDialog.volume.setImageResource(R.drawable.amp5);
                        break;
                    case 10:
                    case 11:
                        audioDialog.volume.setImageResource(R.drawable.amp6);
                        break;
                    default:
                        audioDialog.volume.setImageResource(R.drawable.amp7);
                        break;

                }
            }
            handler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * 停止录制
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Holds three panels (loading, recording and the too-short warning) that the methods below
     * show and hide. ready() shows loading, and start() shows recording and hides the other two.
     */
    private class AudioDialog extends Dialog {
        private LinearLayout containerRecording;
        private LinearLayout containerLoading;
        private LinearLayout containerWarn;
        public  ImageView volume;
        private TextView hintText;

        public AudioDialog(Context cxt) {
            super(cxt, R.style.MyDialog);
            View layout = getLayoutInflater().inflate(R.layout.dialog_audio_record, null);
            containerRecording = layout.findViewById(R.id.voice_rcd_hint_rcding);
            containerLoading = layout.findViewById(R.id.voice_rcd_hint_loading);
            containerWarn = layout.findViewById(R.id.voice_rcd_hint_tooshort);
            volume = layout.findViewById(R.id.volume);
            hintText = layout.findViewById(R.id.chat_hint_txt);
            setContentView(layout);
        }

        public void ready() {
            containerLoading.setVisibility(View.VISIBLE);
            containerRecording.setVisibility(View.GONE);
        }

        public void hintTip(String str) {
            hintText.setText(str);
        }

        public void start() {
            containerWarn.setVisibility(View.GONE);
            containerLoading.setVisibility(View.GONE);
            containerRecording.setVisibility(View.VISIBLE);
        }

        public void hideRecording() {
            containerRecording.setVisibility(View.GONE);
        }

        public void hideLoading() {
            containerLoading.setVisibility(View.GONE);
        }

        /**
         * Showing the warning also calls delRecordFile(), which deletes the file at the current
         * audioFilePath.
         */
        public void showOrHideRecordingTimeIsTooShort(boolean isShow) {
            if (isShow) {
                delRecordFile();
                containerWarn.setVisibility(View.VISIBLE);
            } else {
                containerWarn.setVisibility(View.GONE);
            }
        }
    }

}
