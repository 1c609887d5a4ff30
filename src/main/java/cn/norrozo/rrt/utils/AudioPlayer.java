/*
 * Plays one voice clip at a time through a single shared MediaPlayer and animates the view that
 * started it. playAudioFromUrl downloads link URLs on an io thread and passes the local file to
 * playAudio on the main thread. Plain paths go straight to playAudio. playAudio begins by calling
 * stopAudio, which restores the previous view's background and switches the speakerphone off, so
 * only one view is ever marked as playing.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import cn.norrozo.v1.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayer {
    private AudioManager audioManager;
    private MediaPlayer audioPlayer;
    private View playingAudioView;
    private AnimationDrawable animationDrawable;

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioPlayer = new MediaPlayer();
    }

    /**
     * Used for an explicit stop, on playback completion and on any playback exception. The idle
     * background is chosen by view id: left and right chat bubbles get their own voice
     * backgrounds, and any other view gets the notice audio drawable. Clearing playingAudioView
     * makes a repeated call only switch the speakerphone off.
     */
    public void stopAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        if (playingAudioView != null) {
            int resId;
            if (playingAudioView.getId() == R.id.chat_audio_left) {
                resId = R.drawable.voice_left_bg;
            } else if (playingAudioView.getId() == R.id.chat_audio_right) {
                resId = R.drawable.voice_right_bg;
            } else {
                resId = R.drawable.notice_audio_c;
            }
            playingAudioView.setBackgroundResource(resId);
        }
        playingAudioView = null;
        audioManager.setSpeakerphoneOn(false);
    }

    public void playAudioFromUrl(String audioUrl, View audioView, int speakerResId) {
        Echo.INSTANCE.api("audio url:%s", audioUrl);
        // For links, the download runs inside fromCallable on the io scheduler and the result is
        // observed on the main thread because views are touched. An invalid file or a thrown error
        // shows the load error background instead of playing.
        if (StringUtils.isLink(audioUrl)) {
            Observable.fromCallable(() -> FileUtil.INSTANCE.download(audioUrl, FileUtil.INSTANCE.voiceDir()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        if (FileUtil.INSTANCE.isFileValid(file)) {
                            playAudio(file.getAbsolutePath(), audioView, speakerResId);
                        } else {
                            onFileError(audioView);
                        }
                    }, e -> onFileError(audioView));
        } else {
            playAudio(audioUrl, audioView, speakerResId);
        }
    }

    private void onFileError(View view) {
        view.setBackgroundResource(R.drawable.load_error);
    }

    private void playAudio(String audioUrl, View audioView, int speakerResId) {
        // The previous clip's view is reset before this view becomes the playing one.
        stopAudio();
        playingAudioView = audioView;
        try {
            audioManager.setSpeakerphoneOn(true);
            // reset returns the shared player to its idle state, so setDataSource is valid again
            // after an earlier clip. prepare blocks until the source is ready.
            audioPlayer.reset();
            audioPlayer.setDataSource(audioUrl);
            audioPlayer.prepare();
            audioView.setBackgroundResource(speakerResId);
            // The cast needs speakerResId to be an animation drawable. Otherwise the
            // ClassCastException is caught below and stopAudio restores the idle background.
            animationDrawable = (AnimationDrawable) audioView.getBackground();
            animationDrawable.start();
            audioPlayer.start();
            audioPlayer.setOnCompletionListener(mp -> stopAudio());
        } catch (Exception e) {
            stopAudio();
        }
    }
}
