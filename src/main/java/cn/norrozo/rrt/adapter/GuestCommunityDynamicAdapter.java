/*
 * Renders community feed entries as list rows: each row shows an avatar, name, time, HTML body, an
 * image grid of up to six images, praiser avatars and inline comments. getViews binds each row
 * through a ViewHolder, then calls addCommentToList and addHeadImageToPraiseLayout to rebuild the
 * child views inside the row's LinearLayouts. The comment rows and the "more comments" row store
 * the DynamicsModel under tag_first and its container layout under tag_second, so the shared click
 * listeners can find their data. Loading more comments advances the model's CommentPageIndex, adds
 * the fetched page to the front of CommentCentent and redraws the container. Praising calls one of
 * two services, chosen by TypeId, and on success updates the model and the praise strip in place.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ArticleCommentResult;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.CommentModel.CommentResult;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.OrdinaryAndPhoneLogin;
import cn.norrozo.rrt.ui.auth.VisitorPattern;
import cn.norrozo.rrt.ui.desk.BigImageShow;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestCommunityDynamicAdapter extends BaseAdapter<DynamicsModel> {

	/**
	 * 点击顶部 更多评论
	 */
	private OnClickListener onClickMoreComment = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The model and container come from the tags set in getTopTextView, because this one
			// listener is shared by every row.
			final DynamicsModel model = (DynamicsModel) v.getTag(R.id.tag_first);
			final LinearLayout llLayout = (LinearLayout) v.getTag(R.id.tag_second);
			// The page index is raised before the request and lowered again when feedback is null,
			// so a failed request asks for the same page next time.
			model.CommentPageIndex++;

			DynamicFunction container = new DynamicFunction(context);
			container.getMoreComment(model.TypeId, "" + model.ObjectId, model.CommentPageIndex, new RequestResultCallBack() {

				@Override
				public void onResult(int what, Object feedback) {
					if (null == feedback) {
						model.CommentPageIndex--;
						Toast.showShortToast(context, "加载失败");
						return;
					}

					// Two response shapes are accepted: a CommentResult succeeds on st 0, and an
					// ArticleCommentResult succeeds on result 1. Either one must carry a non-empty
					// list.
					if (feedback instanceof CommentResult) {
						CommentResult result = (CommentResult) feedback;
						if (result.st == 0 && result.msg != null && result.msg.list.size() > 0) {
							// The first fetched page replaces the preview comments; later pages
							// are inserted at index 0, ahead of the comments already held.
							if (model.CommentPageIndex == 1) 
								model.CommentCentent.clear();
							
							model.CommentCentent.addAll(0, result.msg.list);
						}

					} else if (feedback instanceof ArticleCommentResult) {
						ArticleCommentResult detailModel = (ArticleCommentResult) feedback;
						if (detailModel.result == 1 && detailModel.items != null && detailModel.items.size() > 0) {
							if (model.CommentPageIndex == 1) 
								model.CommentCentent.clear();
							
							model.CommentCentent.addAll(0, detailModel.items);
						}
					}

					// The container is redrawn even when the response was empty or of an unknown
					// type, so it always matches CommentCentent.
					addCommentToList(llLayout, model);
				}
			});
		}
	};

	/**
	 * 点击 评论 item
	 */
	private OnClickListener onClickCommentItem = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view id is the comment's index in CommentCentent, set by setId(i) in
			// getCommentText.
			int id = v.getId();
			DynamicsModel model = (DynamicsModel) v.getTag(R.id.tag_first);
			LinearLayout llLayout = (LinearLayout) v.getTag(R.id.tag_second);
			CommentModel commentModel = model.CommentCentent.get(id);
			// Only an OwnClass host opens the reply input; in any other context the click has no
			// effect.
			if (context instanceof OwnClass)
				((OwnClass) context).showCommunicatyInputView(model, commentModel, llLayout);
		}
	};

	private class ViewHolder {
		private CircleImageView head;
		private TextView title;
		private TextView time;
		private TextView content;
		private TextView commnet;
		private TextView praise;
		private LinearLayout praiseAndComments;
		private LinearLayout allComments;
		private GridView images;
		private LinearLayout praiseUsersLayout;
		private LinearLayout praiseLayout;
	}

	/**
	 * This is the height in pixels of one image-grid row. The constructor replaces it with 100dp
	 * converted to pixels.
	 */
	private int per = 90;
	/**
	 * Holds the user captured at construction; showpraiseSuccess uses it to build the local
	 * praiser entry.
	 */
	private UserModel model;
	/**
	 * When true, userName appends the user id to names that do not already end in digits.
	 */
	boolean needUserIdSuffix=false;//是否需要修改用户名，在用户名后添加用户id

	public GuestCommunityDynamicAdapter(Context context, List<DynamicsModel> list) {
		super(context, list);
		per = DipAndPx.dip2px(context, 100);
		model = MyApplication.getInstance().getCurrentUser();
	}

	/**
	 * An empty URL cancels any pending Picasso load, so a recycled view does not later receive an
	 * older image. Otherwise the literal "default" in the URL is replaced with the user id.
	 */
	private void showAvatar(ImageView imageView, String pictureUrl, String userId) {
		if (TextUtils.isEmptyString(pictureUrl)) {
			Picasso.with(context).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.default_head);
			return;
		}
		Picasso.with(context).load(pictureUrl.replace("default", userId)).placeholder(R.drawable.default_head).fit().into(imageView);
	}

	@Override
	public View getViews(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_communicaty_dynamics, null);
			holder.head = (CircleImageView) view.findViewById(R.id.education_info_head);
			holder.title = (TextView) view.findViewById(R.id.education_info_title);
			holder.time = (TextView) view.findViewById(R.id.education_info_content);
			holder.content = (TextView) view.findViewById(R.id.communicaty_content);
			holder.praise = (TextView) view.findViewById(R.id.communicaty_praise);
			holder.commnet = (TextView) view.findViewById(R.id.communicaty_comment);
			holder.allComments = (LinearLayout) view.findViewById(R.id.communicaty_all_commnet);
			holder.images = (GridView) view.findViewById(R.id.communicaty_images);
			holder.praiseUsersLayout = (LinearLayout) view.findViewById(R.id.praise_users_head);
			holder.praiseAndComments = (LinearLayout) view.findViewById(R.id.layout_praise_comments);
			holder.praiseLayout = (LinearLayout) view.findViewById(R.id.layout_praise);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DynamicsModel item = list.get(position);

		String pictureUrl = item.PictureUrl;
		// The avatar's tag caches the last URL loaded, so a recycled row showing the same URL
		// skips the reload. An empty URL always resets to the default head.
		if (TextUtils.isEmptyString(pictureUrl) || !pictureUrl.equals(holder.head.getTag())) {
			showAvatar(holder.head, pictureUrl, "" + item.UserId);
			holder.head.setTag(pictureUrl);
		}

		holder.title.setText(userName(item.UserName,item.UserId));
		holder.time.setText(item.DateTime);
		holder.content.setText(Html.fromHtml(item.Body));

		holder.praise.setTag(Long.valueOf(item.UserId));
		holder.commnet.setTag(Long.valueOf(item.UserId));

		if (item.IsPraise) {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_has, 0, 0, 0);
			holder.praise.clearFocus();
		} else {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
		}

		

		if (item.TypeId <= 6) {
			holder.praiseAndComments.setVisibility(View.VISIBLE);
		} else {
			holder.praiseAndComments.setVisibility(View.GONE);
		}
		
		//头像列表
		if(item.PraiseUsers.size() <=0){
			// PraiseUsers must be non-null here. An empty list hides both the label row and the
			// avatar strip.
			holder.praiseLayout.setVisibility(View.GONE);
			holder.praiseUsersLayout.setVisibility(View.GONE);
		}else{
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.praiseUsersLayout.setVisibility(View.VISIBLE);
			addHeadImageToPraiseLayout(holder.praiseUsersLayout,item);
		}
		
		
		// This later check sets the final visibility: the praise and comment bar shows only for
		// TypeId 5 or below, so TypeId 6 hides it.
		if (item.TypeId > 5) {
			holder.praiseAndComments.setVisibility(View.GONE);
		} else {
			holder.praiseAndComments.setVisibility(View.VISIBLE);
		}
		
		//图片列表
		if (item.ImagesUrl != null && item.ImagesUrl.size() > 0) {
			holder.images.setVisibility(View.VISIBLE);
			// getList caps the grid adapter's data at the first six URLs.
			SendNoticeImageAdapter sendNoticeImageAdapter = new SendNoticeImageAdapter(context, getList(item));
			holder.images.setAdapter(sendNoticeImageAdapter);
			final DynamicsModel dynamicsModel = item;
			holder.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
					// Clicks on items with id -1 are ignored. Otherwise the viewer receives the
					// full ImagesUrl list, which must be an ArrayList for the cast, and the id as
					// its start position.
					if (id == -1)
						return;

					if (dynamicsModel != null) {
						Intent intent = new Intent(context, BigImageShow.class);
						intent.putExtra("images", (ArrayList<String>) dynamicsModel.ImagesUrl);
						intent.putExtra("position", (int) id);
						context.startActivity(intent);
					}
				}
			});
			// The grid height is the number of three-image rows times per. For example, 4 images
			// give 4/3+1 = 2 rows, so 2*per; 9 images are capped at 6, which also gives 2 rows.
			int len = item.ImagesUrl.size() > 6 ? 6 : item.ImagesUrl.size();
			int lengh = 0;
			if (len % 3 == 0) {
				lengh = per * (len / 3);
			} else {
				lengh = per * (len / 3 + 1);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lengh);
			holder.images.setLayoutParams(params);
		} else {
			holder.images.setVisibility(View.GONE);
		}

		//评论
		if (item.CommentCount <= 0) {
			// CommentCount, not the size of the loaded list, decides whether the comment area is
			// shown.
			holder.allComments.setVisibility(View.GONE);
		} else {
			holder.allComments.setVisibility(View.VISIBLE);
			addCommentToList(holder.allComments, item);
		}

		//赞
		holder.praise.setTag(holder.praiseUsersLayout);
		// The praise view's tag now holds praiseUsersLayout, replacing the Long stored earlier;
		// the click reads it back as the strip to refresh.
		holder.praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In a visitor-mode host, praising opens the login screen and sends no request.
				if(context instanceof VisitorPattern){//游客模式点赞，跳转到登录
					context.startActivity(new Intent(context,OrdinaryAndPhoneLogin.class));
				}else doPraise(position, (TextView) v,(LinearLayout)v.getTag());
			}
		});

		holder.commnet.setTag(holder.allComments);
		// The comment view's tag is the comments container, which is passed on so the input view
		// can add the new comment there.
		holder.commnet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout tag = (LinearLayout) v.getTag();
				if(context instanceof OwnClass)((OwnClass) context).showCommunicatyInputView(item, null, tag);
				if(context instanceof VisitorPattern){//游客模式评论，跳转到登录
					context.startActivity(new Intent(context,OrdinaryAndPhoneLogin.class));
				}
			}
		});

		return view;
	}
	
	/**
	 * 是否需要在用户名后面添加id
	 */
	private String userName(String userName,long userId){
		// For example, with the flag set, "Tom" becomes "Tom" plus the id, while "Tom12" already
		// matches and is not suffixed. Every other path strips all digit runs, so "a1b2" becomes
		// "ab". A null name throws.
		if(needUserIdSuffix && !userName.matches("\\D+\\d+")){
			return userName+userId;
		}
		return userName.replaceAll("\\d+", "");//去掉字符串中的数字
	}

	/**
	 * 执行 点赞 操作
	 */
	private void doPraise(final int position, final TextView praise,final LinearLayout linearLayout) {
		// An entry that is already praised only shows a toast and sends no request.
		if (list.get(position).IsPraise) {
			Toast.showShortToast(context, "您已经点过赞了");
		} else {
			// TypeId 4 uses the class-article praise call, which succeeds on result 1. Every other
			// type uses TopicFunction with the user token and the mapped type, which succeeds on
			// st 0.
			if (list.get(position).TypeId == 4) {
				// 添加点赞
				new ClassFunction(context).addArticlePraise(list.get(position).ObjectId + "", new RequestResultCallBack() {

					@Override
					public void onResult(int what, Object feedback) {
						if(feedback != null){
							try {
								// The feedback is turned into a string and parsed as JSON. Parse
								// failures are only logged, and null feedback shows nothing.
								JSONObject jo = new JSONObject(feedback + "");
								if(jo.has("result") && jo.getInt("result")==1){
									showpraiseSuccess(position,praise,linearLayout);
								}else{
									Toast.showShortToast(context, jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				TopicFunction topicFunction = new TopicFunction(context);
				// The token is read from the application's current user at click time, not from
				// the cached model field.
				topicFunction.addPraise(MyApplication.getInstance().getCurrentUser().getToken(), list.get(position).ObjectId + "", getTypeId(list
						.get(position).TypeId), new RequestResultCallBack() {

					@Override
					public void onResult(int what, Object result) {
						if(result != null){
							try {
								JSONObject jo = new JSONObject(result + "");
								if (jo.has("st") && jo.getInt("st") == 0) {
									showpraiseSuccess(position,praise,linearLayout);
								} else {
									Toast.showShortToast(context, jo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					}
				});
			}
			
		}
	}
	
	/**
	 * 显示 点赞 成功UI
	 */
	protected void showpraiseSuccess(int position,TextView praise,LinearLayout linearLayout) {
		// Updates the row locally without reloading: it marks the entry praised, raises the count
		// and appends the current user to the praisers before redrawing the strip.
		Toast.showShortToast(context, "点赞成功");
		praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_has, 0, 0, 0);
		list.get(position).IsPraise = true;
		list.get(position).PraiseCount++;
		PraiseUsers pu=new PraiseUsers();
		pu.PictureUrl=model.getUserface();
		pu.UserFace=model.getUserface();
		pu.UserId=model.getId();
		pu.UserName=model.getUsername();
		List<PraiseUsers> mllist=list.get(position).PraiseUsers;
		// A null praiser list is replaced with a new list, so the model always ends up with a list
		// that holds this user.
		if(mllist==null)mllist=new ArrayList<PraiseUsers>();
		mllist.add(pu);
		list.get(position).PraiseUsers=mllist;
		
		praise.clearFocus();
		addHeadImageToPraiseLayout(linearLayout,list.get(position));
	}

	/**
	 * Maps type 3 to 4 for the praise request; every other type is passed through unchanged.
	 */
	private int getTypeId(int typeId) {
		if (typeId == 3) {
			return 4;
		} else {
			return typeId;
		}
	}

	/**
	 * Clears and rebuilds the whole container from CommentCentent, so repeated calls never
	 * duplicate rows.
	 */
	private void addCommentToList(LinearLayout llLayout, DynamicsModel model) {
		llLayout.removeAllViews();
		if (model.CommentCentent == null || model.CommentCentent.size() <= 0) {
			llLayout.setVisibility(View.GONE);
			return;
		}
		int len = model.CommentCentent.size();
		// getLengh gives the threshold: 6 while CommentPageIndex is 0, otherwise 20 per page (page
		// 2 gives 40). Above the threshold, a "more comments" row goes first.
		if (len > getLengh(model)) {
			llLayout.addView(getTopTextView(model, llLayout));
		}

		// Above the threshold only the first six comments are drawn; otherwise all are. For
		// example, 8 comments at page 0 give the more row plus 6 comments, and 20 comments at page
		// 1 draw all 20 with no more row.
		len = len > getLengh(model) ? 6 : len;
		for (int i = 0; i < len; i++) {
			TextView commentText = getCommentText(model, i, llLayout);
			if (commentText != null)
				llLayout.addView(commentText);
		}
	}

	private int getLengh(DynamicsModel model) {
		int len = 6;
		if (model.CommentPageIndex > 0) {
			len = model.CommentPageIndex * 20;
		}
		return len;
	}

	/**
	 * 获取 顶部 跟多评论
	 */
	private TextView getTopTextView(DynamicsModel model, LinearLayout llLayout) {
		// The tags let onClickMoreComment find the model to page and the container to redraw.
		TextView textView = newCommentTextView();
		textView.setTag(R.id.tag_first, model);
		textView.setTag(R.id.tag_second, llLayout);
		String data = "<font color=\"#469aac\">" + "更多评论" + "</font>";
		textView.setText(Html.fromHtml(data));
		textView.setOnClickListener(onClickMoreComment);
		return textView;
	}

	private TextView getCommentText(DynamicsModel model, int i, LinearLayout llLayout) {
		TextView commentText = null;
		// Returns null when the index is past the end of the list; callers skip null.
		if (model.CommentCentent != null && model.CommentCentent.size() > i) {
			commentText = newCommentTextView();
			commentText.setTag(R.id.tag_first, model);
			commentText.setTag(R.id.tag_second, llLayout);
			// The id carries the index that onClickCommentItem uses to look up the comment.
			commentText.setId(i);
			commentText.setOnClickListener(onClickCommentItem);
			CommentModel item = model.CommentCentent.get(i);
			String authorName = userName(item.Author, item.UserId);
			String userName = userName(item.ToUserDisplayName, item.ToUserId);
			String data = null;
			// ParentId 0 marks a top-level comment, shown as "author : body". Any other value is a
			// reply, which also names the target user. The body is placed into the HTML as it is.
			if (item.ParentId == 0) {
				data = "<font color=\"#469aac\">" + authorName + "</font>" + " : " + item.Body;
			} else {
				data = "<font color=\"#469aac\">" + authorName + "</font>" + " 回复 " + "<font color=\"#469aac\">" + userName + "</font>" + " : "
						+ item.Body;
			}
			commentText.setText(Html.fromHtml(data));
		}
		return commentText;
	}

	private TextView newCommentTextView() {
		// EmojiconTextView is used so that emoji in comment bodies are drawn.
		TextView textView = new EmojiconTextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setTextSize(13);
		textView.setTextColor(Color.DKGRAY);
		return textView;
	}

	private void addHeadImageToPraiseLayout(LinearLayout linearLayout, DynamicsModel model) {
		// A null list returns before the strip is cleared, so any existing avatars stay.
		if (model.PraiseUsers == null || model.PraiseUsers.size() < 0)return;

		linearLayout.removeAllViews();
		// At most three avatars are drawn, each 40dp square with 20px side margins.
		int len = model.PraiseUsers.size();
		if (len > 3)
			len = 3;
		int size = DipAndPx.dip2px(context, 40);
		for (int i = 0; i < len; i++) {
			CircleImageView headImage = new CircleImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = 20;
			params.leftMargin = 20;
			headImage.setLayoutParams(params);
			headImage.setBorderWidth(1);
			headImage.setBorderColor(Color.DKGRAY);
			PraiseUsers user = model.PraiseUsers.get(i);
			showAvatar(headImage, user.PictureUrl, "" + user.UserId);
			linearLayout.addView(headImage);
		}

		String data = "";
		// With more than three praisers the count is added to the label. For example, 5 praisers
		// give "等5人 觉得很赞", while 3 or fewer give only "觉得很赞".
		if (model.PraiseUsers.size() > 3)
			data = data + "等" + model.PraiseUsers.size() + "人" + " ";
		
		data = data + "觉得很赞";
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(params);
		textView.setText(data);
		textView.setTextColor(Color.DKGRAY);
		linearLayout.addView(textView);
	}

	private List<String> getList(DynamicsModel model) {
		List<String> data = new ArrayList<String>();
		// Lists over six are copied down to six; otherwise the model's own list is returned.
		if (model.ImagesUrl.size() > 6) {
			for (int i = 0; i < 6; i++)
				data.add(model.ImagesUrl.get(i));
		} else
			data = model.ImagesUrl;

		return data;
	}

	/**
	 * 从新添加 评论内容
	 */
	public void notifyItemData(DynamicsModel model,LinearLayout llLayout, CommentModel mModel, int position) {
		// Appends only the view for the last comment in CommentCentent. If the list is empty,
		// index 0 yields null and nothing is added.
		if (llLayout != null) {
			int indext = 0;
			if (model.CommentCentent != null && model.CommentCentent.size() > 0) {
				indext = model.CommentCentent.size() - 1;
			}

			TextView commentText = getCommentText(model, indext, llLayout);
			if (commentText != null)
				llLayout.addView(commentText);
		}

	}

	

}
