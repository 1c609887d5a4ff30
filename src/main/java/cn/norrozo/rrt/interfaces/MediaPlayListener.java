/*
 * Binds a chat message row to a click action. Image messages open a full-screen viewer. Voice
 * messages play their local audio file through the speakerphone while an animated icon runs. The
 * constructor decides from msgBodyType whether the row is clickable, showResoures dispatches on
 * the same type, and playMusic drives the one MediaPlayer field. On completion or on error the
 * player is released and the bubble background returns to the left or right style, depending on
 * whether the current user sent the message.
 */
package cn.norrozo.rrt.interfaces;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.BigImageShow;
import cn.norrozo.rrt.ui.im.Message;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 对讲录音的监听事件
 */
public class MediaPlayListener {
	/**
	 * Index into dataList; every lookup uses dataList.get(position), so the list must still hold
	 * this index when the row is clicked.
	 */
	private int position;
	private List<Message> dataList;
	private Context context;
	private AudioManager audioManager;
	private ImageView audioImage;
	/**
	 * One player per listener, created on first play and released when playback completes or
	 * fails; playMusic reuses it through reset while it exists.
	 */
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animationDrawable;
	private View linearLayout;

	public MediaPlayListener(Context context, List<Message> dataList,
			int position, View linearLayout, ImageView audioImage) {
		this.context = context;
		this.dataList = dataList;
		this.position = position;
		this.audioImage = audioImage;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		// 2: 图片, 1: 语音
		if (dataList.get(position).msgBodyType == 2
				|| dataList.get(position).msgBodyType == 1) {
			setOnClickListner(linearLayout);
		} else {
			this.linearLayout = linearLayout;
			linearLayout.setOnClickListener(null);
		}

	}

	public void setOnClickListner(View linearLayout) {
		this.linearLayout = linearLayout;
		linearLayout.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showResoures();
		}
	};

	/**
	 * 方法:根据不同的资源进行展示; 功能:
	 */
	public void showResoures() {
		if (dataList.get(position).msgBodyType == 2) {
			showPicture(dataList.get(position).pictureUri);
		} else if (dataList.get(position).msgBodyType == 1) {
			String sel_User_Id = MyApplication.getInstance().getCurrentUser()
					.getId()
					+ "";
			// The field "from" is a String, so the numeric user id is turned into text before
			// comparing; a match picks the right-side animation.
			if (sel_User_Id.equals((dataList.get(position)).from)) {
				audioImage.setBackgroundResource(R.anim.media_right);
			} else {
				audioImage.setBackgroundResource(R.anim.media_left);
			}
			// The cast holds only because the drawable just set from R.anim is an
			// AnimationDrawable.
			animationDrawable = (AnimationDrawable) audioImage.getBackground();
			animationDrawable.start();
			String topicUri = dataList.get(position).audioUri;
			// When audioUri holds "&&", only the part before the first "&&" is played; for
			// example, "x&&y" plays x.
			if (topicUri.contains("&&")) {
				playMusic(
						MessageUtils.getAudioLocalPath((topicUri.split("&&"))[0]),
						audioImage);
			} else {
				playMusic(MessageUtils.getAudioLocalPath(topicUri), audioImage);
			}

		}
	}

	/**
	 * 方法：显示图片 功能：
	 * 
	 * @param pictureUri
	 */
	private void showPicture(String pictureUri) {
		Intent openBigImage = new Intent(context, BigImageShow.class);
		openBigImage.putExtra("image", pictureUri);
		context.startActivity(openBigImage);

	}

	/**
	 * 方法：开始执行语音消息的播放 功能：
	 * 
	 * @param name
	 */
	private void playMusic(String name, final ImageView voice) {
		FileInputStream fis = null;
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// Stops playback still running from an earlier click before reset reloads the player.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// The file opened is the path returned by FileUtil.removeSuffix, not the name passed
			// in.
			String path=FileUtil.removeSuffix(name);
			File file = new File(path);
			fis = new FileInputStream(file);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.reset();
			// Passing the descriptor lets the finally block close the stream once this call has
			// returned.
			mediaPlayer.setDataSource(fis.getFD());
			// prepare is synchronous, so a missing or unreadable file throws here and control
			// jumps to the catch block.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							// Clears the field only when it still refers to this player, so a
							// different player held by the field is kept.
							if (mediaPlayer == mp) {
								mediaPlayer = null;
							}
							// Stops the animation started by the last showResoures call, then
							// turns the speakerphone back off.
							animationDrawable.stop();
							audioManager.setSpeakerphoneOn(false);
							long currentId = MyApplication.getInstance()
									.getCurrentUser().getId();
							String current_UserId = currentId + "";
							if (current_UserId
									.equals(dataList.get(position).from)) {
								voice.setBackgroundResource(R.drawable.voice_right_bg);
							} else {
								voice.setBackgroundResource(R.drawable.voice_left_bg);
							}

						}
					});

		} catch (Exception e) {
			// Any failure drops the player so that the next click creates a fresh one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			long currentId = MyApplication.getInstance().getCurrentUser()
					.getId();
			String current_UserId = currentId + "";
			if (current_UserId.equals(dataList.get(position).from)) {
				voice.setBackgroundResource(R.drawable.voice_right_bg);
			} else {
				voice.setBackgroundResource(R.drawable.voice_left_bg);
			}

			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
