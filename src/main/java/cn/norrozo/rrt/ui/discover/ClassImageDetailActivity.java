/*
 * Shows one class album photo with its author, caption, praise avatars and a paged comment list,
 * and lets the current user praise it, comment on it or reply to a comment. onCreate reads the
 * photo from the launching intent, builds the views and the list header, then asks ClassFunction
 * for fresh photo details and the first page of comments. Both requests, plus the praise and
 * comment posts, finish in callbacks that update shared fields (classAlbum, classAlbumComments,
 * pageindex, totalCount, parentId) and redraw the views. init must run before initView and the
 * requests, since it sets classAlbum, user, bitmapUtils and classFunction.
 */
package cn.norrozo.rrt.ui.discover;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.adapter.TopicPartakeDetailCommentAdapter;
import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassImageDetailActivity extends BaseUMActivity {

	public static final String INTENT_PARAMS_IMAGE = "image";

	public static final String INTENT_PARAMS_POSITION = "position";

	private TextView praiseButton;

	private TextView commentNumText;

	private RoundedImageView headImage;

	private TextView userName;

	private TextView dateTime;

	private TextView topicContent;

	private TextView commentButton;

	private View bottomLine;

	private LinearLayout praiseLinear;

	private LinearLayout commentLinear;

	private RelativeLayout praiseRelatice;

	private GridView topicContentImage;

	private View header;

	private BitmapUtils bitmapUtils;

	private int gridPadding;

	private int itemWidth = 0;

	private EditText commentEdit;

	private TextView commentSendButton;

	private TextView praiseText;

	private LinearLayout classAlbumImageBottomLinear;

	private TextView moreCommentLoading;

	private TextView moreComment;

	private RelativeLayout editRelativeLayout;

	private PullToRefreshListView listview;

	/**
	 * One-based comment page to fetch next. It is reset to 1 by pull-to-refresh and after a
	 * successful post, and increased by moreComment.
	 */
	private int pageindex = 1;

	/**
	 * Total comment count from the last successful page. It stays 0 until then, and updateAdapter
	 * shows it in commentNumText.
	 */
	private int totalCount;

	// 图片的评论信息
	private List<CommentModel> classAlbumComments = new ArrayList<CommentModel>();

	private TopicPartakeDetailCommentAdapter adapter;

	private MyTitler myTitler;

	/**
	 * Used both as the list's page size and in setResultSize: only a page of exactly 20 items
	 * shows the "more" button.
	 */
	private int pageSize = 20;

	private String commentContent;

	/**
	 * Target of the next post. 0 means a top-level comment; otherwise it is the CommenId of the
	 * comment being replied to, sent as a string.
	 */
	private int parentId;

	private UserModel user;

	/**
	 * Starts as the intent's copy and is replaced by the server detail when that request succeeds.
	 * The praise handler changes IsPraise and Praise on whichever object is current.
	 */
	private AlbumPictureModel classAlbum;

	private String title = "详情";

	private ClassFunction classFunction;

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_class_album_image_detail);
		init();
		initView();
		getImageInfo();
		getCommentData();
	}

	/**
	 * 获取图片信息的数据
	 */
	private void getImageInfo() {
		// showImageInfo runs whether or not the request succeeds, so the header falls back to the
		// intent's data on a null or non-1 result.
		classFunction.getImageInfo(classAlbum.PhotoId,
				new RequestResultCallBack() {

					@Override
					public void onResult(int method, Object result) {
						if (result != null) {
							// This callback receives an already parsed result object, while the
							// praise and comment callbacks receive a JSON string that they parse
							// themselves.
							AlbumPictureModel.AlbumPicrueDetailResult albumPictureResult = (AlbumPictureModel.AlbumPicrueDetailResult) result;
							if (albumPictureResult.result == 1
									&& albumPictureResult.photo != null) {
								classAlbum = albumPictureResult.photo;
							}
						}
						showImageInfo();
					}
				});
	}

	private void init() {
		classAlbum = (AlbumPictureModel) getIntent().getSerializableExtra(
				INTENT_PARAMS_IMAGE);
		if (user == null) {
			// If this is still null, sendComment tries again before posting. The item and praise
			// handlers call user.getId() directly.
			user = MyApplication.getInstance().getCurrentUser();
		}

		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		}
		classFunction = new ClassFunction(this);

		gridPadding = DipAndPx.dip2px(this, 10);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels;

		// Example: a 1080px-wide screen at density 3 gives gridPadding 30, so itemWidth is (1080 -
		// 60) * 0.8 = 816.
		itemWidth = (int) ((screenWidth - gridPadding * 2) * 0.8); // 具体的小item的宽度是屏幕宽度的80%
	}

	private void initView() {
		commentEdit = (EditText) findViewById(R.id.input_article_comment);
		commentEdit.setHint("请输入要评论的内容");
		commentSendButton = (TextView) findViewById(R.id.article_comment_send);
		commentSendButton.setOnClickListener(this);
		commentNumText = (TextView) findViewById(R.id.article_comment_number);

		editRelativeLayout = (RelativeLayout) findViewById(R.id.article_buttom);
		editRelativeLayout.setVisibility(View.VISIBLE);

		classAlbumImageBottomLinear = (LinearLayout) findViewById(R.id.class_album_image_bottom_linear);
		classAlbumImageBottomLinear.setOnClickListener(this);

		myTitler = (MyTitler) findViewById(R.id.mytitler_topic);
		myTitler.setOnBackListener(this);

		myTitler.setTextViewText(title);

		// Inflated without a parent. initHeadView must run before the header is added, because it
		// looks up every header child view.
		header = getLayoutInflater().inflate(R.layout.topic_detail_item, null);

		initHeadView();
		listview = (PullToRefreshListView) findViewById(R.id.topic_partake_detail_list);
		listview.setPageSize(pageSize);
		listview.addHeaderView(header);
		listview.onLoadComplete();
		listview.setNoData("暂无评论");
		// Resetting to page 1 makes getCommentData clear the list before adding the fresh page.
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageindex = 1;
				getCommentData();
			}
		});

		listview.onLoadComplete();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows report id -1 and are ignored. For other rows the id is used directly
				// as an index into classAlbumComments.
				if (id != -1) {
					commentEdit.setFocusable(true);
					commentEdit.requestFocus();
					CommentModel topicComment = classAlbumComments.get((int) id);
					// Tapping your own comment starts a new top-level comment instead of a reply
					// to yourself.
					if (user.getId() == topicComment.UserId) {
						parentId = 0;
						commentEdit.setHint("请输入要评论的内容");
					} else {
						parentId = (int) topicComment.CommenId;
						commentEdit.setHint("回复 :" + topicComment.Author);
					}

					classAlbumImageBottomLinear.setVisibility(View.VISIBLE);

					Tools.showInputMethod(ClassImageDetailActivity.this,
							commentEdit);
				}
			}
		});

		updateAdapter();
	}

	private void initHeadView() {
		headImage = (RoundedImageView) header
				.findViewById(R.id.topic_head_image);
		userName = (TextView) header.findViewById(R.id.topic_user_name);
		dateTime = (TextView) header.findViewById(R.id.topic_date_text);
		topicContent = (TextView) header.findViewById(R.id.topic_content);
		praiseButton = (TextView) header.findViewById(R.id.topic_praise_button);
		commentButton = (TextView) header.findViewById(R.id.topic_comment_text);

		praiseLinear = (LinearLayout) header
				.findViewById(R.id.topic_praise_head_linear);
		praiseText = (TextView) header.findViewById(R.id.topic_praise_text);
		commentLinear = (LinearLayout) header
				.findViewById(R.id.topic_comment_linear);
		praiseRelatice = (RelativeLayout) header
				.findViewById(R.id.topic_praise_relative);
		topicContentImage = (GridView) header
				.findViewById(R.id.topic_content_image);

		commentLinear.setVisibility(View.GONE);

		moreCommentLoading = (TextView) header
				.findViewById(R.id.more_comment_loading);
		moreComment = (TextView) header.findViewById(R.id.more_comment);
		bottomLine = header.findViewById(R.id.bottom_line);

		bottomLine.setVisibility(View.GONE);

		praiseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The button stays disabled until the request answers, so repeated taps send one
				// request. Every branch below enables it again.
				v.setEnabled(false);
				if (classAlbum.IsPraise) {
					Toast.showShortToast(ClassImageDetailActivity.this,
							"您已赞过");
					v.setEnabled(true);
				} else {
					classFunction.addClassAlbumImagePraise(
							classAlbum.PhotoId, new RequestResultCallBack() {

								@Override
								public void onResult(int method, Object result) {
									try {
										ResultModel resultModel = JasonParsons
												.parseToObject(
														(String) result,
														ResultModel.class);
										// Result codes 0 and 1 both mark the photo as praised
										// locally. The current user is inserted at index 0 so
										// their avatar is among the first three that
										// CreatePraiseView draws from PictureUrl.
										if (resultModel.result == 0
												|| resultModel.result == 1) {
											classAlbum.IsPraise = true;
											PraiseUsers topicPraiseModel = new PraiseUsers();
											topicPraiseModel.UserId = user
													.getId();
											topicPraiseModel.UserFace = user
													.getUserface();
											topicPraiseModel.PictureUrl = user
													.getUserface();
											if (classAlbum.Praise == null) {
												classAlbum.Praise = new ArrayList<PraiseUsers>();
											}
											classAlbum.Praise
													.add(0, topicPraiseModel);
											initPraiseButton((TextView) v);
											initPraiseView(praiseLinear,
													praiseText, praiseRelatice);
										}
										// Shows the server's message whatever the result code.
										Toast.showShortToast(
												ClassImageDetailActivity.this,
												resultModel.getMsg());
										v.setEnabled(true);
									} catch (Exception e) {
										Toast.showShortToast(
												ClassImageDetailActivity.this,
												"点赞失败");
										v.setEnabled(true);
										e.printStackTrace();
									}
								}
							});
				}
			}
		});

		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
				// The header's comment button always starts a top-level comment, which clears any
				// reply target set by a row tap.
				parentId = 0;
				classAlbumImageBottomLinear.setVisibility(View.VISIBLE);
				commentEdit.setHint("请输入要评论的内容");
				Tools.showInputMethod(ClassImageDetailActivity.this,
						commentEdit);
			}
		});
		// Handled by onClick below, along with the send button and the bottom overlay.
		moreComment.setOnClickListener(this);
	}

	private void showImageInfo() {
		// Called once per detail request, after classAlbum holds its final value.
		bitmapUtils.display(headImage, classAlbum.UserFace);
		userName.setText(classAlbum.UserName);
		dateTime.setText(DateUtil.formatDateToString(classAlbum.PubTime,
				"MM-dd HH:mm"));
		topicContent.setText(classAlbum.PhotoCaption);
		initPraiseButton(praiseButton);
		initPraiseView(praiseLinear, praiseText, praiseRelatice);

		showGridImageView(topicContentImage, classAlbum);
	}

	/**
	 * 点赞图标的显示
	 */
	private void initPraiseButton(TextView praiseButton) {
		if (classAlbum.IsPraise) {
			ViewTool.setTextColorDrawable(praiseButton, 0,
					R.drawable.praise_has);
		} else {
			ViewTool.setTextColorDrawable(praiseButton, 0,
					R.drawable.selector_icon_praise);
		}
	}

	/**
	 * 点赞布局的内容添加
	 */
	private void initPraiseView(LinearLayout praiseLinear,
			TextView praiseText, RelativeLayout praiseRelatice) {
		// A null or empty praise list hides the whole praise row.
		if (classAlbum.Praise == null || classAlbum.Praise.size() == 0) {
			praiseRelatice.setVisibility(View.GONE);
		} else {
			praiseRelatice.setVisibility(View.VISIBLE);
			CreatePraiseView(praiseLinear, praiseText, classAlbum);
		}
	}

	/**
	 * 创建点赞内容
	 */
	private void CreatePraiseView(LinearLayout praiseLinear,
			TextView praiseText, AlbumPictureModel topicDetail) {
		// Clearing first keeps the avatars from being added twice when the row is redrawn after a
		// praise.
		praiseLinear.removeAllViews();
		String textStr = "人觉得很赞";
		int praiseSize = topicDetail.Praise.size();

		int maxPraise = 3;

		// Example: with 5 praises the text becomes "等5人觉得很赞" and three avatars are drawn. With 2
		// praises it is "2人觉得很赞" with two avatars.
		if (praiseSize > maxPraise) {
			textStr = "等" + praiseSize + textStr;
			praiseSize = maxPraise;
		} else {
			textStr = praiseSize + textStr;
		}
		praiseText.setText(textStr);
		for (int i = 0; i < praiseSize; i++) {
			PraiseUsers topicPraise = topicDetail.Praise.get(i);
			View praiseHeadImageView = LayoutInflater.from(this).inflate(
					R.layout.praise_head_image_item, null);
			RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageView
					.findViewById(R.id.praise_head_image);

			bitmapUtils.display(praiseImage, topicPraise.PictureUrl);

			praiseLinear.addView(praiseHeadImageView);
		}
	}

	/**
	 * 显示图片的布局
	 */
	private void showGridImageView(GridView topicContentImage,
			AlbumPictureModel topicDetail) {
		// Only the single PhotoUrl is shown, in one column of width itemWidth. The adapter is
		// created the first time only and is kept on later calls.
		if (!TextUtils.isEmptyString(topicDetail.PhotoUrl)) {

			topicContentImage.setVisibility(View.VISIBLE);

			List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

			ImageInfo imageInfo = new ImageInfo(topicDetail.PhotoUrl);
			imageInfo.setUpload(true);
			imageInfos.add(imageInfo);
			if (topicContentImage.getAdapter() == null) {

				topicContentImage.setNumColumns(1);

				CameraAlbumImageAdapter adapter = new CameraAlbumImageAdapter(
						this, imageInfos, itemWidth, 0);
				topicContentImage.setAdapter(adapter);
			}
		} else {
			topicContentImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentData() {
		classFunction.getAlbumComment(classAlbum.PhotoId,
				String.valueOf(pageindex), new RequestResultCallBack() {

					public void onResult(int method, Object result) {
						// The refresh and load indicators and the "more" button are reset before
						// the result is checked, so they recover even when the request fails.
						listview.onRefreshComplete();
						listview.onLoadComplete();
						moreCommentLoading.setVisibility(View.GONE);
						moreComment.setEnabled(true);
						if (result != null) {
							CommentModel.AlbumCommentResult topicCommentResult = (CommentModel.AlbumCommentResult) result;
							if (topicCommentResult.result == 1) {
								List<CommentModel> results = topicCommentResult.items;
								if (results != null) {
									totalCount = topicCommentResult.TotalCount;
									int size = results.size();
									// Decides from this page's size whether the "more" button
									// stays visible.
									setResultSize(size);
									if (pageindex == 1) {
										classAlbumComments.clear();
									}
									// Each new page is inserted at the front. Example: page 1
									// gives A..T, then page 2's items are placed before A, not
									// after T.
									classAlbumComments.addAll(0, results);
									updateAdapter();
									listview.setResultSize(pageSize - 1);
								} else {
									listview.setResultSize(0);
									setResultSize(0);
								}
							} else {
								listview.setResultSize(0);
								setResultSize(0);
							}
						} else {
							listview.setResultSize(0);
							setResultSize(0);
						}
					}
				});
	}

	/**
	 * 刷新评论列表的适配器
	 */
	private void updateAdapter() {
		// The first call, from initView, attaches an adapter over the still-empty list. Later
		// calls pass the same list back and ask it to redraw.
		if (adapter == null) {
			adapter = new TopicPartakeDetailCommentAdapter(this,
					classAlbumComments);
			listview.setAdapter(adapter);
		} else {
			adapter.setList(classAlbumComments);
			adapter.notifyDataSetChanged();
		}
		commentNumText.setText(String.valueOf(totalCount));
	}

	/**
	 * 设置加载更多
	 * 
	 * @param size
	 */
	public void setResultSize(int size) {
		// 0 or 1–19 items hide "more", and exactly 20 shows it. A size above 20 leaves its
		// visibility unchanged.
		if (size == 0) {
			moreComment.setVisibility(View.GONE);
		} else if (size > 0 && size < pageSize) {
			moreComment.setVisibility(View.GONE);
		} else if (size == pageSize) {
			moreComment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_comment_send:
			sendComment();
			break;
		case R.id.more_comment:
			// Disabled until getCommentData's callback enables it again, so repeated taps don't
			// request several pages.
			moreComment.setEnabled(false);
			moreComment();
			break;
		case R.id.class_album_image_bottom_linear:
			// Tapping the bottom overlay closes the comment editor and the keyboard.
			hideDynamicEditLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏编辑回复的布局
	 */
	public void hideDynamicEditLayout() {
		// Acts only while the editor layout is visible, so calling it again does nothing.
		if (classAlbumImageBottomLinear.getVisibility() == View.VISIBLE) {
			Tools.hideInputMethod(this);
			classAlbumImageBottomLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * 查看更多评论
	 */
	private void moreComment() {
		moreCommentLoading.setVisibility(View.VISIBLE);
		// Moves to the next page before the request, and getCommentData reads pageindex when
		// building it.
		pageindex++;
		getCommentData();
	}

	/**
	 * 发送评论信息
	 */
	private void sendComment() {
		commentContent = commentEdit.getText().toString();
		if (TextUtils.isEmptyString(commentContent)) {
			Toast.showShortToast(this, "发送内容不能为空");
		} else if (commentContent.length() > 200) {
			Toast.showShortToast(this, "评论字数太长,不能超过200个中文字符");
		} else {
			// Disables and greys out the send button for the length of the request. It is restored
			// at the end of the callback whatever the outcome.
			setSendCommentParams(false, R.drawable.shape_plain);
			RoundDialog.showRoundProcessDialog(this);
			if (user == null) {
				user = MyApplication.getInstance().getCurrentUser();
			}
			classFunction.addClassAlbumImageComment(classAlbum.PhotoId,
					String.valueOf(parentId), commentContent,
					new RequestResultCallBack() {
						@Override
						public void onResult(int method, Object result) {
							RoundDialog.cancelRoundDialog();
							try {
								ResultModel resultModel = JasonParsons
										.parseToObject((String) result,
												ResultModel.class);
								if (resultModel.result == 1) {
									Toast.showShortToast(
											ClassImageDetailActivity.this,
											"评论成功");
									// On success the input and reply target are cleared and page 1
									// is reloaded, so the new comment appears with a fresh total.
									commentEdit.setText("");
									parentId = 0;
									pageindex = 1;
									hideDynamicEditLayout();
									getCommentData();
								} else {
									Toast.showShortToast(
											ClassImageDetailActivity.this,
											"评论失败");
								}

							} catch (Exception e) {
								Toast.showShortToast(
										ClassImageDetailActivity.this, "评论失败");
								e.printStackTrace();
							}
							setSendCommentParams(true,
									R.drawable.selector_button_green);
						}
					});
		}
	}

	/**
	 * 设置发送评论的参数
	 */
	private void setSendCommentParams(boolean enabled, int btnBackground) {
		commentSendButton.setEnabled(enabled);
		commentSendButton.setBackgroundResource(btnBackground);
		// setBackgroundResource can replace padding with the drawable's own, so 20dp horizontal
		// and 10dp vertical padding is set again after each background change.
		int pad = DipAndPx.dip2px(this, 20);
		int pad_top = DipAndPx.dip2px(this, 10);
		commentSendButton.setPadding(pad, pad_top, pad, pad_top);
	}

}
