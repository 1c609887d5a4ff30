/*
 * Plays a raw sound resource once on the notification stream, off the calling thread through an
 * AsyncTask. Each call builds its own MediaPlayer, which is released when playback completes or
 * when loading fails.
 */
package cn.norrozo.rrt.ui.im;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import cn.norrozo.rrt.utils.StringUtils;

import java.io.IOException;

public class MediaPlayHelper {

    private Context context;

    public MediaPlayHelper() {
    }

    /**
     * The stored context is used only by the one-argument playMedia.
     */
    public MediaPlayHelper(Context context) {
        this.context = context;
    }

    public void playMedia(int rawID) {
        playMedia(context, rawID);
    }

    public void playMedia(final Context context, final int rawID) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                // The resource URI names the app package and the raw resource id, so setDataSource
                // can open it through the given context.
                final Uri uri = Uri.parse(StringUtils.format("android.resource://%s/%d", context.getPackageName(), rawID));

                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });

                try {
                    mediaPlayer.setDataSource(context, uri);
                    // prepare blocks until the sound is loaded; it runs on the AsyncTask's
                    // background thread, not on the caller's.
                    mediaPlayer.prepare();

                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A player that failed to load is released at once, because its completion
                    // listener would never fire.
                    mediaPlayer.release();
                    return null;
                }

                mediaPlayer.start();
                return null;
            }
        }.execute();
    }

}
