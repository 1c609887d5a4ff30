/*
 * A LinearLayout that inflates a playback bar by resource name and connects it to an AudioHelper:
 * a progress SeekBar with buffered secondary progress, a volume SeekBar bound to the music stream,
 * time labels and a play CheckBox. The CheckBox is inverted, so checked means paused, and
 * setPlayOrPause flips it so that its change listener starts or pauses playback. Each user touch
 * stamps lastTime, and a MyTimer handler hides the panel through IPlayControlListener once more
 * than 5000 ms pass without one. Views and helper exist only after initView runs outside edit
 * mode.
 */
package cn.norrozo.rrt.utils.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.MyTimer;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.TextUtils;

import java.util.Locale;

public class PlayControlPanel extends LinearLayout implements MediaPlayer.OnPreparedListener, CompoundButton.OnCheckedChangeListener {
    private AudioHelper audioHelper;
    private SeekBar seekBar;
    private SeekBar volSeekBar;
    private TextView tCurrentTime;
    private TextView tDuration;
    private CheckBox playBtn;
    private int secondaryProgress;
    private AudioManager audioManager;
    /**
     * Time of the last user action in ms, checked by the hide handler.
     */
    public long lastTime;
    public MyTimer myTimer;
    public final int VOLUME_SIZE = 5;
    public final static int AUDIO = 512;
    public final static int VIDEO = 768;
    private String videoPath;
    IPlayControlListener playControlListener;

    public SeekBar getSeekBar() {
        return seekBar;
    }
    public MediaPlayer getMediaPlayer() {
        return audioHelper.mMediaPlayer;
    }

    public void setDataSource(String filePath) {
        this.videoPath = filePath;
        // Starts playback at once, and keeps the path so the play button can restart the same
        // source.
        audioHelper.play(filePath);
    }

    public PlayControlPanel(Context context) {
        this(context, null);
    }

    public PlayControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Turns ms into HH:MM:SS with hours uncapped, e.g. 3725000 gives 3725 s, minute 62, hour 1,
     * second 5, then minute 2, so 01:02:05.
     */
    public String toTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }

    private void initView(Context context) {
        // In the layout editor nothing is inflated or created, so every field stays null.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(ResourceUtil.getLayoutId(context, "play_control_layout"), null);
            seekBar = (SeekBar) view.findViewById(ResourceUtil.getId(context, "process"));
            volSeekBar = (SeekBar) view.findViewById(ResourceUtil.getId(context, "VolseekBar"));
            tCurrentTime = (TextView) view.findViewById(ResourceUtil.getId(context, "currentTime"));
            tDuration = (TextView) view.findViewById(ResourceUtil.getId(context, "duration"));
            playBtn = (CheckBox) view.findViewById(ResourceUtil.getId(context, "play"));
            playBtn.setOnCheckedChangeListener(this);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The volume bar spans 0 to the music stream's maximum and starts at its present
            // level.
            int MaxSound = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volSeekBar.setMax(MaxSound);
            int currentSount = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volSeekBar.setProgress(currentSount);
            audioHelper = new AudioHelper(context);
            audioHelper.setPreparedListener(this);
            audioHelper.setBufferingUpdateListener(new BufferingUpdate());
            audioHelper.setDataCompleteListener(new DataCompleteListener());
            seekBar.setOnSeekBarChangeListener(new ProcessSeekBar());
            volSeekBar.setOnSeekBarChangeListener(new VolSeekBar());
            myTimer = new MyTimer(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (playControlListener != null) {
                        // Hides only when a listener is set and more than 5000 ms have passed
                        // since lastTime.
                        if (System.currentTimeMillis() - lastTime > 5000) {
                            playControlListener.hidePanel();
                        }
                    }
                }
            });
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnVideoSizeChange(MediaPlayer.OnVideoSizeChangedListener sizeChangedListener) {
        audioHelper.mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
    }

    public void setPlayOrPause(boolean isPlay) {
        // Inverted: true unchecks the box and false checks it. When the state changes,
        // onCheckedChanged calls play or pasue, so this drives playback, not just the icon.
        playBtn.setChecked(!isPlay);
    }

    public boolean isPlaying() {
        return audioHelper.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playControlListener != null) {
            playControlListener.sizeChange(mp);
        }
        // The bar's range is the track length in ms, so its progress values are positions that go
        // straight to seekTo.
        int duration = mp.getDuration();
        seekBar.setMax(duration);
        tDuration.setText(toTime(duration));
        tCurrentTime.setText(toTime(mp.getCurrentPosition()));
        seekBar.setProgress(mp.getCurrentPosition());
    }

    public void changeVol(boolean isDown) {
        int currentSount = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isDown) {
            // Steps by 5 and clamps, e.g. 3 down gives 0, and 12 up with a maximum of 15 gives 15;
            // the volume bar then moves to match.
            currentSount = currentSount < VOLUME_SIZE ? 0 : currentSount - VOLUME_SIZE;
        } else {
            currentSount += VOLUME_SIZE;
            if (currentSount > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                currentSount = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSount, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        volSeekBar.setProgress(currentSount);
    }

    public void onResume() {
        // replay resumes at the saved seek; if the box was checked, unchecking it also fires play
        // for videoPath.
        audioHelper.replay();
        setPlayOrPause(true);
    }

    public void onStop() {
        audioHelper.stop();
        setPlayOrPause(false);
    }

    public void onPasue() {
        audioHelper.pasue();
        setPlayOrPause(false);
    }

    public void onDestory() {
        audioHelper.onDestory();
        myTimer.onDestory();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        lastTime = System.currentTimeMillis();
        // Checked pauses and unchecked plays videoPath, which resumes when the path and saved
        // position allow it.
        if (isChecked) {
            audioHelper.pasue();
        } else {
            audioHelper.play(videoPath);
        }
    }

    private class ProcessSeekBar implements SeekBar.OnSeekBarChangeListener {
        private int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Drags only update the label; the seek happens on release, using the last dragged
                // value.
                this.progress = progress;
                lastTime = System.currentTimeMillis();
                tCurrentTime.setText(toTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If playback is not running, unchecking the box after the seek restarts it through
            // play.
            audioHelper.mMediaPlayer.seekTo(progress);
            if (!audioHelper.isPlaying()) {
                setPlayOrPause(true);
            }
        }
    }

    private class VolSeekBar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int SeekPosition = seekBar.getProgress();
                lastTime = System.currentTimeMillis();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SeekPosition, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    //视频缓冲时更新进度
    private class BufferingUpdate implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (NetWorkTool.isNetConnected(getContext())) {
                // Buffered position in ms, e.g. 40% of 200000 gives 80000; while offline the last
                // value is kept.
                secondaryProgress = mp.getDuration() * percent / 100;
            }
            seekBar.setSecondaryProgress(secondaryProgress);
            try {
                // Played share in percent; a zero duration throws ArithmeticException, which is
                // caught below after the secondary bar is already set.
                int currentProgress = mp.getCurrentPosition() * 100 / mp.getDuration();
                if (percent < 100) {
                    // While buffering leads playback, e.g. position 50000 of 200000 is 25, below
                    // 40, the position is saved into audioHelper.seek and shown.
                    if (percent > currentProgress) {
                        audioHelper.seek = mp.getCurrentPosition();
                        if (!playBtn.isChecked()) {
                            setPlayOrPause(true);
                        }
                        seekBar.setProgress(audioHelper.seek);
                        tCurrentTime.setText(toTime(audioHelper.seek));
                    } else if (percent <= currentProgress) {
                        if (playControlListener != null && !isShown() && playBtn.isChecked()) {
                            setPlayOrPause(false);
                        }
                    }
                } else {
                    // Once fully buffered, the position is saved while it lies within the buffered
                    // range; otherwise playback is paused.
                    if (secondaryProgress >= mp.getCurrentPosition()) {
                        audioHelper.seek = mp.getCurrentPosition();
                    } else {
                        onPasue();
                    }
                    seekBar.setProgress(audioHelper.seek);
                    tCurrentTime.setText(toTime(audioHelper.seek));
                }
            } catch (ArithmeticException e)
            {
                e.printStackTrace();
            }
        }
    }

    private class DataCompleteListener implements IDataCompleteListener {

        @Override
        public void dataComplete(String result, boolean is_more) {
            int progress = 0;
            // The result is a position in ms as text, and empty or unparsable text puts the bar at
            // 0. Checking the box afterwards shows the paused state and, if the state changes,
            // calls pasue.
            if (!TextUtils.isEmptyString(result)) {
                try {
                    progress = Integer.parseInt(result);
                } catch (Exception e) {
                    //ignore
                }
            }
            seekBar.setProgress(progress);
            tCurrentTime.setText(toTime(progress));
            setPlayOrPause(false);
        }

        @Override
        public void dataProgress(int progress) {
            seekBar.setProgress(progress);
            tCurrentTime.setText(toTime(progress));
        }
    }

    public interface IPlayControlListener {
        public void showPanel();

        public void hidePanel();

        public void sizeChange(MediaPlayer mp);
    }

    public void setPlayControlListener(IPlayControlListener playControlListener) {
        this.playControlListener = playControlListener;
    }

}
