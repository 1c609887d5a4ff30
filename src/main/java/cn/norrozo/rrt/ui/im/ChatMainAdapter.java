/*
 * Renders each chat message as a list row whose layout holds both a left and a right bubble,
 * showing only one: the right when the message's sender id equals the logged-in user's id, the
 * left otherwise. For each row it decides whether to show a time header by comparing against the
 * previous message, chooses a head image, and fills text, picture or voice content according to
 * msgBodyType. Voice rows start a loading animation and download the audio file, and the download
 * callback swaps the animation for a final background. Binding a group row with an empty groupId
 * also calls RecentContactsHelper.updateGroupId with the hosting ChatMain's model, so the context
 * must be a ChatMain.
 */
package cn.norrozo.rrt.ui.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.MediaPlayListener;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 聊天界面消息列表适配器
 * 
 */
public class ChatMainAdapter extends BaseAdapter<Message> {

	/**
	 * Shared by showLeftAudio and showRightAudio and overwritten each time a voice row with a
	 * non-empty path is bound, so it only ever refers to the most recently started animation.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * The chat partner; for non-group left rows its PictureUrl is the head image, and the
	 * constructor may write that field on the object passed in by the caller.
	 */
	private ChatIntentModel model;
	/**
	 * Read once at construction: its id decides which side a message goes on, and its userface is
	 * the head image on every right row.
	 */
	private UserModel currentModel;
	private ImageLoadUtil imageLoader;

	public ChatMainAdapter(Context context, List<Message> list,
			ChatIntentModel model) {
		super(context, list);
		this.model = model;
		if(TextUtils.isEmptyString(this.model.PictureUrl)){// 没有头像地址时按id拼接
			// For example, an id of 42 gives Prefix_Head followed by "42.jpg".
			this.model.PictureUrl = UrlConst.Prefix_Head+this.model.id+".jpg";
		}
		imageLoader = new ImageLoadUtil(context, 0, R.drawable.default_head);
		currentModel=MyApplication.getInstance().getCurrentUser();
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		// Views are looked up only when a new row is inflated and cached in the tag; recycled rows
		// keep whatever visibility and text the last binding left, so the show methods must set
		// every view they depend on.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_chat_main, null);
			vHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.item_chat_main_left);
			vHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_chat_main_right);
			
			vHolder.leftSendTime = (TextView) convertView
					.findViewById(R.id.txt_mc_xztdh_time_left);
			vHolder.leftUserHeadImg = (ImageView) convertView
					.findViewById(R.id.img_mc_xztdh_userface_left);
			vHolder.leftContent = (TextView) convertView
					.findViewById(R.id.txt_mc_xztdh_content_left);
			vHolder.leftPicture = (ImageView) convertView
					.findViewById(R.id.chat_picture_left);
			vHolder.leftVoice = (ImageView) convertView
					.findViewById(R.id.chat_audio_left);
			vHolder.leftContentLayout=(LinearLayout) convertView.findViewById(R.id.chat_content_ll_left);
			vHolder.leftAudioLayout=(LinearLayout) convertView.findViewById(R.id.chat_audio_layout_left);
			vHolder.leftAudioTime=(TextView) convertView.findViewById(R.id.chat_audio_time_left);
			  
			vHolder.rightSendTime = (TextView) convertView
					.findViewById(R.id.txt_mc_xztdh_time_right);
			vHolder.rightUserHeadImage = (ImageView) convertView
					.findViewById(R.id.img_mc_xztdh_userface_right);
			vHolder.rightContent = (TextView) convertView
					.findViewById(R.id.txt_mc_xztdh_content_right);
			vHolder.rightPicture = (ImageView) convertView
					.findViewById(R.id.chat_picture_right);
			vHolder.rightVoice = (ImageView) convertView
					.findViewById(R.id.chat_audio_right);
			vHolder.rightAudioLayout=(LinearLayout) convertView.findViewById(R.id.chat_audio_layout_right);
			vHolder.rightAudioTime=(TextView) convertView.findViewById(R.id.chat_audio_time_right);	
			vHolder.rightContetnLayout=(LinearLayout) convertView.findViewById(R.id.chat_content_ll_right);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// 发送者为当前登录用户
		if (list.get(position).from.equals(""+currentModel.getId())) { // 右
			showRightView(position, list, vHolder);

		} else { // 左
			showLeftView(position, list, vHolder);
		}
		
		//当为群聊,并且list的进度里groupSessionId为空,进行会话创建
		if(list.get(position).type == 1&& TextUtils.isEmptyString(list.get(position).groupId)){
			RecentContactsHelper.getInstance().updateGroupId(list.get(position).guid, 
					((ChatMain)context).model.id,
					((ChatMain)context).model.name, 
					((ChatMain)context).model.groupType);
			
		}
		
		return convertView;
	}
/**
 * 显示左侧内容
 * @param position
 * @param list
 * @param vHolder
 */
	private void showLeftView(final int position, List<Message> list,
			final ViewHolder vHolder) {
		// Both layouts are set explicitly because a recycled row may have shown the other side.
		vHolder.leftLayout.setVisibility(View.VISIBLE);
		vHolder.rightLayout.setVisibility(View.GONE);
		// The first row has no predecessor, so its header depends only on whether its own sendtime
		// is empty.
		if (position == 0) {
			if(TextUtils.isEmptyString(list.get(position).sendtime)){
				vHolder.leftSendTime.setVisibility(View.GONE);
			}else{
				vHolder.leftSendTime.setVisibility(View.VISIBLE);
				vHolder.leftSendTime.setText(TextUtils.getDateTimeText(list.get(position).sendtime));
			}
		} else {
			// The two-argument form compares the previous and current send times; an empty result
			// hides the header, so headers appear only where this helper returns text.
			String time = TextUtils.getDateTimeText(
					list.get(position-1).sendtime,
					list.get(position).sendtime);
			if(TextUtils.isEmptyString(time)){
				vHolder.leftSendTime.setVisibility(View.GONE);
			}else{
				vHolder.leftSendTime.setVisibility(View.VISIBLE);
				vHolder.leftSendTime.setText(time);
			}
		}
		//显示头像
		if(list.get(position).msgType == 1){//群聊

			imageLoader.display(vHolder.leftUserHeadImg, UrlConst.Prefix_Head+list.get(position).from+".jpg");
		}else{
			imageLoader.display(vHolder.leftUserHeadImg,
					model.PictureUrl);

		}
		
		// Values handled are 0 text, 2 picture and 1 voice; any other value leaves the views as
		// the previous binding set them.
		int type = list.get(position).msgBodyType;
		if (type == 0) {
			vHolder.leftContent.setVisibility(View.VISIBLE);
			vHolder.leftPicture.setVisibility(View.GONE);
			vHolder.leftAudioLayout.setVisibility(View.GONE);
			if(list.get(position).msgType == 1){//群聊
				// Group text is prefixed with the sender's name and " : " before conversion to a
				// spannable.
				vHolder.leftContent.setText(MessageUtils
						.convertNormalStringToSpannableString(
								context, list.get(position).sender+" : "+list.get(position).content, true));
				
			}else{
				vHolder.leftContent.setText(MessageUtils
						.convertNormalStringToSpannableString(
								context, list.get(position).content, true));
				
			}
		} else if (type == 2) {	
			vHolder.leftPicture.setVisibility(View.VISIBLE);
			vHolder.leftAudioLayout.setVisibility(View.GONE);
			// The content layout's tag points to the view that is shown; a text row leaves this
			// tag as it was.
			vHolder.leftContentLayout.setTag(vHolder.leftPicture);
			if(list.get(position).msgType == 1){//群聊
				// For pictures the text view is reused as a sender label, shown only in group
				// chat.
				vHolder.leftContent.setVisibility(View.VISIBLE);
				vHolder.leftContent.setText(list.get(position).sender+" :");
			}else{
			    vHolder.leftContent.setVisibility(View.GONE);
			}
		
			imageLoader.display(vHolder.leftPicture,
					list.get(position).pictureUri, imageLoader.optionsForFail(context));
		} else if (type == 1) {
			vHolder.leftPicture.setVisibility(View.GONE);
			vHolder.leftAudioLayout.setVisibility(View.VISIBLE);
			if(list.get(position).msgType == 1){//群聊
				vHolder.leftContent.setVisibility(View.VISIBLE);
				vHolder.leftContent.setText(list.get(position).sender+" :");
			}else{
			    vHolder.leftContent.setVisibility(View.GONE);
			}
			String audio = list
					.get(position).audioUri;
			
			// The audio URI may carry the duration after the mosaic separator: a path, then
			// mosaic, then "7" gives the path as audio and "7''" as the time; String.split treats
			// the separator as a regular expression. Without the separator the whole string is the
			// path and the time is blank.
			if (audio.contains(
					UrlConst.mosaic)) {

				String[] strs = audio
						.split(
								UrlConst.mosaic);
				audio = strs[0];
				vHolder.leftAudioTime.setText(
						strs[1]+"''");
			}else{
				vHolder.leftAudioTime.setText("");
			}
			// The voice view's tag holds the audio path without the duration part.
			vHolder.leftVoice.setTag(audio);
			// showLeftAudio casts this background to AnimationDrawable, so the resource set here
			// must be an animation.
			vHolder.leftVoice.setBackgroundResource(R.anim.chat_loading);
			vHolder.leftContentLayout.setTag(vHolder.leftVoice);
			showLeftAudio(audio, vHolder);
		

		}
		// A MediaPlayListener is built on every bind, for text rows as well, with the list, the
		// position and this side's content layout and voice view.
		new MediaPlayListener(context, list, position,
				vHolder.leftContentLayout,vHolder.leftVoice);

	
	}

	/**
	 * 左侧语音对话框设置
	 * @param audio
	 * @param vHolder
	 */
	private void showLeftAudio(String audio, final ViewHolder vHolder) {
		
			// For an empty path nothing is started or downloaded and the loading background stays.
			if(!TextUtils.isEmptyString(audio)){
				animationDrawable = (AnimationDrawable) vHolder.leftVoice
						.getBackground();
				// The field holds the animation started most recently. The download callback stops
				// the animation started for this row.
				animationDrawable.start();
				final AnimationDrawable leftAnimation = animationDrawable;
				new DownLoadFile();
				// The path is resolved by MessageUtils.getAbsolutePath before downloading; the
				// callback stops the animation captured for this row and sets voice_left_bg on
				// success or load_error on failure.
				DownLoadFile.downLoadAudioFile(MessageUtils.getAbsolutePath(audio),
						new DownLoadFile.MediaCallback() {

					@Override
					public void updateVoiceState(boolean isSaveSuccess, View view) {
				
							if (null != leftAnimation) {
								leftAnimation.stop();
								if (isSaveSuccess) {
								vHolder.leftVoice
										.setBackgroundResource(R.drawable.voice_left_bg);
								} else {
									vHolder.leftVoice
											.setBackgroundResource(R.drawable.load_error);
								}
							
							}
				
					}
				}, vHolder.leftContent);
			}
		
	
	
	}
/**
 * 显示右侧内容
 * @param position
 * @param list
 * @param vHolder
 */
	private void showRightView(final int position, List<Message> list,
			final ViewHolder vHolder) {
		// Mirrors showLeftView, but the head image always comes from the logged-in user and group
		// text still carries the sender prefix.
		vHolder.leftLayout.setVisibility(View.GONE);
		vHolder.rightLayout.setVisibility(View.VISIBLE);
		if (position == 0) {
				// Unlike the left side, the first row's header is made visible even when its
				// sendtime is empty.
				vHolder.rightSendTime.setVisibility(View.VISIBLE);
				vHolder.rightSendTime.setText(TextUtils.getDateTimeText(
						list.get(position).sendtime));
		} else {
			String time = TextUtils.getDateTimeText(
					list.get(position - 1).sendtime,
					list.get(position).sendtime);
			if(TextUtils.isEmptyString(time)){
				vHolder.rightSendTime.setVisibility(View.GONE);
			}else{
				vHolder.rightSendTime.setVisibility(View.VISIBLE);
				vHolder.rightSendTime.setText(time);
			}

		}
		imageLoader.display(vHolder.rightUserHeadImage, currentModel.getUserface());
		int type = list.get(position).msgBodyType;
		if (type == 0) {
			vHolder.rightContent.setVisibility(View.VISIBLE);
			vHolder.rightPicture.setVisibility(View.GONE);
			vHolder.rightAudioLayout.setVisibility(View.GONE);
			if(list.get(position).msgType == 1){//群聊
				vHolder.rightContent.setText(MessageUtils
						.convertNormalStringToSpannableString(
								context, list.get(position).sender+" : "+list.get(position).content, true));
				
			}else{
				vHolder.rightContent.setText(MessageUtils
						.convertNormalStringToSpannableString(
								context, list.get(position).content, true));
				
			}
		} else if (type == 2) {
			vHolder.rightPicture.setVisibility(View.VISIBLE);
			vHolder.rightAudioLayout.setVisibility(View.GONE);
			// The tag is set to the picture view here and to the voice view for voice rows; text
			// rows leave it unchanged.
			vHolder.rightContetnLayout.setTag(vHolder.rightPicture);
			
			if(list.get(position).msgType == 1){//群聊
				vHolder.rightContent.setVisibility(View.VISIBLE);
				vHolder.rightContent.setText(list.get(position).sender+" :");
			}else{
			    vHolder.rightContent.setVisibility(View.GONE);
			}
	
			imageLoader.display(vHolder.rightPicture,
					list.get(position).pictureUri, imageLoader.optionsForFail(context));
		} else if (type == 1) {
			vHolder.rightPicture.setVisibility(View.GONE);
			vHolder.rightAudioLayout.setVisibility(View.VISIBLE);
			if(list.get(position).msgType == 1){//群聊
				vHolder.rightContent.setVisibility(View.VISIBLE);
				vHolder.rightContent.setText(list.get(position).sender+" :");
			}else{
			    vHolder.rightContent.setVisibility(View.GONE);
			}
			String audio = list
					.get(position).audioUri;
			// Same path and duration split as the left side, e.g. a path, mosaic and "12" shows
			// "12''".
			if (audio.contains(
					UrlConst.mosaic)) {

				String[] strs = audio
						.split(
								UrlConst.mosaic);
				audio = strs[0];
				vHolder.rightAudioTime.setText(
						strs[1]+"''");
			}else{
				vHolder.rightAudioTime.setText("");
			}
			vHolder.rightVoice.setTag(audio);
			// This background must also be an animation for the cast in showRightAudio.
			vHolder.rightVoice.setBackgroundResource(R.drawable.chat_loading);
			vHolder.rightContetnLayout.setTag(vHolder.rightVoice);
			showRightAudio(audio, vHolder);
		
		}
		// Built for every right row, with the right content layout and voice view.
		new MediaPlayListener(context, list, position,
				vHolder.rightContetnLayout, vHolder.rightVoice);
	}
	
	/**
	 * 显示右侧语音的时候
	 * @param locationUrl
	 * @param vHolder
	 */
		private void showRightAudio(String locationUrl,
			final ViewHolder vHolder) {
	
		// Same flow as showLeftAudio: start the loading animation, download the resolved path,
		// then on callback stop it and show voice_right_bg or load_error.
		if (!TextUtils.isEmptyString(locationUrl)) {
			animationDrawable = (AnimationDrawable) vHolder.rightVoice
					.getBackground();
			animationDrawable.start();
			final AnimationDrawable rightAnimation = animationDrawable;
			new DownLoadFile();
			DownLoadFile.downLoadAudioFile(MessageUtils.getAbsolutePath(locationUrl),
					new DownLoadFile.MediaCallback() {

				@Override
				public void updateVoiceState(boolean isSaveSuccess, View view) {
					if (null != rightAnimation) {
						rightAnimation.stop();
						if (isSaveSuccess) {
							vHolder.rightVoice
		                    					.setBackgroundResource(R.drawable.voice_right_bg);
						}else{
							vHolder.rightVoice
							.setBackgroundResource(R.drawable.load_error);
						}
						
						}	
					
				}
			}, vHolder.rightContent);
		}

		
	}


	/**
	 * Holds one set of views for each side of the row so both can be toggled without new lookups;
	 * fields are filled only when a row is first inflated.
	 */
	public class ViewHolder {
		private RelativeLayout leftLayout;
		private TextView leftSendTime;
		private ImageView leftUserHeadImg;
		private TextView leftContent;
		private ImageView leftPicture;
		private ImageView leftVoice;
		private LinearLayout leftContentLayout;
		private LinearLayout leftAudioLayout;
		private TextView leftAudioTime;
		
		private RelativeLayout rightLayout;
		private TextView rightSendTime;
		private ImageView rightUserHeadImage;
		private TextView rightContent;
		private ImageView rightPicture;
		private ImageView rightVoice;
		private LinearLayout rightAudioLayout;
		private TextView rightAudioTime;
		private LinearLayout rightContetnLayout;
		
		
	}
}
