/*
 * Shows one class-album photo with its author header, praise avatars and a paged comment list,
 * plus a bottom editor for posting comments or replies. onCreate reads the photo model from the
 * intent, builds the views, then fires two requests: the photo detail, whose callback fills the
 * header through showImageInfo, and the first comment page. Shared fields carry the state between
 * callbacks: classAlbum holds the photo, classAlbumComments backs the list adapter, pageindex
 * picks the page, and parentId picks the reply target. Refreshing or sending a comment resets
 * pageindex to 1, which clears the list, while "more" advances it and adds the next page.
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

/**
 * Besides the anonymous listeners, the activity itself is passed to setOnClickListener for the
 * send button, the editor panel and the "more" label, and onClick below routes those clicks by
 * view id.
 */
public class ClassImageDetail extends BaseUMActivity {
    /**
     * Key for the serializable AlbumPictureModel passed by the caller; init() reads the same
     * string written as a literal.
     */
    public static final String INTENT_PARAMS_IMAGE = "image";
    public static final String INTENT_PARAMS_POSITION = "position";
    public static final String INTENT_PARAMS_TITLE = "title";

    private TextView userName;
    private RoundedImageView headImage;
    private TextView dateTime;
    private ClassFunction classFunction;
    private GridView topicContentImage;
    private TextView topicContent;
    private TextView commentButton;
    private TextView praiseButton;
    private RelativeLayout praiseRelatice;
    private LinearLayout praiseLinear;
    private TextView praiseText;
    private LinearLayout commentLinear;
    private TextView moreCommentLoading;
    private TextView moreComment;
    private PullToRefreshListView listview;
    private View header;
    /**
     * 1-based comment page for getCommentData; the value 1 makes the callback replace the list
     * instead of adding to it.
     */
    private int pageindex = 1;
    private MyTitler myTitler;
    /** 编辑框父布局 */
    private LinearLayout classAlbumImageBottomLinear;
    /** 编辑框 */
    private EditText commentEdit;
    /** 发送按钮 */
    private TextView commentSendButton;
    /** 评论总数 */
    private TextView commentNumText;
    private RelativeLayout editRelativeLayout;
    private AlbumPictureModel classAlbum;
    /**
     * The same list instance is handed to the adapter, and a row's id is used as an index into it
     * when a comment is tapped.
     */
    private List<CommentModel> classAlbumComments = new ArrayList<CommentModel>();
    private TopicPartakeDetailCommentAdapter adapter;
    /**
     * Page size passed to the list view and compared in setResultSize to decide whether the "more"
     * label is shown.
     */
    private int pageSize = 20;
    private int totalCount;// 评论总数
    /**
     * 0 means a top-level comment; otherwise it holds the CommenId of the comment being replied
     * to, sent as a string with the new comment.
     */
    private int parentId;
    private String title = "详情";
    private View bottomLine;
    private UserModel user;
    private int gridPadding;
    private String commentContent;
    /**
     * Width passed to the image grid adapter, computed once in init() from the screen width.
     */
    private int itemWidth = 0;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate() {
        setContentView(R.layout.view_class_album_image_detail);
        // init() must run first because it creates classFunction and reads classAlbum, which both
        // requests below use.
        init();
        initView();
        // The progress dialog is dismissed only by the getImageInfo callback, not by the comment
        // request.
        RoundDialog.showRoundProcessDialog(this);
        getImageInfo();
        getCommentData();
    }

    private void getImageInfo() {
        // The intent copy of classAlbum is replaced only when result is 1 and photo is non-null;
        // showImageInfo runs in every case, so the header is filled from whichever model is held.
        classFunction.getImageInfo(classAlbum.PhotoId, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                if (object != null) {
                    AlbumPictureModel.AlbumPicrueDetailResult albumPictureResult = (AlbumPictureModel.AlbumPicrueDetailResult) object;
                    if (albumPictureResult.result == 1) {
                        if (albumPictureResult.photo != null) {
                            classAlbum = albumPictureResult.photo;
                        }
                    }
                }
                showImageInfo();
            }
        });
    }

    private void init() {
        classAlbum = (AlbumPictureModel) getIntent().getSerializableExtra("image");
        if (user == null) {
            user = MyApplication.getInstance().getCurrentUser();
        }
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
        }

        classFunction = new ClassFunction(this);
        gridPadding = DipAndPx.dip2px(this, 10);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int winwidth = dm.widthPixels;
        // For example, a 1080 px wide screen with dip2px giving 30 px yields (1080 - 60) * 0.8 =
        // 816 px.
        itemWidth = (int) ((winwidth - gridPadding * 2) * 0.8);
    }

    private void initView() {
        commentEdit = ((EditText) findViewById(R.id.input_article_comment));
        commentEdit.setHint("请输入要评论的内容");
        commentSendButton = ((TextView) findViewById(R.id.article_comment_send));
        // Routed through onClick to sendComment.
        commentSendButton.setOnClickListener(this);
        commentNumText = (TextView) findViewById(R.id.article_comment_number);
        editRelativeLayout = (RelativeLayout) findViewById(R.id.article_buttom);
        editRelativeLayout.setVisibility(View.VISIBLE);

        classAlbumImageBottomLinear = (LinearLayout) findViewById(R.id.class_album_image_bottom_linear);
        // Tapping the editor panel routes to hideDynamicEditLayout, closing the panel and the
        // keyboard.
        classAlbumImageBottomLinear.setOnClickListener(this);

        myTitler = (MyTitler) findViewById(R.id.mytitler_topic);
        myTitler.setOnBackListener(this);
        myTitler.setTextViewText(title);
        // The header is inflated without a parent and then added to the list, so initHeadView must
        // bind its children before the list uses it.
        header = this.getLayoutInflater().inflate(R.layout.topic_detail_item, null);
        initHeadView();
        listview = (PullToRefreshListView) findViewById(R.id.topic_partake_detail_list);
        listview.setPageSize(pageSize);
        listview.addHeaderView(header);
        listview.onLoadComplete();
        listview.setNoData("暂无评论");
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the comment callback clear the list before adding the
                // fresh page.
                pageindex = 1;
                getCommentData();
            }

        });
        listview.onLoadComplete();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report an id of -1, so taps on the photo header are ignored here.
                if (id != -1) {
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    CommentModel topicComment = classAlbumComments.get((int) id);
                    // Tapping one's own comment starts a top-level comment instead of a reply to
                    // oneself; any other author's comment becomes the reply target.
                    if (user.getId() == topicComment.UserId) {
                        parentId = 0;
                        commentEdit.setHint("请输入要评论的内容");
                    } else {
                        parentId = (int) topicComment.CommenId;
                        commentEdit.setHint("回复 :" + topicComment.Author);
                    }
                    classAlbumImageBottomLinear.setVisibility(View.VISIBLE);
                    Tools.showInputMethod(ClassImageDetail.this, commentEdit);
                }
            }

        });
        updateAdapter();
    }

    private void initHeadView() {
        headImage = (RoundedImageView) header.findViewById(R.id.topic_head_image);
        userName = (TextView) header.findViewById(R.id.topic_user_name);
        dateTime = (TextView) header.findViewById(R.id.topic_date_text);
        topicContent = (TextView) header.findViewById(R.id.topic_content);
        praiseButton = (TextView) header.findViewById(R.id.topic_praise_button);
        commentButton = (TextView) header.findViewById(R.id.topic_comment_text);
        praiseLinear = (LinearLayout) header.findViewById(R.id.topic_praise_head_linear);
        praiseText = (TextView) header.findViewById(R.id.topic_praise_text);
        commentLinear = (LinearLayout) header.findViewById(R.id.topic_comment_linear);
        praiseRelatice = (RelativeLayout) header.findViewById(R.id.topic_praise_relative);
        topicContentImage = (GridView) header.findViewById(R.id.topic_content_image);
        // The inline comment block and the bottom divider of the header layout are hidden;
        // comments appear in the list instead.
        commentLinear.setVisibility(View.GONE);
        moreCommentLoading = (TextView) header.findViewById(R.id.more_comment_loading);
        moreComment = (TextView) header.findViewById(R.id.more_comment);
        bottomLine = header.findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.GONE);

        praiseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button stays disabled until the response arrives, so a second tap cannot
                // send a duplicate praise.
                v.setEnabled(false);
                if (classAlbum.IsPraise) {
                    Toast.showShortToast(ClassImageDetail.this, "您已赞过");
                    v.setEnabled(true);
                } else {
                    classFunction.addClassAlbumImagePraise(classAlbum.PhotoId, new RequestResultCallBack() {
                        @Override
                        public void onResult(int code, Object object) {
                            try {
                                // This callback receives the raw JSON string, unlike the detail
                                // and comment callbacks, which get parsed objects; a null or
                                // unparseable response throws and falls to the "点赞失败" toast.
                                ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
                                // Results 0 and 1 are both treated as praised; the current user is
                                // inserted at the front so their avatar shows first without
                                // reloading the photo.
                                if (resultModel.result == 0 || resultModel.result == 1) {
                                    classAlbum.IsPraise = true;
                                    PraiseUsers topicPraiseModel = new PraiseUsers();
                                    topicPraiseModel.UserId = user.getId();
                                    topicPraiseModel.UserFace = user.getUserface();
                                    // CreatePraiseView displays PictureUrl, so the user's face URL
                                    // is stored there as well as in UserFace.
                                    topicPraiseModel.PictureUrl = user.getUserface();
                                    if (classAlbum.Praise == null) {
                                        classAlbum.Praise = new ArrayList<PraiseUsers>();
                                    }
                                    classAlbum.Praise.add(0, topicPraiseModel);
                                    initPraiseButton((TextView) v);
                                    initPraiseView(praiseLinear, praiseText, praiseRelatice);
                                }
                                // The server's message is shown whether or not the praise was
                                // recorded.
                                Toast.showShortToast(ClassImageDetail.this, resultModel.getMsg());
                                v.setEnabled(true);
                            } catch (Exception e) {
                                Toast.showShortToast(ClassImageDetail.this, "点赞失败");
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
                // A plain comment always clears any reply target left by a row tap.
                parentId = 0;
                classAlbumImageBottomLinear.setVisibility(View.VISIBLE);
                commentEdit.setHint("请输入要评论的内容");
                Tools.showInputMethod(ClassImageDetail.this, commentEdit);
            }
        });
        // Routed through onClick, which disables the label before loading the next page.
        moreComment.setOnClickListener(this);
    }

    private void showImageInfo() {
        bitmapUtils.display(headImage, classAlbum.UserFace);
        userName.setText(classAlbum.UserName);
        // PubTime is shown as month-day and hour:minute, for example "03-15 09:42".
        dateTime.setText(DateUtil.formatDateToString(classAlbum.PubTime, "MM-dd HH:mm"));
        topicContent.setText(classAlbum.PhotoCaption);
        initPraiseButton(praiseButton);
        initPraiseView(praiseLinear, praiseText, praiseRelatice);
        showGridImageView(topicContentImage, classAlbum);
    }

    /**
     * The icon follows IsPraise, so it is redrawn after a successful praise as well as on the
     * first display.
     */
    private void initPraiseButton(TextView praiseButton) {
        if (classAlbum.IsPraise) {
            ViewTool.setTextColorDrawable(praiseButton, 0, R.drawable.praise_has);
        } else {
            ViewTool.setTextColorDrawable(praiseButton, 0, R.drawable.selector_icon_praise);
        }
    }

    private void initPraiseView(LinearLayout praiseLinear, TextView praiseText, RelativeLayout praiseRelatice) {
        // A null or empty praise list hides the whole praise row.
        if (classAlbum.Praise == null || classAlbum.Praise.size() == 0) {
            praiseRelatice.setVisibility(View.GONE);
        } else {
            praiseRelatice.setVisibility(View.VISIBLE);
            CreatePraiseView(praiseLinear, praiseText, classAlbum);
        }
    }

    /**
     * With 5 praisers the text becomes "等5人觉得很赞" and only the first 3 avatars are added; with 2 it
     * reads "2人觉得很赞" with 2 avatars. Old avatars are removed first so redrawing after a praise
     * does not duplicate them.
     */
    private void CreatePraiseView(LinearLayout praiseLinear, TextView praiseTextView, AlbumPictureModel albumPic) {
        praiseLinear.removeAllViews();
        String praiseText = "人觉得很赞";
        int size = albumPic.Praise.size();
        if (size > 3) {
            praiseText = "等" + size + praiseText;
            size = 3;
        } else {
            praiseText = size + praiseText;
        }
        praiseTextView.setText(praiseText);
        for (int i = 0; i < size; i++) {
            PraiseUsers topicPraise = albumPic.Praise.get(i);
            View praiseHeadImageView = LayoutInflater.from(this).inflate(R.layout.praise_head_image_item, null);
            RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageView.findViewById(R.id.praise_head_image);
            bitmapUtils.display(praiseImage, topicPraise.PictureUrl);
            praiseLinear.addView(praiseHeadImageView);
        }
    }

    private void showGridImageView(GridView topicContentImage, AlbumPictureModel topicDetail) {
        // The grid shows a single image built from PhotoUrl; an empty URL hides the grid instead.
        if (!TextUtils.isEmptyString(topicDetail.PhotoUrl)) {
            topicContentImage.setVisibility(View.VISIBLE);
            List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            ImageInfo imageInfo = new ImageInfo(topicDetail.PhotoUrl);
            imageInfo.setUpload(true);
            imageInfos.add(imageInfo);
            // Only the first call installs an adapter with one column; later calls just make the
            // grid visible again.
            if (topicContentImage.getAdapter() == null) {
                topicContentImage.setNumColumns(1);
                CameraAlbumImageAdapter adapter = new CameraAlbumImageAdapter(this, imageInfos, itemWidth, 0);
                topicContentImage.setAdapter(adapter);
            }
        } else {
            topicContentImage.setVisibility(View.GONE);
        }
    }

    /**
     * 加载列表数据
     */
    private void getCommentData() {
        // The page number is sent as a string.
        classFunction.getAlbumComment(classAlbum.PhotoId, String.valueOf(pageindex), new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                // The refresh and loading indicators are stopped and the "more" label re-enabled
                // whatever the outcome, so the list never stays in a loading state.
                listview.onRefreshComplete();
                listview.onLoadComplete();
                moreCommentLoading.setVisibility(View.GONE);
                moreComment.setEnabled(true);
                if (object != null) {
                    CommentModel.AlbumCommentResult topicCommentResult = (CommentModel.AlbumCommentResult) object;
                    if (topicCommentResult.result == 1) {
                        List<CommentModel> results = topicCommentResult.items;
                        if (results != null) {
                            // totalCount comes from the server, not the list length, and
                            // updateAdapter shows it in the comment count.
                            totalCount = topicCommentResult.TotalCount;
                            int size = results.size();
                            // For example, 20 results show the "more" label and 7 hide it, because
                            // fewer than pageSize means no further page.
                            setResultSize(size);
                            // Page 1 clears the list; every page, the first included, is inserted
                            // at index 0, so a later page lands ahead of earlier ones.
                            if (pageindex == 1) {
                                classAlbumComments.clear();
                            }
                            classAlbumComments.addAll(0, results);
                            updateAdapter();
                            listview.setResultSize(pageSize - 1);
                        } else {
                            // A null item list, a result other than 1 or a null response all hide
                            // the "more" label.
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
     * The first call, made from initView before any data, creates the adapter over the shared list
     * and shows a count of 0; later calls pass the same list and refresh the rows.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new TopicPartakeDetailCommentAdapter(this, classAlbumComments);
            listview.setAdapter(adapter);
        } else {
            adapter.setList(classAlbumComments);
            adapter.notifyDataSetChanged();
        }
        commentNumText.setText(String.valueOf(totalCount));
    }

    /**
     * Sizes above pageSize leave the label's visibility unchanged.
     */
    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            moreComment.setVisibility(View.GONE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            moreComment.setVisibility(View.GONE);
        } else if (resultSize == pageSize) {
            moreComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.article_comment_send) {
            sendComment();
        } else if (id == R.id.more_comment) {
            // The label stays disabled until the comment callback re-enables it, so page requests
            // cannot overlap.
            moreComment.setEnabled(false);
            moreComment();
        } else if (id == R.id.class_album_image_bottom_linear) {
            hideDynamicEditLayout();
        }
    }

    /**
     * 隐藏留言控件
     */
    public void hideDynamicEditLayout() {
        // Only acts while the panel is showing, so repeated calls do nothing.
        if (classAlbumImageBottomLinear.getVisibility() == View.VISIBLE) {
            Tools.hideInputMethod(this);
            classAlbumImageBottomLinear.setVisibility(View.GONE);
        }
    }

    private void moreComment() {
        moreCommentLoading.setVisibility(View.VISIBLE);
        // The index is advanced before the request and stays advanced whatever the result.
        pageindex++;
        getCommentData();
    }

    private void sendComment() {
        commentContent = commentEdit.getText().toString();
        // Empty input and input over 200 chars (String.length counts UTF-16 units) are rejected
        // with a toast and nothing is sent.
        if (TextUtils.isEmptyString(commentContent)) {
            Toast.showShortToast(this, "发送内容不能为空");
        } else if (commentContent.length() > 200) {
            Toast.showShortToast(this, "评论字数太长,不能超过200个中文字符");
        } else {
            setSendCommentParams(false, R.drawable.shape_plain);
            RoundDialog.showRoundProcessDialog(this);
            if (user == null) {
                user = MyApplication.getInstance().getCurrentUser();
            }
            // parentId is 0 for a top-level comment or the target comment's id for a reply.
            classFunction.addClassAlbumImageComment(classAlbum.PhotoId, String.valueOf(parentId), commentContent,
                    new RequestResultCallBack() {

                        @Override
                        public void onResult(int code, Object object) {
                            RoundDialog.cancelRoundDialog();
                            try {
                                ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
                                // On success the editor text, reply target and page are reset and
                                // page 1 is reloaded, so the new comment appears with the updated
                                // total.
                                if (resultModel.result == 1) {
                                    Toast.showShortToast(ClassImageDetail.this, "评论成功");
                                    commentEdit.setText("");
                                    parentId = 0;
                                    pageindex = 1;
                                    hideDynamicEditLayout();
                                    getCommentData();
                                } else {
                                    Toast.showShortToast(ClassImageDetail.this, "评论失败");
                                }
                            } catch (Exception e) {
                                Toast.showShortToast(ClassImageDetail.this, "评论失败");
                                e.printStackTrace();
                            }
                            setSendCommentParams(true, R.drawable.selector_button_green);
                        }
                    });
        }
    }

    private void setSendCommentParams(boolean isEnabled, int backgroundResource) {
        commentSendButton.setEnabled(isEnabled);
        commentSendButton.setBackgroundResource(backgroundResource);
        // Padding is reapplied because setBackgroundResource can replace the view's padding with
        // the drawable's own; here 20 dp left and right, 10 dp top and bottom.
        final int paddingLeftRight = DipAndPx.dip2px(ClassImageDetail.this, 20);
        final int paddingTopBottom = DipAndPx.dip2px(ClassImageDetail.this, 10);
        commentSendButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
    }
}
