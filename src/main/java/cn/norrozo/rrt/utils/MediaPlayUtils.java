/*
 * Plays audio files through a single MediaPlayer, switching the speakerphone on for playback and
 * off again on completion or stop. playName and audioView record what is playing for the caller's
 * UI, and an optional OnCompletionListener is forwarded after each track ends. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS stops playback when Home or recent apps is pressed.
 * registerHomeReceiver must be paired with unRegisterHomeReceiver, and release ends use of the
 * instance.
 */
package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import cn.norrozo.rrt.interfaces.OnReadCompletionListener;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;

public class MediaPlayUtils {

	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * Extra listener, invoked after the internal completion handler has turned the speakerphone
	 * off.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener;
	
	/**
	 * 当前正在播放的view，此view给声音动画使用
	 */
	private View audioView;
	
	public View getAudioView() {
		return audioView;
	}

	public void setAudioView(View audioView) {
		this.audioView = audioView;
	}

	public String getPlayName() {
		return playName;
	}

	public void setPlayName(String playName) {
		this.playName = playName;
	}

	/**
	 * 当前播放的音频名称，以防止重复的点击
	 */
	private String playName;
	
	/**
	 * home键对应的action
	 */
    private BroadcastReceiver  mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the "homekey" and "recentapps" reasons stop playback; other reasons for
                // closing system dialogs are ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	stopMedia();//短按Home键 
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                	stopMedia();//长按Home键
                }
            }
        }
    };
	
	public MediaPlayUtils(Context context){
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
		}
		if(audioManager == null){
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	public void playMedia(String name){
		// playName is updated before playback is attempted, so it changes even when the file fails
		// to load.
		this.playName = name;
		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			audioManager.setSpeakerphoneOn(true);
			// reset returns the player to its idle state, which setDataSource requires; prepare is
			// synchronous and blocks this thread while the source loads.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(name);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					audioManager.setSpeakerphoneOn(false);
					if(onCompletionListener != null){
						onCompletionListener.onCompletion(mp);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放并给监听器
	 * @param name  文件的地址
	 * @param listener  一个监听器
	 */
	public void playMedia(String name,final OnReadCompletionListener listener){
		this.playName = name; 
		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(name);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					audioManager.setSpeakerphoneOn(false);
					if(onCompletionListener != null){
						onCompletionListener.onCompletion(mp);
					}
					listener.onReadCompletion();
				}
			});
		} catch (Exception e) {
			// Playback that cannot start still signals completion, so the caller is notified on
			// both paths; listener must therefore be non-null.
			listener.onReadCompletion();
			e.printStackTrace();
		} 
	}
	
	public void stopMedia(){
		// The speakerphone is switched off only when something was playing.
		if(isPlaying()){
			mediaPlayer.stop();
			audioManager.setSpeakerphoneOn(false);
		}
	}
	
	public void resumeMedia(Activity activity,RequestResultCallBack callBack){
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the foremost task, and calls back with code 200 only when that
		// activity is this one and nothing is playing.
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		ComponentName component = cinfo.topActivity;
		if(component.getClassName().equals(activity.getClass().getName())){
			if(!mediaPlayer.isPlaying()){
				if(callBack != null){
					callBack.onResult(200, MediaPlayUtils.this);
				}
			}
		}
	}
	
	public void registerHomeReceiver(Activity activity){
		activity.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	public void unRegisterHomeReceiver(Activity activity){
		activity.unregisterReceiver(mHomeKeyEventReceiver);
	}
	
	public void pauseMedia(){
		// Stops instead of pausing, so playback cannot continue from the same position; playMedia
		// must be called to play again.
		stopMedia();
	}
	
	/**
	 * Frees the player when its screen is destroyed; this helper plays nothing afterwards.
	 */
	public void release(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public boolean isPlaying(){
		// After release, the null player reads as not playing, which also makes stopMedia do
		// nothing.
		return mediaPlayer == null ? false:mediaPlayer.isPlaying();
	}	
	public MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return onCompletionListener;
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}
	
}
