/*
 * Binds a list of DynamicsModel items to feed rows and handles all taps on them. getViews fills
 * each recycled row: the avatar, name, date and body, a praise strip, up to six comments and an
 * image grid. Taps on those rows start server requests through TopicFunction, ClassFunction or
 * DynamicFunction. Their callbacks update the model first and redraw a row only if isBound shows
 * it still holds that item. The adapter keeps viewHolder, replyComment and commentId as shared
 * state: comment and reply taps set them, the getters expose them, and the optional comment box
 * and keyboard are shown or hidden to match.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ArticleCommentResult;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.contact.PersonalDetailData;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表适配器
 */
@SuppressLint("StringFormatMatches") public class DynamicAdapter extends BaseAdapter<DynamicsModel> implements OnClickListener {
	/**
	 * When true, userName appends the id unless the name already looks like letters followed by
	 * digits, e.g. "Tom" with id 42 becomes "Tom42". When false, every run of digits is removed,
	 * so "Tom42" becomes "Tom".
	 */
	boolean needUserIdSuffix = false;
	private int gridColumnCount = 3;// 图片网格列数
	private int itemWidth;
	private int gridPadding;
	/**
	 * A "more" button appears once CommentCount exceeds maxShowCommentCount. Until it is tapped,
	 * only that many loaded comments are drawn. maxShowPraiseCount caps both the avatar count and
	 * the switch to the "等N" wording.
	 */
	public int maxShowCommentCount = 6, maxShowPraiseCount = 3;// 显示评论和点赞的最大数量
	/**
	 * Page size used to detect the last page: any fetch that returns fewer comments than this
	 * hides the "more" button for good.
	 */
	private int defaultResultCommentCount = 20;// 默认返回评论集合的大小
	/**
	 * Set by onShowComment to the row whose comment box was opened last, so the row being
	 * commented on can be read back through getViewHolder.
	 */
	private ViewHolder viewHolder;// 当前点击 位置的ViewHolder
	private CommentModel replyComment;// 回复某一位的评论
	/**
	 * -1 marks a plain comment. Any other value is the id of the comment being replied to, and it
	 * picks the input hint in onShowComment.
	 */
	private long commentId = -1;/* 对其回复的 评论ID */
	/**
	 * Both stay null with the two-argument constructor. hideCommentEditLayout then does nothing,
	 * and no comment box is shown.
	 */
	private LinearLayout dynamicCommentLinear;
	private EditText commentEdit;

	public ViewHolder getViewHolder() {
		return viewHolder;
	}

	public void setViewHolder(ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	public CommentModel getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(CommentModel replyComment) {
		this.replyComment = replyComment;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	/**
	 * The grid padding and cell width are computed once here. Every row reuses them for its grid
	 * height and for its image adapter.
	 */
	public DynamicAdapter(Context context, List<DynamicsModel> list) {
		super(context, list);
		gridPadding = DipAndPx.dip2px(context, 10);
		itemWidth = ViewTool.reckonItemWidth(context, 10, gridColumnCount, gridPadding, gridPadding);
	}

	/**
	 * Use this constructor when the host screen owns a comment box. The box's visibility and
	 * keyboard are then toggled from row taps.
	 */
	public DynamicAdapter(Context context, List<DynamicsModel> list, LinearLayout dynamicCommentLinear, EditText commentEdit) {
		this(context, list);
		this.dynamicCommentLinear = dynamicCommentLinear;
		this.commentEdit = commentEdit;
	}

	/**
	 * Cached child views of one row. The holder is stored as the row's tag and on its clickable
	 * views. position is rewritten on every bind, so a click handler always reads the item the row
	 * shows now.
	 */
	public class ViewHolder {
		public int position;
		private RoundedImageView headImage;
		private TextView userName, dateTime, topicContent, topicContentTitle, praiseButton, commentButton, praiseText, moreComment, moreCommentLoading;
		private LinearLayout commentLinear, praiseLinear;
		private RelativeLayout praiseRelatice, commentPraiseLayout;
		private GridView topicContentImage;
	}

	/**
	 * A view is inflated only when the list has none to recycle. After that, every field is reset
	 * on each call, because a reused row still carries the previous item's state.
	 */
	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_detail_item, null);
			viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.topic_head_image);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.topic_user_name);
			viewHolder.dateTime = (TextView) convertView.findViewById(R.id.topic_date_text);
			viewHolder.topicContent = (TextView) convertView.findViewById(R.id.topic_content);
			viewHolder.topicContentTitle = (TextView) convertView.findViewById(R.id.topic_content_title);

			viewHolder.praiseButton = (TextView) convertView.findViewById(R.id.topic_praise_button);
			viewHolder.commentButton = (TextView) convertView.findViewById(R.id.topic_comment_text);
			viewHolder.praiseLinear = (LinearLayout) convertView.findViewById(R.id.topic_praise_head_linear);
			viewHolder.praiseText = (TextView) convertView.findViewById(R.id.topic_praise_text);
			viewHolder.commentLinear = (LinearLayout) convertView.findViewById(R.id.topic_comment_linear);
			viewHolder.praiseRelatice = (RelativeLayout) convertView.findViewById(R.id.topic_praise_relative);

			viewHolder.topicContentImage = (GridView) convertView.findViewById(R.id.topic_content_image);
			viewHolder.moreComment = (TextView) convertView.findViewById(R.id.more_comment);
			viewHolder.moreCommentLoading = (TextView) convertView.findViewById(R.id.more_comment_loading);
			viewHolder.commentPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.comment_praise_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The holder may be reused for another item, so its position must be refreshed before any
		// handler reads it.
		viewHolder.position = position;
		final DynamicsModel topicDetail = list.get(position);

		String headImgUrl = topicDetail.PictureUrl;
		// The loaded URL is kept as the image's tag, so a recycled row only reloads when the URL changes.
		// A null URL always reloads, which puts the placeholder back.
		String avatarTag = headImgUrl == null ? null : headImgUrl.replace("default", "" + topicDetail.UserId);
		if (avatarTag == null || !avatarTag.equals(viewHolder.headImage.getTag())) {
			showAvatar(viewHolder.headImage, headImgUrl, "" + topicDetail.UserId);
			viewHolder.headImage.setTag(avatarTag);
		}

		// The name tap is routed to onClick, which matches topic_user_name and reads the holder
		// from the tag set just below. The avatar has its own listener that opens the same
		// profile.
		viewHolder.userName.setOnClickListener(this);
		viewHolder.headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				personalDetailInfo(viewHolder);
			}
		});
		viewHolder.userName.setTag(viewHolder);
		viewHolder.userName.setText(userName(topicDetail.UserName, topicDetail.UserId));
		viewHolder.dateTime.setText(DateUtil.formatDateToString(topicDetail.DateTime, "MM-dd HH:mm"));
		String title = "";
		// Only TypeId 2 shows a title line and a grey body background. Every other type hides the
		// title and resets the background to white, because a recycled row may have shown a title
		// before.
		if (topicDetail.TypeId == 2) {
			viewHolder.topicContentTitle.setVisibility(View.VISIBLE);
			title = "发布日志 [" + topicDetail.Title + "]";
			viewHolder.topicContentTitle.setText(title);
			viewHolder.topicContent.setBackgroundColor(Color.rgb(240, 240, 240));
		} else {
			viewHolder.topicContentTitle.setVisibility(View.GONE);
			viewHolder.topicContent.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		// The body is placed in the html string resource, parsed by Html.fromHtml and turned back
		// into plain text, which drops the markup. MessageUtils then converts it into a spannable
		// for display.
		if (!TextUtils.isEmptyString(topicDetail.Body))
			viewHolder.topicContent.setText(MessageUtils.convertNormalStringToSpannableString(context, Html.fromHtml(String.format(context.getResources().getString(R.string.html), topicDetail.Body))
					.toString(), false));

		if (topicDetail.IsPraise)// 判断是否点赞过
			ViewTool.setTextColorDrawable(viewHolder.praiseButton, 0, R.drawable.praise_has);
		else
			ViewTool.setTextColorDrawable(viewHolder.praiseButton, 0, R.drawable.selector_icon_praise);

		viewHolder.praiseButton.setTag(viewHolder);
		viewHolder.praiseButton.setOnClickListener(this);
		viewHolder.commentButton.setTag(viewHolder);
		viewHolder.commentButton.setOnClickListener(this);

		// Types above 5 hide the praise strip, comments and action bar entirely. Otherwise a zero
		// praise count or comment count hides only that section.
		if (topicDetail.TypeId > 5) {
			viewHolder.praiseRelatice.setVisibility(View.GONE);
			viewHolder.commentLinear.setVisibility(View.GONE);
			viewHolder.moreComment.setVisibility(View.GONE);
			viewHolder.commentPraiseLayout.setVisibility(View.GONE);
		} else {
			viewHolder.commentPraiseLayout.setVisibility(View.VISIBLE);
			if (topicDetail.PraiseCount != 0)
				CreatePraiseView(viewHolder, topicDetail);
			else
				viewHolder.praiseRelatice.setVisibility(View.GONE);
			if (topicDetail.CommentCount != 0)
				CreateCommentView(viewHolder, topicDetail);
			else {
				viewHolder.commentLinear.setVisibility(View.GONE);
				viewHolder.moreComment.setVisibility(View.GONE);
			}
		}

		// The grid is rebound for every row, even one with no images, so a recycled row never
		// keeps the previous item's pictures.
		showGridImageView(viewHolder, topicDetail);
		return convertView;
	}

	/** 加载头像 **/
	private void showAvatar(ImageView imageView, String headImgUrl, String userId) {
		// 没有地址时只显示默认头像
		Picasso.with(context)
				.load(TextUtils.isEmptyString(headImgUrl) ? null : headImgUrl.replace("default", userId))
				.placeholder(R.drawable.default_head)
                .fit()
				.into(imageView);

	}

	/**
	 * 显示图片网格控件
	 *
	 * @param viewHolder
	 *            ViewHolder
	 * @param topicDetail
	 *            DynamicsModel
	 */
	private void showGridImageView(ViewHolder viewHolder, final DynamicsModel topicDetail) {
		// Row count is the ceiling of size over 3 columns, capped at 2, and at most 6 cells are
		// shown. Example: 4 images give 4 % 3 = 1, so 2 rows. 7 images give 3 rows, cut to 2, with
		// maxImages 6.
		final int maxShow = 6;
		if (topicDetail.ImagesUrl == null || topicDetail.ImagesUrl.size() == 0)
			viewHolder.topicContentImage.setVisibility(View.GONE);
		else {
			final int size = topicDetail.ImagesUrl.size();
			viewHolder.topicContentImage.setVisibility(View.VISIBLE);
			int rows;
			if (size % gridColumnCount != 0) {
				rows = size / gridColumnCount + 1;
			} else
				rows = size / gridColumnCount;
			rows = rows > 2 ? 2 : rows;
			// Height is built from the fixed cell width: rows × itemWidth, plus the spacing for
			// those rows, plus top and bottom padding.
			int gridHeight = itemWidth * rows + ViewTool.reckonSpacing(context, 10, rows) + gridPadding * 2;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
			viewHolder.topicContentImage.setLayoutParams(param);
			final List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
			// Every URL is wrapped, including those past the sixth. The full list is passed to the
			// viewer, so it can page through images the grid does not draw.
			for (int i = 0; i < size; i++) {
				ImageInfo imageInfo = new ImageInfo(topicDetail.ImagesUrl.get(i));
				imageInfo.setUpload(true);
				imageInfos.add(imageInfo);
			}
			int maxImages = size <= maxShow ? size : maxShow;
			viewHolder.topicContentImage.setAdapter(new CameraAlbumImageAdapter(context, imageInfos, itemWidth, maxImages));
			viewHolder.topicContentImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// An item whose id is -1 opens nothing. Any other id is used as the starting
					// index in ImageShowActivity. Either way, the open comment box is closed.
					if (id != -1) {
						Intent intent = new Intent(context, ImageShowActivity.class);
						intent.putExtra("images", (java.util.ArrayList) imageInfos);
						intent.putExtra("position", (int) id);
						context.startActivity(intent);
					}
					hideCommentEditLayout();
				}
			});
		}
		// Returning false leaves the touch to the grid, so item clicks still work. The listener
		// only closes the comment box when a gesture ends or is cancelled.
		viewHolder.topicContentImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					hideCommentEditLayout();
				}
				return false;
			}
		});
	}

	/**
	 * Closes the box and keyboard only when the box exists and is visible. The cast requires the
	 * adapter's context to be an Activity whenever a comment box was supplied.
	 */
	private void hideCommentEditLayout() {
		if (dynamicCommentLinear != null && dynamicCommentLinear.getVisibility() == View.VISIBLE) {
			dynamicCommentLinear.setVisibility(View.GONE);
			Tools.hideInputMethod((Activity) context);
		}
	}

	/**
	 * 创建评论内容View
	 * 
	 * @param viewHolder
	 * @param topicDetail
	 */
	public void CreateCommentView(final ViewHolder viewHolder, final DynamicsModel topicDetail) {
		// Old comment views are removed first because the linear layout belongs to a recycled row.
		viewHolder.commentLinear.setVisibility(View.VISIBLE);
		viewHolder.commentLinear.removeAllViews();
		// isHideMoreCommentButton is set by setResultSize after a short page, so it overrides the
		// count check. The loading label is stored as the button's tag so onClickMoreComment can
		// find it.
		if (topicDetail.isHideMoreCommentButton)
			viewHolder.moreComment.setVisibility(View.GONE);
		else if (topicDetail.CommentCount > maxShowCommentCount) {
			viewHolder.moreComment.setVisibility(View.VISIBLE);
			viewHolder.moreComment.setTag(viewHolder.moreCommentLoading);
			viewHolder.moreComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMoreComment(v, viewHolder);
				}
			});
		} else {
			viewHolder.moreComment.setVisibility(View.GONE);
		}
		// Before "more" is tapped, at most maxShowCommentCount comments are drawn. After it,
		// isHasMoreComment is true and every loaded comment is drawn. Example: 10 loaded and not
		// expanded draws 6.
		int size = topicDetail.CommentCentent.size();
		if (!topicDetail.isHasMoreComment && size > maxShowCommentCount)
			size = maxShowCommentCount;
		for (int i = 0; i < size; i++) {
			final CommentModel topicComment = topicDetail.CommentCentent.get(i);
			EmojiconTextView commentText = new EmojiconTextView(context);
			commentText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showReplyComment(viewHolder, topicComment);
				}
			});
			commentText.setTextColor(context.getResources().getColor(R.color.atcontentcolor));
			commentText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			String author = "<font color='#469aac'>" + userName(topicComment.Author, topicComment.UserId) + "</font>";
			String body = topicComment.Body;
			// Only a body that starts with "@" plus the target's display name is trimmed, and only
			// that leading occurrence is removed.
			if(!TextUtils.isEmptyString(body) && body.indexOf("@" + topicComment.ToUserDisplayName) == 0){
				body = body.substring(("@" + topicComment.ToUserDisplayName).length());
			}
			String commentContent;
			// A nonzero ParentId marks a reply, drawn as "author 回复 target : body". Otherwise the
			// line is "author : body". Both names are wrapped in a colored font tag before the
			// whole string goes through Html.fromHtml.
			if (topicComment.ParentId != 0) {
				String toName = "<font color='#469aac'>" + userName(topicComment.ToUserDisplayName, topicComment.ToUserId) + "</font>";
				commentContent = author + " 回复 " + toName + " : " + body;
			} else
				commentContent = author + " : " + body;
			commentText.setText(Html.fromHtml(String.format(context.getString(R.string.html), commentContent)));
			viewHolder.commentLinear.addView(commentText);
		}
	}
	/**
	 * Formats display names according to needUserIdSuffix. The regex needs a whole-string match,
	 * so "Tom42" counts as already suffixed but "42Tom" does not.
	 */
	private String userName(String name, long id){
		if(needUserIdSuffix && !name.matches("\\D+\\d+"))
			return name + id;
		return name.replaceAll("\\d+", "");
	}
	/**
	 * 创建点赞内容View
	 * 
	 * @param viewHolder
	 * @param topicDetail
	 */
	private void CreatePraiseView(ViewHolder viewHolder, DynamicsModel topicDetail) {
		// The text reads "等N人觉得很赞" only when the count exceeds maxShowPraiseCount, and "N人觉得很赞"
		// otherwise. Example: 5 praises give "等5人觉得很赞", while 2 give "2人觉得很赞". At most the first 3
		// praising users get an avatar.
		viewHolder.praiseRelatice.setVisibility(View.VISIBLE);
		viewHolder.praiseLinear.removeAllViews();
		String praiseText = "人觉得很赞";
		if (topicDetail.PraiseCount > maxShowPraiseCount) {
			praiseText = "等" + topicDetail.PraiseCount + praiseText;
		} else
			praiseText = topicDetail.PraiseCount + praiseText;
		int size = topicDetail.PraiseUsers.size();
		if (size > maxShowPraiseCount)
			size = maxShowPraiseCount;
		viewHolder.praiseText.setText(praiseText);
		for (int i = 0; i < size; i++) {
			PraiseUsers topicPraise = topicDetail.PraiseUsers.get(i);
			View praiseHeadImageview = LayoutInflater.from(context).inflate(R.layout.praise_head_image_item, null);
			RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageview.findViewById(R.id.praise_head_image);
			showAvatar(praiseImage, topicPraise.PictureUrl, "" + topicPraise.UserId);
			viewHolder.praiseLinear.addView(praiseHeadImageview);
		}
	}

	/**
	 * The button stays disabled until the callback runs. The page index is raised before the
	 * request and captured, so the callback merges the page it asked for. isHasMoreComment is set
	 * at once, so later binds draw every loaded comment.
	 */
	private void onClickMoreComment(final View v, final ViewHolder viewHolder) {
		v.setEnabled(false);
		final DynamicsModel dynamic = list.get(viewHolder.position);
		final TextView moreCommentLoading = (TextView) v.getTag();
		moreCommentLoading.setVisibility(View.VISIBLE);
		dynamic.isHasMoreComment = true;
		dynamic.CommentPageIndex++;
		final int pageIndex = dynamic.CommentPageIndex;
		DynamicFunction dynamicFunction = new DynamicFunction(context);
		RequestResultCallBack callBack;
		callBack = new RequestResultCallBack() {
			@Override
			public void onResult(int requestId, Object object) {
				moreCommentLoading.setVisibility(View.GONE);
				List<CommentModel> detailModelCommentContents;
				// Three reply shapes are accepted. Success is st == 0 for CommentResult, and
				// result == 1 for the article and album results. A null reply or a failure code
				// goes to setResultSize with 0, which hides the "more" button.
				if (object != null) {
					if (object instanceof CommentModel.CommentResult) {
						CommentModel.CommentResult detailModel = (CommentModel.CommentResult) object;
						if (detailModel.st == 0) {
							detailModelCommentContents = detailModel.msg.list;
							setCommentDatas(v, viewHolder, dynamic, pageIndex, detailModelCommentContents);
						} else {
							setResultSize(dynamic, v, 0);
						}
					} else if (object instanceof ArticleCommentResult) {
						ArticleCommentResult detailModel = (ArticleCommentResult) object;
						if (detailModel.result == 1) {
							detailModelCommentContents = detailModel.items;
							setCommentDatas(v, viewHolder, dynamic, pageIndex, detailModelCommentContents);
						} else {
							setResultSize(dynamic, v, 0);
						}
					}else if (object instanceof CommentModel.AlbumCommentResult) {
						CommentModel.AlbumCommentResult result = (CommentModel.AlbumCommentResult) object;
						if (result.result == 1) {
							setCommentDatas(v, viewHolder, dynamic, pageIndex, result.items);
						} else {
							setResultSize(dynamic, v, 0);
						}
					}
				} else
					setResultSize(dynamic, v, 0);
				v.setEnabled(true);
			}
		};
		Log.api("type: " + dynamic.TypeId);
		// Type 5 items page their comments through ClassFunction keyed by ExtObjectId. Every other
		// type goes through DynamicFunction keyed by ObjectId.
		if(dynamic.TypeId == 5){
		   new ClassFunction(context).classPicComments(dynamic.ExtObjectId, "" + pageIndex, callBack);
		}else {
			dynamicFunction.getMoreComment(dynamic.TypeId, String.valueOf(dynamic.ObjectId), pageIndex, callBack);
		}
	}

	/**
	 * Page 1 replaces the held comments. Later pages are inserted at index 0, ahead of those
	 * already held. Example: held [a, b] and fetched [c, d] give [c, d, a, b]. The row is redrawn
	 * only if it still shows this item.
	 */
	private void setCommentDatas(View v, ViewHolder viewHolder, DynamicsModel dynamic, int pageIndex, List<CommentModel> detailModelCommentContents) {
		if (detailModelCommentContents != null) {
			int size = detailModelCommentContents.size();
			if (pageIndex == 1) {
				dynamic.CommentCentent.clear();
			}
			dynamic.CommentCentent.addAll(0, detailModelCommentContents);
			setResultSize(dynamic, v,size);
			if (isBound(viewHolder, dynamic))
				CreateCommentView(viewHolder, dynamic);
		} else
			setResultSize(dynamic, v,0);
	}

	/**
	 * A row may be recycled for another item while a request is pending. This compares the
	 * holder's current item to the model by identity, and the size check guards against a list
	 * that has shrunk.
	 */
	private boolean isBound(ViewHolder viewHolder, DynamicsModel dynamic) {
		return viewHolder.position < list.size() && list.get(viewHolder.position) == dynamic;
	}

	/**
	 * A page shorter than defaultResultCommentCount is treated as the last one. The button is
	 * hidden now, and the model is flagged so later binds keep it hidden. Example: 12 returned
	 * hides it, while 20 keeps it.
	 */
	private void setResultSize(DynamicsModel dynamic, View v, int resultSize) {
		if (resultSize < defaultResultCommentCount) {
			dynamic.isHideMoreCommentButton = true;
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Any tap first closes the comment box. The comment button then clears commentId and
	 * replyComment, so the box opens as a new comment rather than a reply.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideCommentEditLayout();
		if (id == R.id.topic_praise_button) {
			final ViewHolder viewHolder = (ViewHolder) v.getTag();
			onClickPraise(v, viewHolder);

		} else if (id == R.id.topic_comment_text) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			commentId = -1;
			replyComment = null;
			onShowComment(viewHolder, null);

		} else if (id == R.id.topic_head_image || id == R.id.topic_user_name) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			personalDetailInfo(viewHolder);
		}
	}

	/**
	 * Opens the profile of the item's author, taken from the bound item's own fields, not from any
	 * comment.
	 */
	private void personalDetailInfo(ViewHolder viewHolder) {
		DynamicsModel dynamic = list.get(viewHolder.position);
		Intent intent = new Intent(context, PersonalDetailData.class);
		ContactModel contactModel = new ContactModel();
		contactModel.newUserFace = dynamic.PictureUrl;
		contactModel.userId = String.valueOf(dynamic.UserId);
		contactModel.userName = dynamic.UserName;
		intent.putExtra("model", contactModel);
		context.startActivity(intent);
	}

	/** 显示回复框 */
	private void showReplyComment(ViewHolder viewHolder, CommentModel topicComment) {
		String author = topicComment.Author;
		long currUserId = MyApplication.getInstance().getCurrentUser().getId();
		if (currUserId != topicComment.UserId) {
			replyComment = topicComment;
			commentId = topicComment.CommenId;
		}
		onShowComment(viewHolder, author);
	}

	/**
	 * 显示评论输入框
	 * 
	 * @param viewHolder
	 *            DynamicAdapter.ViewHolder
	 */
	private void onShowComment(ViewHolder viewHolder, String author) {
		// The box and keyboard are shown only if the box is hidden, so repeated taps do not
		// re-request focus. The hint is still updated on every call.
		this.viewHolder = viewHolder;
		if (dynamicCommentLinear != null) {
			if (dynamicCommentLinear.getVisibility() != View.VISIBLE) {
				dynamicCommentLinear.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
				Tools.showInputMethod(context, commentEdit);
			}
		}
		if (commentId != -1)
			commentEdit.setHint("回复 :" + author);
		else
			commentEdit.setHint("请输入要评论的内容");
	}

	/**
	 * 点赞方法
	 * @param v
	 * @param viewHolder DynamicAdapter.ViewHolder
	 */
	private void onClickPraise(final View v, ViewHolder viewHolder) {
		// The button is disabled while a request is pending. An item already praised just shows a
		// toast and re-enables the button.
		final DynamicsModel dynamic = list.get(viewHolder.position);
		v.setEnabled(false);
		if (dynamic.IsPraise) {
			Toast.showShortToast(context, "您已赞过");
			v.setEnabled(true);
		} else {
			UserModel user = MyApplication.getInstance().getCurrentUser();
			String token = user.getToken();
			Log.api("type: " + dynamic.TypeId);
			// Types 4 and 5 are praised through ClassFunction. Other types go through
			// TopicFunction, with type 3 sent as 4: TypeId 3 sends 4, and TypeId 1 sends 1.
			if (dynamic.TypeId == 4 || dynamic.TypeId == 5) {
				dynamicClassPraise(dynamic.TypeId, viewHolder, v, dynamic, user);
			} else {
				int typeId = dynamic.TypeId == 3 ? 4 : dynamic.TypeId;
				dynamicPraise(viewHolder, v, dynamic, user, token, typeId);
			}
		}
	}

	/** 通过 TopicFunction 点赞 */
	private void dynamicPraise(final ViewHolder viewHolder, final View v, final DynamicsModel dynamic, final UserModel user, String token, int typeId) {
		// The reply is parsed as a string into ResultModel, and st 0 and st 1 both mark the item
		// praised. Any exception, such as a cast or parse failure or a null result, shows "点赞失败".
		// The button is re-enabled on both paths.
		TopicFunction topicFunction = new TopicFunction(context);
		topicFunction.addPraise(token, String.valueOf(dynamic.ObjectId), typeId, new RequestResultCallBack() {
			@Override
			public void onResult(int requestId, Object object) {
				try {
					ResultModel result = JasonParsons.parseToObject((String) object, ResultModel.class);
					if (result.getSt() == 0) {
						updatePraise(viewHolder, dynamic, user);
					} else if (result.getSt() == 1) {
						updatePraise(viewHolder, dynamic, user);
					}
					Toast.showShortToast(context, result.getMsg());
					v.setEnabled(true);
				} catch (Exception e) {
					Toast.showShortToast(context, "点赞失败");
					v.setEnabled(true);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * result 1 shows a success toast and marks the item praised. result 0 also marks it praised
	 * but shows the server message. Any other value shows the message only. A null reply or bad
	 * JSON shows "点赞失败".
	 */
	private void dynamicClassPraise(int typeId, final ViewHolder viewHolder, final View v, final DynamicsModel dynamic, final UserModel user) {
		ClassFunction classFunction = new ClassFunction(context);
		RequestResultCallBack requestResultCallBack = new RequestResultCallBack() {
				@Override public void onResult (int requestId, Object object){
					if (object == null) {
						Toast.showShortToast(context, "点赞失败");
						v.setEnabled(true);
					} else {
						JSONObject resutl;
						try {
							resutl = new JSONObject("" + object);
							if (resutl.getInt("result") == 1) {
								Toast.showShortToast(context, "点赞成功");
								updatePraise(viewHolder, dynamic, user);
							} else if (resutl.getInt("result") == 0) {
								updatePraise(viewHolder, dynamic, user);
								Toast.showShortToast(context, resutl.getString("msg"));
							} else {
								Toast.showShortToast(context, resutl.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.showShortToast(context, "点赞失败");
						}
						v.setEnabled(true);
					}
				}
			};
            // Type 4 praises by ObjectId via addArticlePraise, and type 5 by ExtObjectId via
            // thumbClassPic.
            if (typeId == 4) {
                classFunction.addArticlePraise(String.valueOf(dynamic.ObjectId), requestResultCallBack);
            }else if(typeId == 5){
			    classFunction.thumbClassPic(dynamic.ExtObjectId, requestResultCallBack);
            }
	}

	/**
	 * The model is updated even when the row is no longer bound, so the next bind shows the
	 * praise. The current user is appended last, so they get an avatar only if fewer than 3 users
	 * were listed before. Example: 2 before puts them third.
	 */
	private void updatePraise(ViewHolder viewHolder, DynamicsModel dynamic, UserModel user) {
		dynamic.IsPraise = true;
		dynamic.PraiseCount++;
		PraiseUsers topicPraiseModel = new PraiseUsers();
		topicPraiseModel.UserId = user.getId();
		topicPraiseModel.PictureUrl = user.getUserface();
		if (dynamic.PraiseUsers == null) {
			dynamic.PraiseUsers = new ArrayList<PraiseUsers>();
		}
		dynamic.PraiseUsers.add(topicPraiseModel);
		if (!isBound(viewHolder, dynamic))
			return;
		ViewTool.setTextColorDrawable(viewHolder.praiseButton, 0, R.drawable.praise_has);
		CreatePraiseView(viewHolder, dynamic);
	}

}
