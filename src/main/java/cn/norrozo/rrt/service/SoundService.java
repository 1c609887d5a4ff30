/*
 * Plays the sound resource named by the "sound" int extra on the main thread, skipping the request
 * while another sound from this service is still playing.
 */
package cn.norrozo.rrt.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class SoundService extends IntentService {

    public SoundService(String name) {
        super(name);
    }

    public SoundService() {
        super("SoundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int sound = intent.getIntExtra("sound", -1);
        if (sound > -1 && !sounding) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked again because several posts can be queued before the first one sets the
                // flag.
                if (sounding) return;
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), sound);
                mp.setOnCompletionListener(mp1 -> {
                    // The player is released and the flag cleared only when playback completes.
                    mp.release();
                    sounding = false;
                });
                mp.start();
                sounding = true;
            });
        }
    }

    private static boolean sounding;
}
