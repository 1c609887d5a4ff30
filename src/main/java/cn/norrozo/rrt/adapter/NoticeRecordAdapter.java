/*
 * Renders notice records as list rows. Each row shows the publisher's avatar, name, publish time
 * and content, a grid of attached images, a column of voice clips, and a chat button on notices
 * published by other users. getViews binds a recycled ViewHolder and passes it to showData, which
 * calls showImages and showAudios with the first entry of Pic and of Audio. All rows share one
 * MediaPlayUtils and the nowClickView field, so a click on a clip stops and resets the previously
 * clicked clip before the new one plays. Image taps return through onItemClick, which opens
 * ImageShowActivity.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.widget.CircleImageView;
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

public class NoticeRecordAdapter extends BaseAdapter<ReceiveNoticeRecordModel> implements
		AdapterView.OnItemClickListener{
	private ImageLoadUtil imageLoad;
	/**
	 * Separator between a clip's path and its length in seconds, for example "a.amr&&12" shows the
	 * label 12'' and keeps "a.amr" as the path; String.split treats it as a regex, but "&&" has no
	 * special meaning there.
	 */
	public final static String MOSAIC = "&&";
	private MediaPlayUtils mediaPlayUtils;
	/**
	 * Holds the clip row clicked most recently across all list rows, so clicking a different clip
	 * can stop and restyle it.
	 */
	private View nowClickView;
	/**
	 * The image loader and the player are supplied by the caller, so several adapters or screens
	 * can share one player.
	 */
	public NoticeRecordAdapter(Context context, List<ReceiveNoticeRecordModel> list,ImageLoadUtil imageLoad,MediaPlayUtils mediaPlayUtils) {
		super(context, list);
		this.imageLoad = imageLoad;
		this.mediaPlayUtils = mediaPlayUtils;
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notice_record_detail, null);
			vHolder.headImage = (CircleImageView) convertView
					.findViewById(R.id.send_notice_record_detail_head);
			vHolder.name = (TextView) convertView
					.findViewById(R.id.send_notice_record_detail_name);
			vHolder.time = (TextView) convertView
					.findViewById(R.id.send_notice_record_detail_time);
			vHolder.content = (TextView) convertView
					.findViewById(R.id.send_notice_record_detail_content);
			vHolder.audioLayout = (LinearLayout) convertView.findViewById(R.id.send_notice_record_detail_audio);
			vHolder.images = (GridView) convertView
					.findViewById(R.id.send_notice_record_detail_images);
			vHolder.counselorsTeacher = (TextView) convertView.findViewById(R.id.counselors_teacher);
			vHolder.counselorsTeacher.setVisibility(View.VISIBLE);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final ReceiveNoticeRecordModel finalModel = list.get(position);
		// Both ids are compared as text, so this holds even when the two ids have different
		// numeric types; the chat button is hidden on the current user's own notices.
		if(("" + MyApplication.getInstance().getCurrentUser().getId()).equals(""+finalModel.PubUser.UserId)){
			vHolder.counselorsTeacher.setVisibility(View.GONE);
		}else{
			vHolder.counselorsTeacher.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, because a recycled row may have belonged to
			// another publisher.
			vHolder.counselorsTeacher.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatIntentModel model = new ChatIntentModel();
					model.id = finalModel.PubUser.UserId+"";
					model.name = finalModel.PubUser.UserName;
					model.messageType = 0;
					// Uses the same avatar URL pattern as showData, so the chat screen shows the
					// picture already loaded in the row.
					model.PictureUrl = UrlConst.Prefix_Head + finalModel.PubUser.UserId+".jpg";
					Intent intent = new Intent(context,ChatMain.class);
					intent.putExtra("model",model);
					context.startActivity(intent);
				}
			});
		}
		showData(vHolder,finalModel);
		return convertView;
	}

	/**
	 * Each grid cell must carry its full list of image paths under R.id.first_tag; the list is
	 * wrapped into ImageInfo objects and sent with the id as the start index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		List<String> imagePaths = (List<String>) view
				.getTag(R.id.first_tag);
		ImageInfo imageInfo;
		for (String string : imagePaths) {
			imageInfo = new ImageInfo(string);
			list.add(imageInfo);
		}
		Intent intent = new Intent(context, ImageShowActivity.class);
		intent.putExtra("images", (Serializable) list);
		intent.putExtra("position", (int)id);
		context.startActivity(intent);
	}
	
	public View getNowClickView() {
		return nowClickView;
	}

	/**
	 * Caches one row's views, and also the image grid adapter and the clip view last used in this
	 * row, so recycled rows reuse them.
	 */
	private class ViewHolder {
		public CircleImageView headImage;
		public TextView name;
		public TextView time;
		public TextView content;
		public LinearLayout audioLayout;
		public GridView images;
		public TextView counselorsTeacher;
		public View audioView;
		public SendNoticeImageAdapter adapter;
	}

	private void showData(ViewHolder viewHolder, ReceiveNoticeRecordModel model) {
		imageLoad.display(viewHolder.headImage, UrlConst.Prefix_Head + model.PubUser.UserId + ".jpg");
		viewHolder.name.setText(model.PubUser.UserName);
		viewHolder.time.setText("发布日期："+model.getTime());
		viewHolder.content.setText(model.getContent());
		// Only the first element of Pic and of Audio is shown; that single string can still hold
		// several paths joined by "|".
		if(!model.isEmpty(model.Pic)){
			showImages(viewHolder, model.Pic.get(0));
			viewHolder.images.setVisibility(View.VISIBLE);
		} else {
			viewHolder.images.setVisibility(View.GONE);
		}
		if(!model.isEmpty(model.Audio)){
			showAudios(viewHolder, model.Audio.get(0));
			viewHolder.audioLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.audioLayout.setVisibility(View.GONE);
		}
		
		
		
	}
	protected void showAudios(ViewHolder viewHolder, String uri) {
		viewHolder.audioLayout.setVisibility(View.VISIBLE);
		// Recycled rows still hold the clip views of their previous notice, so these are cleared
		// before new ones are added.
		viewHolder.audioLayout.removeAllViews();
		if(uri.contains("|")){ // 如果语音地址包含 | 就表示为多条语音
			// The pipe must be escaped because split takes a regex, in which a bare "|" means
			// alternation.
			String[] strs = uri.split("\\|");
			for(String str : strs){
				showAudiosView(str, viewHolder);
			}
		}else{ // 单条语音
			showAudiosView(uri, viewHolder);
		}
	}

	protected void showAudiosView(String str, final ViewHolder viewHolder) {
		final View view = LayoutInflater.from(context).inflate(R.layout.notice_audio_record_item, null);
		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 上下保持一定间距
		bodyParams.topMargin = DipAndPx.dip2px(context, 10);
		bodyParams.bottomMargin = DipAndPx.dip2px(context, 10);
		// The clear control is hidden, so clips in a received notice can only be played.
		view.findViewById(R.id.audio_record_clear).setVisibility(View.GONE);
		if(str.contains(MOSAIC)){
			String[] path = str.split(MOSAIC);
			str = path[0];
			((TextView) view.findViewById(R.id.audio_record_time)).setText(path[1] + "''");
		}
		view.setLayoutParams(bodyParams);
		final LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.audio_record_open);
		// The path stored in the tag is what the click handler and stopMedia later read, so it
		// must be set after the length suffix is cut off.
		view.setTag(str);
		layout.setTag(str);
		layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path =  view.getTag() + "";
					String url = MessageUtils.getAudioLocalPath(path);
					// On the first click the clicked view is only recorded; on a click on another
					// clip, the old clip is stopped and restored to the idle style first.
					if(nowClickView==null){
						nowClickView = view;
					}else if(!nowClickView.equals(view)){
						stopMedia(nowClickView);
						initAudioItemView(nowClickView);
						nowClickView = view;
					}
					if( viewHolder.audioView==null || !viewHolder.audioView.equals(view)){
						viewHolder.audioView = view;
					}
					// While anything plays, playback is stopped first; the clicked clip then
					// starts only if its local path differs from the one held in audioView.
					if(mediaPlayUtils != null && mediaPlayUtils.isPlaying()){
						stopMedia(viewHolder.audioView);
						String audioingUrl = MessageUtils.
								getAudioLocalPath((String) viewHolder.audioView.getTag());
						//停止当前的语音
						if(!TextUtils.isEmpty(audioingUrl) && !audioingUrl.equals(url)){
							//播放点击的语音
							viewHolder.audioView = view;
							playAudio(view, url);
						}
					}else{
						//播放点击的语音
						viewHolder.audioView = view;
						playAudio(view, url);
					}
				}
		});
		// The clip appears in the row before its download finishes.
		viewHolder.audioLayout.addView(view);
		// Starts downloading the clip when the row is bound, so that it exists at the local path
		// used for playback; the callback ignores the result.
		new DownLoadFile().downLoadAudioFile(MessageUtils.getAbsolutePath(str),new DownLoadFile.MediaCallback() {
			@Override
			public void updateVoiceState(boolean isSaveSuccess, View v) {
			}
		},null);
	}

	protected void showImages(ViewHolder viewHolder, String imagePath) {
		List<String> imagePaths = new ArrayList<String>();
		// Entries without the notice picture prefix get it added, so server paths and full URLs
		// can be mixed, for example "x.jpg|PRE/y.jpg" both become "PRE/...".
		if(imagePath.contains("|")){ // 如果图片地址包含 | 就表示为多张图片
			String[] paths = imagePath.split("\\|");
			for(String path:paths){ // 图片地址加上前缀
				if(!path.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)){
					path = UrlConst.SEND_NOTICE_PICTURE_PRE + path;
				}
				imagePaths.add(path);
			}
		}else{ // 单张图片
			imagePaths.add(!imagePath.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)?
					UrlConst.SEND_NOTICE_PICTURE_PRE + imagePath:imagePath);
		}
		// The grid adapter is created once per row and then only refilled, so recycled rows keep
		// the same adapter.
		if(viewHolder.adapter==null){
			viewHolder.adapter = new SendNoticeImageAdapter(context, imagePaths);
			viewHolder.images.setAdapter(viewHolder.adapter);
		}else{
			viewHolder.adapter.setList(imagePaths);
			viewHolder.adapter.notifyDataSetChanged();
		}
		viewHolder.images.setOnItemClickListener(this);
		// Number of grid rows at four images per row, rounded up; for example 5 images give 5/4 =
		// 1, then 1*4 < 5 makes it 2.
		int size = imagePaths.size()/4;
		if(size*4<imagePaths.size()){
			size += 1;
		}
		// The cell width is computed for four columns; the same width is given to the adapter and
		// used for the grid height below.
		int width = ViewTool.reckonItemWidth(context, 10, 4,
				viewHolder.images.getPaddingLeft()*2,viewHolder.images.getPaddingRight()*2);
		viewHolder.adapter.setItemWidth(width);
		// The grid height is fixed to fit every row, for example 2 rows give 2 cells high plus one
		// 10 dp gap plus vertical padding, so the grid does not scroll inside the list.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.
				LayoutParams(MyApplication.getInstance().getWidth(),
				width *size+(size-1)*DipAndPx.dip2px(context,10)+
				viewHolder.images.getPaddingTop()+
				viewHolder.images.getPaddingBottom());
		viewHolder.images.setLayoutParams(layoutParams);
		viewHolder.images.setVisibility(View.VISIBLE);

	}

	// 播放语音
	protected void playAudio(final View view, String path) {
		try {
			// Any earlier clip is stopped before the new one is loaded, so only one plays at a
			// time.
			if(mediaPlayUtils.isPlaying()){
				mediaPlayUtils.stopMedia();
			}
			path = FileUtil.removeSuffix(path);
			// When playback ends by itself, the same view returns to the idle style.
			mediaPlayUtils.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					initAudioItemView(view);
				}
			});
			mediaPlayUtils.setAudioView(view);
			mediaPlayUtils.playMedia(path);

			// 将图标替换为播放图标
			iconChange(view,R.drawable.music_player);
			((TextView) view.findViewById(R.id.audio_text))
					.setText(R.string.audioing);

			// 修改背景颜色
			changeAudioBackground(view,R.color.plain_yellow);
		} catch (Exception e) {
			// Errors are only printed; any styling applied before the failure stays in place.
			e.printStackTrace();
		}

	}

	/**
	 * Stops the shared player and sets the playing view back to the idle icon, label and green
	 * background; unlike initAudioItemView, v must not be null.
	 */
	public void stopMedia(View v) {
		if (mediaPlayUtils != null) {
			mediaPlayUtils.stopMedia();
		}
		iconChange(v,R.drawable.solid_white_triangle);
		((TextView) v.findViewById(R.id.audio_text)).setText(R.string.click_open_voice);
		changeAudioBackground(v,R.color.light_green);
	}

	protected void iconChange(final View view, int resId) {
		if (view != null) {
			ImageView leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
			leftArrow.setImageResource(resId);
		}
	}

	/**
	 * Both the clip row and its inner clickable layout get the color, so the whole clip looks
	 * active or idle.
	 */
	protected void changeAudioBackground(View view, int colorId) {
		view.setBackgroundColor(context.getResources().getColor(colorId));
		view.findViewById(R.id.audio_record_open).setBackgroundColor(context.getResources()
				.getColor(colorId));
	}
	/**
	 * 根据View，把它的语音播放主题颜色和图标恢复到初始时的样子。
	 */
	public void initAudioItemView(View v){
		// Only the styling is restored; the player is not stopped, which is why the completion
		// listener and the click handler can call this after playback has ended or been stopped.
		if(v!=null){
			iconChange(v, R.drawable.solid_white_triangle);
			((TextView)v.findViewById(R.id.audio_text)).setText(R.string.click_open_voice);
			changeAudioBackground(v, R.color.light_green);
		}
	}
}
