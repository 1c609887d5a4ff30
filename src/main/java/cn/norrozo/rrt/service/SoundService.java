package cn.norrozo.rrt.service;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;

public class SoundService extends IntentService {

    public SoundService(String name) {
        super(name);
    }

    public SoundService() {
        super("SoundService");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        int sound = i.getIntExtra("sound", -1);
        if (sound > -1 && !sounding) {
            MediaPlayer mp = MediaPlayer.create(this, sound);
            mp.setOnCompletionListener(mp1 -> {
                mp.release();
                sounding = false;
            });
            mp.start();
            sounding = true;
        }
    }

    private static boolean sounding;
}
