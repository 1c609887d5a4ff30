/*
 * Shows the detail of one sent record: a title bar, sender fields, a list of voice clips and a
 * grid of pictures. showAudios splits a '|'-separated audio string and inflates one clickable row
 * for each clip, and each row starts a download of its file. showImages turns a '|'-separated
 * photo string into prefixed paths that feed both the grid and the full-screen viewer opened by
 * onItemClick. A single MediaPlayUtils plays one clip at a time. audioView remembers the row last
 * played, so stop, completion, pause and resume can put that row back to its idle look.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.SendNoticeImageAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * applied to be the activity of displaying the detail information of the sending record
 */
public class RecordDetail extends BaseUMActivity implements AdapterView.OnItemClickListener {

	protected CircleImageView headImage;
	protected TextView name;
	protected TextView time;
	protected TextView content;
	protected LinearLayout audioLayout;
	protected GridView images;
	protected MyTitler titler;

	protected ImageLoadUtil imageLoader;
	protected List<String> imagePaths = new ArrayList<>();
	protected MediaPlayUtils mediaPlayUtils;
	/**
	 * Row of the clip last started, and the only row that initAudioItemView resets; it stays null
	 * until the first click.
	 */
	protected View audioView;
	/**
	 * Separator inside one audio entry between the clip path and its duration text, e.g.
	 * "rec/a.amr&&12"; the duration is shown with two quotes appended.
	 */
	public static final String MOSAIC = "&&";

	@Override
	protected void onCreate() {
		MyApplication.context = this;
		imageLoader = new ImageLoadUtil(this, R.drawable.default_head,
				R.drawable.default_head);
		// The null check keeps one player and one home-key receiver registration per activity;
		// onDestroy undoes both.
		if (mediaPlayUtils == null) {
			mediaPlayUtils = new MediaPlayUtils(RecordDetail.this);
			mediaPlayUtils.registerHomeReceiver(this);
		}
	}

	protected void initView() {
		titler = (MyTitler) findViewById(R.id.title_send_notice_ecord_detail);
		titler.setTextViewText("详情");

		headImage = (CircleImageView) findViewById(R.id.send_notice_record_detail_head);
		name = (TextView) findViewById(R.id.send_notice_record_detail_name);
		time = (TextView) findViewById(R.id.send_notice_record_detail_time);
		content = (TextView) findViewById(R.id.send_notice_record_detail_content);
		audioLayout = (LinearLayout) findViewById(R.id.send_notice_record_detail_audio);
		images = (GridView) findViewById(R.id.send_notice_record_detail_images);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mediaPlayUtils != null) {
			// The callback ignores its code and value and always puts the last played row back to
			// idle.
			this.mediaPlayUtils.resumeMedia(
					RecordDetail.this, new RequestResultCallBack() {
						
						@Override
						public void onResult(int i, Object t) {
							initAudioItemView();
						}

			
					});
		}
	}

	@Override
	protected void onPause() {
		// Stopping here means a clip never keeps playing after the screen is left.
		if (this.mediaPlayUtils != null) {
			this.mediaPlayUtils.stopMedia();
			// reset the audio item view to its idle state
			initAudioItemView();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (this.mediaPlayUtils != null) {
			// Stops playback, unregisters the receiver from onCreate, then releases the player, so
			// nothing uses it after release.
			this.mediaPlayUtils.stopMedia();
			this.mediaPlayUtils.unRegisterHomeReceiver(this);
			this.mediaPlayUtils.release();
		}
		super.onDestroy();
	}

	protected void initAudioItemView() {
		// With no row played yet there is nothing to reset; the idle look is the white triangle,
		// the "open voice" text and a light green background, the same look stopMedia sets.
		if (audioView != null) {
			// change the audio icon
			iconChange(audioView, R.drawable.solid_white_triangle);
			// change the audio text
			((TextView) audioView.findViewById(R.id.audio_text))
					.setText(R.string.click_open_voice);

			changeAudioBackground(audioView, R.color.light_green);
		}
	}

	protected void showAudios(String audios) {
		audioLayout.setVisibility(View.VISIBLE);
		// split takes a regex, so the bar is escaped; "a.amr&&5|b.amr&&8" gives two rows, and a
		// string without a bar gives one row.
		if (audios.contains("|")) {
			String[] as = audios.split("\\|");
			for (String a : as) {
				showAudiosView(a);
			}
		} else {
			showAudiosView(audios);
		}
	}

	protected void iconChange(View v, int icon) {
		if (v != null) {
			ImageView left_arrow_ = (ImageView) v.findViewById(R.id.left_arrow);
			// change the audio icon
			left_arrow_.setImageResource(icon);
		}
	}

	protected void changeAudioBackground(View v, int colorResId) {
		// Colors both the row and its inner open area, so the whole clip row changes together.
		v.setBackgroundColor(getResources().getColor(colorResId));
		v.findViewById(R.id.audio_record_open).setBackgroundColor(
				getResources().getColor(colorResId));
	}

	public void stopMedia(View audioView) {
		if (this.mediaPlayUtils != null) {
			// The UI reset below runs even when no player exists, so the row shows idle after this
			// call.
			this.mediaPlayUtils.stopMedia();
		}
		// change the audio icon
		iconChange(audioView, R.drawable.solid_white_triangle);
		// change the audio text
		((TextView) audioView.findViewById(R.id.audio_text))
				.setText(R.string.click_open_voice);
		changeAudioBackground(audioView, R.color.light_green);
	}

	// here the param url has been the absolutePath
	protected void playAudio(final View audioView, String url) {
		try {
			// Stops any clip still playing, so only one plays at once.
			if (mediaPlayUtils.isPlaying()) {
				// 停止播放
				mediaPlayUtils.stopMedia();
			}
			// remove the suffix
			String urlWithoutSuffix = FileUtil.removeSuffix(url);

			// When a clip ends on its own, the last played row returns to idle; this listener is
			// set again on every play.
			mediaPlayUtils
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		
						@Override
						public void onCompletion(MediaPlayer mp) {
							initAudioItemView();
						}
					});
			mediaPlayUtils.setAudioView(audioView);
			// If playMedia throws, the catch below skips the icon, text and color changes, so the
			// row keeps its earlier look.
			mediaPlayUtils.playMedia(urlWithoutSuffix);
			// change the audio icon
			iconChange(audioView, R.drawable.music_player);
			// change the audio text
			((TextView) audioView.findViewById(R.id.audio_text))
					.setText(R.string.audioing);
			changeAudioBackground(audioView, R.color.plain_yellow);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showAudiosView(String audio) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.notice_audio_record_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp above and below each row, converted to pixels for this screen.
		layoutParams.topMargin = DipAndPx.dip2px(this, 10);
		layoutParams.bottomMargin = DipAndPx.dip2px(this, 10);
		// Rows here only play, so the clear control of the shared row layout is hidden.
		view.findViewById(R.id.audio_record_clear).setVisibility(View.GONE);
		// "rec/a.amr&&12" becomes the path "rec/a.amr" and the time label "12''"; without the
		// separator the label stays as the layout sets it.
		if (audio.contains(MOSAIC)) {
			String[] times = audio.split(MOSAIC);
			audio = times[0];
			((TextView) view.findViewById(R.id.audio_record_time)).setText(times[1]
					+ "''");
		}
		view.setLayoutParams(layoutParams);

		final LinearLayout openLayout = (LinearLayout) view
				.findViewById(R.id.audio_record_open);

		// The relative path is kept as the tag; the click handler reads it back and compares tags
		// to tell rows apart.
		view.setTag(audio);
		openLayout.setTag(audio);
		openLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// here get the relative path to get the path
				final String absolutePath = MessageUtils.getAudioLocalPath((String) view.getTag());
				if (audioView == null) {
					audioView = view;
				}
				// If a clip is playing, it is stopped first, and a different row then starts,
				// while clicking the playing row only stops it. For example, with row A playing, a
				// click on B stops A, finds the paths differ and plays B; a click on A while it
				// plays stops A and starts nothing.
				if (mediaPlayUtils != null && mediaPlayUtils.isPlaying()) {
					stopMedia(audioView);
					String p = MessageUtils.getAudioLocalPath((String)audioView.getTag());
					if (!TextUtils.isEmpty(p) && !p.equals(absolutePath)) {
						audioView = view;
						playAudio(view, absolutePath);
					}
				}else{
					audioView = view;
					playAudio(view, absolutePath);
				}
			}
		});
		audioLayout.addView(view);
		// download the audio file
		DownLoadFile downLoadFile = new DownLoadFile();
		// Starts fetching the clip named by the absolute form of its path while the row is already
		// shown; the callback ignores the outcome, so the row looks the same whether or not the
		// fetch succeeds.
		downLoadFile.downLoadAudioFile(MessageUtils.getAbsolutePath(audio), new DownLoadFile.MediaCallback() {

			@Override
			public void updateVoiceState(boolean isSaveSuccess,View view2) {
			}
		},null);
	}

	protected void showImages(String photos) {
		images.setVisibility(View.VISIBLE);
		// Each photo without the picture prefix gets it, and the paths are appended to imagePaths,
		// which the viewer also reads.
		if (photos.contains("|")) {
			String[] phos = photos.split("\\|");
			for (String p : phos) {
				if (!p.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)) {
					p = UrlConst.SEND_NOTICE_PICTURE_PRE + p;
				}
				imagePaths.add(p);
			}
		} else {
			String p = photos;
			if (!p.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)) {
				p = UrlConst.SEND_NOTICE_PICTURE_PRE + p;
			}
			imagePaths.add(p);
		}
		SendNoticeImageAdapter imageAdapter = new SendNoticeImageAdapter(this,
				imagePaths);
		images.setAdapter(imageAdapter);
		images.setOnItemClickListener(this);
		// Rounds up to whole rows of three: 7 photos give 7/3 = 2, and 2*3 = 6 < 7, so 3 rows; 1
		// photo gives 0, raised to 1.
		int row = imagePaths.size() / 3;
		if (row * 3 < imagePaths.size()) {
			row += 1;
		}
		int itemWidth = ViewTool.reckonItemWidth(this, 10, 3, images.getPaddingLeft(), images.getPaddingRight());
		imageAdapter.setItemWidth(itemWidth);
		// The height is every row plus 10 dp gaps between rows plus vertical padding, e.g. 3 rows
		// of width w give 3w + 2 gaps + padding, so the grid is sized to hold all rows.
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
				MyApplication.getInstance().getWidth(),
				((itemWidth * row) + (DipAndPx.dip2px(this, 10) * (row - 1))
						+ images.getPaddingTop() + images.getPaddingBottom()));
		images.setLayoutParams(vp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Wraps every path, not just the clicked one, so the viewer can page through all pictures;
		// the row id cast to int is passed as the start index.
		List<ImageInfo> lstImageInfo = new ArrayList<ImageInfo>();
		for (String url : imagePaths) {
			ImageInfo imageInfo = new ImageInfo(url);
			lstImageInfo.add(imageInfo);
		}
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("images", (Serializable) lstImageInfo);
		intent.putExtra("position", (int) id);
		startActivity(intent);

	}
}
