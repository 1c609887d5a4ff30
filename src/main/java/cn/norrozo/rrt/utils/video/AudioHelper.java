/*
 * Wraps one MediaPlayer that plays one URL at a time and remembers where it stopped, so the same
 * URL can resume. play either resumes through replay or resets and prepares the source on a new
 * thread; onPrepared then seeks to the saved position and starts; pasue saves the position; stop
 * and onDestory clear state. seek, duration, isCompletion and isOpenPlay are shared between these
 * calls and the player callbacks, and seek is also written from outside through its public field.
 */
package cn.norrozo.rrt.utils.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * 音视频播放工具
 *
 */

public class AudioHelper implements IMedia, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnSeekCompleteListener {
    /**
     * onDestory sets this to null; isPlaying, stop, replay and pasue check for that.
     */
    public MediaPlayer mMediaPlayer;

    private int duration;
    Context context;
    public int seek = 0;
    private boolean isCompletion;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IDataCompleteListener dataCompleteListener;
    private boolean isOpenPlay = false;
    private String currentMusic;

    public AudioHelper(Context context) {
        this.context = context;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setLooping(false);
        } catch (Exception e) {
        }
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void play(final String music) {
        // Resumes only for the same non-null URL with the saved position before the end, e.g. seek
        // 30000 with duration 120000. Once stop has set duration to 0 this test fails and the
        // source is prepared again.
        if (seek < duration && music != null && music.equals(currentMusic)) {
            replay();
        } else {
            // The same URL with seek at or past the end keeps seek; onPrepared treats seek equal
            // to duration like 0.
            if (music == null || !music.equals(currentMusic)) {
                seek = 0;
            }
            currentMusic = music;
            // prepare() blocks until the source is ready, so it runs off the calling thread; each
            // failure is only logged and signalled to handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(music);
                        mMediaPlayer.prepare();
                        isCompletion = false;
                        isOpenPlay = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    } catch(Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    @Override
    public void stop() {
        // Does nothing unless the player is playing, so a paused player keeps its seek and
        // duration.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            seek = 0;
            duration = 0;
            isOpenPlay = false;
        }
    }

    public void onDestory() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }
    public  void  replay()
    {  try{
        if (mMediaPlayer!=null)
        {
            mMediaPlayer.start();
            mMediaPlayer.seekTo(seek);
            isCompletion = false;
            isOpenPlay = true;
        }}catch (NullPointerException e){
        e.printStackTrace();
    }
    }
    @Override
    public boolean isPlaying() {
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = mp.getDuration();
        // A seek of 0 or equal to the end means starting at the player's current position;
        // otherwise playback jumps to the saved ms, e.g. seek 45000 resumes at 0:45.
        if (seek == 0 || seek == duration) {
            mp.seekTo(mp.getCurrentPosition());
        } else {
            mp.seekTo(seek);
        }
        handler.sendEmptyMessage(0);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
        // The outside listener runs before start, so it sees a prepared player that has not yet
        // started.
        mMediaPlayer.start();
    }

    @Override
    public void pasue() {
        if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // After completion seek is not overwritten, so the last saved position is kept.
            if (!isCompletion) {
                seek = mMediaPlayer.getCurrentPosition();
            }
        }
        if (isOpenPlay) {
            isOpenPlay = false;
        }
        if (isCompletion)
        {
            isCompletion = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports once per playback: isCompletion blocks repeats and isOpenPlay skips players not
        // started through play or replay. Both progress and the result text carry seek, the last
        // saved position, not the track length.
        if (!isCompletion&&isOpenPlay) {
            if (dataCompleteListener != null) {
                int progress = 0;
                if (duration != 0) {
                    progress = seek ;
                }
                dataCompleteListener.dataProgress(progress);
                dataCompleteListener.dataComplete(seek+"",true);
            }
            isCompletion = true;
        }
    }

    public void setDataCompleteListener(IDataCompleteListener dataCompleteListener) {
        this.dataCompleteListener = dataCompleteListener;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        // Returns 1 instead of 0, so a divisor taken from it is never zero.
        return duration == 0 ? 1 : duration;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Acts only after a completion and stops at the end, e.g. 60000 of 60000 gives 100 but
        // 59000 gives 98. The int product stays in range below about 21474836 ms.
        if (isCompletion) {
            int progress = 0;
            if (duration != 0) {
                progress = mp.getCurrentPosition() * 100 / mp.getDuration();
            }
            if (progress == 100) {
                stop();
            }
            isCompletion = false;
        }
    }
}
