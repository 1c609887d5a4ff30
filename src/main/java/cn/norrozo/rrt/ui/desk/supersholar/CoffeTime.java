/*
 * Runs a timed word-listening session: it loads a list of word audio files, and on play it fades
 * each word's text in, waits the user's delay, plays the word's audio, then moves to the next word
 * and starts again from the first after the last. If no local words exist, it asks the server for
 * a list and downloads each audio file, adding each file name as its download finishes. A
 * one-second clock shows how long the user has listened. Floating clouds and a background that
 * fades in and out every five seconds run the whole time. The back button, the back and home keys,
 * and onDestroy all stop and release the player.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ListenWriteModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.interfaces.OnReadCompletionListener;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
* 包 路 径： cn.norrozo.rrt.ui.desk.supersholar.CoffeTime.java
* 功能描述： 喝茶
*/
@SuppressLint("HandlerLeak")
public class CoffeTime extends BaseUMActivity {

	//朗读的时间
	private int seconds = 0;
	//文字显示
	private TextView word;
	//开始播放
	private ImageView play;
	//计时器
	private TextView clock;
	//开关线程的handler
	private Handler handler = new Handler() {

		// Message 1 comes from the playback-completion listener on another thread. The handler was
		// created on the UI thread when the activity was built, so play() runs here on the UI
		// thread, which it needs to start view animations.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				play();
			}
		};
	};
	
	/**
	 * Chooses which branch onClick takes. It is true from pressing play until pause, back or home.
	 */
	private boolean isPlay = false;
	//单词
	private List<String> list = new ArrayList<String>();
	//单词下标号
	private int number = 0;
	
	//大小
	private int size = 20;
	/**
	 * Holds the user's UserId as a string and is formatted into the word-list URL. It stays null
	 * when there is no user model.
	 */
	private String userId;
	//音频路径
	private String voice;
	//音频是男声还是女声
	private int soundType;
	//延迟时间
	private int delayTime;
	//云朵
	private ImageView cloudOne, cloudTwo, cloudThree, cloudFour;
	//背景图
	private ImageView backgroudAbove;
	//播放工具
	private MediaPlayUtils mediaPlayUtils;
	
	/**
	 * Replaced on every fade cycle, so onDestroy cancels the cycle that is running.
	 */
	private AlphaAnimation animationNight;
	private AlphaAnimation animationDay;
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.coffe_time);
		// Settings are read once. With no user model, delayTime and soundType keep 0, so there is
		// no delay before audio and neither voice branch matches.
		SuperSholarUserModel userModell = MyApplication.getInstance().getSuperSholarUser();
		if (userModell != null) {
			delayTime = userModell.DelaySpell;
			soundType = userModell.SoundType;
			userId = userModell.UserId + "";
		}
		initView();
		initData();
		// Starts the background cycle at fully visible fading to invisible; each end reverses the
		// direction.
		startBackgroudAnimation(1, 0);
		startAnimation();
	}
	
	/**
	 * 描述:云朵漂浮
	 */
	private void startAnimation() {
		// Offsets are in multiples of the cloud's own width. For example, cloudOne slides from 8
		// widths left to 2 widths right over 20 seconds, then jumps back.
		cloudOne.startAnimation(getCloudAnimation(20000, -8, 2));
		cloudTwo.startAnimation(getCloudAnimation(25000, -5, 5));
		cloudThree.startAnimation(getCloudAnimation(18000, -2, 5));
		cloudFour.startAnimation(getCloudAnimation(12000, -3, 2));
	}

	/**
	 * 功能描述  获取单词数据 
	 *
	 */
	private void initData() {
		// Reloading always restarts from the first word.
		number = 0;
		list = FileUtil.getAllWord();
		//播放初始化
		if (mediaPlayUtils == null) {
			mediaPlayUtils = new MediaPlayUtils(CoffeTime.this);
		}
		//获取数据下载下来,没有就联网下载
		if (list == null || list.size() <= 0) {
			// Asks the server only when no word files are stored locally.
			HttpRequest request = new HttpRequest(this);
			// Formats userId and size (20) into the word-list URL.
			request.get(String.format(UrlConst.GET_Words, userId, size + ""), ListenWriteModel.ListenWriteModelResult.class,
					new RequestResultCallBack() {

						@Override
						public void onResult(int code, Object object) {
							if (object != null) {
								ListenWriteModel.ListenWriteModelResult result = (ListenWriteModel.ListenWriteModelResult) object;
								if (result.status == 200) {
									if (result.list != null) {
										// Each download finishes on its own. The list grows by one
										// entry per successful download, so the play button does
										// nothing until at least one has finished.
										for (final ListenWriteModel model : result.list) {
											downloadVedio(model);
										}
									}
								}
							}
						}
					});
		}
	}

	/**
	 * 功能描述  下载音频 
	 *
	 * @param model
	 */
	private void downloadVedio(final ListenWriteModel model) {
		// The voice field is shared by every call in the download loop, so each call overwrites
		// it.
		if (soundType == SuperSholarUserModel.SOUND_MAN) {
			voice = model.ManSound;
		} else if (soundType == SuperSholarUserModel.SOUND_WOMAN) {
			voice = model.WomanSound;
		}
		DownLoadFile.downSupersholarLoadAudioFile(MessageUtils.getAbsolutePath(voice), new DownLoadFile.MediaCallback() {

			@Override
			public void updateVoiceState(boolean isSucess, View view) {
				// Recomputes the URL from this model instead of reading voice, because later loop
				// iterations may have overwritten voice before this callback runs.
				String path = "";
				if (soundType == SuperSholarUserModel.SOUND_MAN) {
					path = model.ManSound;
				} else if (soundType == SuperSholarUserModel.SOUND_WOMAN) {
					path = model.WomanSound;
				}
				//保存数据
				if (isSucess) {
					// Only successful downloads enter the list, keyed by the file name taken from
					// the URL.
					list.add(FileUtil.getSupersholarFileNameFronUrl(path));
				}
			}
		}, null);
	}
	
	/**
	 * 功能描述  从音频url中取出单词文本(文件名去掉扩展名)
	 * @param url
	 * @return
	 */
	private String getText(String url){
		// Keeps the last path segment and drops its last four characters. For example,
		// "a/b/apple.mp3" gives "apple". Names shorter than four characters would throw.
		String[] texts = url.split("/");
		String text = texts[texts.length - 1];
		text = text.substring(0, text.length()-4);
		return text;
	}

	/**
	 * 描述:播放方法
	 */
	private void play() {
		// After the last word finishes, number equals list.size() and wraps back to 0, so playback
		// loops.
		if(number >= list.size()){
			number = 0;
		}
		// The fade-out's end listener sets the text for the current number and then fades it back
		// in.
		setAnimationDismiss();
		// Captures the current player. Pausing or leaving releases it and sets the field to null,
		// which the check below uses to drop a playback still waiting out its delay.
		final MediaPlayUtils player = mediaPlayUtils;
		new Thread() {
			@Override
			public void run() {
				//延迟播放
				try {
					// Waits delayTime seconds on this background thread so the UI is not blocked.
					// For example, DelaySpell 3 gives 3000 ms.
					sleep(delayTime * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//开始播放音频
				if (player != null && mediaPlayUtils == player) {
					// Plays only if the captured player is still the active one, so a paused
					// session doesn't resume on its own.
					player.playMedia(list.get(number), new OnReadCompletionListener() {
						
						@Override
						public void onReadCompletion() {
							// Advances to the next word and posts message 1, which calls play()
							// again and continues the loop.
							number ++;
							handler.sendEmptyMessage(1);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * 功能描述 动画消失 
	 *
	 */
	private void setAnimationDismiss() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(alphaAnimation);
		// The set's duration of 500 ms applies to the alpha child as well.
		set.setDuration(500);
		word.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Changes the text only while it is faded out, so the swap is not visible.
				word.setText(getText(list.get(number)));
				setAnimationShow();
			}
		});
	}
	
	/**
	 * 功能描述 动画显示 
	 *
	 */
	private void setAnimationShow() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(alphaAnimation);
		set.setDuration(500);
		word.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}
	
	private TranslateAnimation getCloudAnimation(int time, float statr, float end){
		// The Y deltas are zero, so clouds move only horizontally.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, statr, Animation.RELATIVE_TO_SELF, end,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(time);
		animation.setFillAfter(false);
		// An infinite RESTART makes each cloud jump back to its start and drift again.
		animation.setRepeatCount(TranslateAnimation.INFINITE);
		animation.setRepeatMode(TranslateAnimation.RESTART);
		return animation;
	}

	/**
	 * 功能描述  控件初始化
	 *
	 */
	private void initView() {
		play = (ImageView) findViewById(R.id.coffe_play);
		clock = (TextView) findViewById(R.id.coffe_clock);
		word = (TextView) findViewById(R.id.coffe_word);
		cloudOne = (ImageView) findViewById(R.id.coffe_one);
		cloudTwo = (ImageView) findViewById(R.id.coffe_two);
		cloudThree = (ImageView) findViewById(R.id.coffe_three);
		cloudFour = (ImageView) findViewById(R.id.coffe_four);
		backgroudAbove = (ImageView) findViewById(R.id.coffe_background_two);
		// Both clicks go to onClick below.
		findViewById(R.id.coffe_back).setOnClickListener(this);
		findViewById(R.id.coffe_play).setOnClickListener(this);
	}
	
	
	/**
	 * Fades the upper background between the two alphas over 5 s. Each end calls this method again
	 * with the alphas swapped, so the fade repeats until it is cancelled.
	 */
	public void startBackgroudAnimation(final int startAlpha, final int endAlpha) {
		animationNight = new AlphaAnimation(startAlpha, endAlpha);
		animationNight.setDuration(5000);
		animationNight.setFillAfter(true);
		backgroudAbove.setAnimation(animationNight);
		animationNight.start();
		animationNight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The ending fade started at 0 and is now at 1, so the next one fades back down,
				// and the reverse.
				if(startAlpha == 0){
					startBackgroudAnimation(1, 0);
				} else {
					startBackgroudAnimation(0, 1);
				}	
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Stops the clock and releases the player before finishing, so no audio or tick outlives
		// the screen.
		if (id == R.id.coffe_back) {
			play.setImageResource(R.drawable.supersholar_read);
			isPlay = false;
			handler.removeCallbacks(clockThread);
			if (mediaPlayUtils != null) {
				mediaPlayUtils.stopMedia();
				mediaPlayUtils.release();
				mediaPlayUtils = null;
			}
			finish();
		} else if (id == R.id.coffe_play) {
			// Play and pause do nothing until at least one word is available.
			if (list != null && list.size() > 0) {
				if (isPlay) {
					handler.removeCallbacks(clockThread);
					play.setImageResource(R.drawable.supersholar_read);
					isPlay = false;
					if (mediaPlayUtils != null) {
						mediaPlayUtils.stopMedia();
						// The player is freed on pause and rebuilt on resume.
						mediaPlayUtils.release();
						mediaPlayUtils = null;
					}
				} else {
					isPlay = true;
					// Shows the current word at once, before the first fade cycle.
					word.setText(getText(list.get(number)));
					play.setImageResource(R.drawable.supersholar_stop);
					// The first run ticks immediately, so the display shows one second as soon as
					// play is pressed.
					handler.post(clockThread);
					if (mediaPlayUtils == null) {
						mediaPlayUtils = new MediaPlayUtils(CoffeTime.this);
					}
					// A new player may have been created above, because pausing sets the field to
					// null.
					play();
				}
			}
		}
	}

	//计时器
	public Runnable clockThread = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself before updating, so it keeps ticking every second until
			// removeCallbacks.
			handler.postDelayed(clockThread, 1000);
			// seconds is never reset, so the total keeps growing across pause and resume. For
			// example, 65 gives formatToTime(65000).
			seconds ++;
			clock.setText(DateUtil.formatToTime(seconds * 1000));
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops the self-posting clock; otherwise it would keep rescheduling after destroy.
		handler.removeCallbacks(clockThread);
		if (mediaPlayUtils != null) {
			mediaPlayUtils.stopMedia();
			mediaPlayUtils.release();
		}
		mediaPlayUtils = null;
		if(animationDay != null){
			animationDay.cancel();
		}
		if(animationNight != null){
			animationNight.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops everything the same way as the back button, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			play.setImageResource(R.drawable.supersholar_stop);
			isPlay = false;
			handler.removeCallbacks(clockThread);
			if (mediaPlayUtils != null) {
				mediaPlayUtils.stopMedia();
				mediaPlayUtils.release();
				mediaPlayUtils = null;
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Stops playback and the clock without finishing the activity.
			play.setImageResource(R.drawable.supersholar_stop);
			isPlay = false;
			handler.removeCallbacks(clockThread);
			if (mediaPlayUtils != null) {
				mediaPlayUtils.stopMedia();
				mediaPlayUtils.release();
				mediaPlayUtils = null;
			}
		}
		// Returning false leaves the key unconsumed, so the system's default handling still runs.
		return false;
	}
	
}
