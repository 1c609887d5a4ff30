/*
 * Shows one dynamic post passed in through the Intent, with its author header, body, praise
 * avatars and a paged comment list. It lets the current user praise the post, comment on it, reply
 * to other comments and share it. onCreate runs init, initView, getLogInfo and getdynamicComment
 * in that order: init must supply dynamic and bitmapUtils before initHeadView reads them, and
 * initView must create the list, header and content views that the two network callbacks write
 * into. The shared dynamic object is updated in place as praises and comments succeed, and
 * setResult hands it back with its list position when the screen is left by the title bar or the
 * back key. Comment paging is driven by pageindex, which refresh and a successful send reset to 1
 * and the more-comments link advances.
 */
package cn.norrozo.rrt.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.TopicPartakeDetailCommentAdapter;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.DynamicsLogResult;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 *
 */
public class DynamicLogDetailActivity extends BaseUMActivity {

    // 动态详情Intent传参动态对象
    public static final String INTENT_PARAMS_DYNAMIC = "dynamic";
    // 动态详情Intent传参动态在列表中的不同位置
    public static final String INTENT_PARAMS_POSITION = "position";
    // 评论列表控件
    private PullToRefreshListView listview;
    // 评论内容
    private EditText commentEdit;
    // 发送评论按钮
    private TextView commentSendButton;
    // 评论个数
    private TextView commentNumText;
    // 第一页为1
    private int pageindex = 1;
    // 评论内容
    private String commentContent;
    // 父ID 用于多级评论
    private int parentId;
    // 底部去评论部分布局
    private RelativeLayout editRelativeLayout;
    // 评论列表
    private List<CommentModel> topicComments = new ArrayList<CommentModel>();
    // 利用Bitmap显示图片
    private BitmapUtils bitmapUtils;
    // listview中的header
    private View header;
    // 每页条数
    private int pageSize = 20;
    // 用户类
    private UserModel user;
    // 点击更多评论
    private TextView moreComment;
    // 更多评论加载提示
    private TextView moreCommentLoading;
    // 评论适配器
    private TopicPartakeDetailCommentAdapter adapter;
    // 标题栏
    private MyTitler myTitler;
    // 动态类
    private DynamicsModel dynamic;
    // 动态内容
    private TextView dynamicLogContentText;
    // 动态内容
    private WebView dynamicLogContent;
    // 分享
    private SharePopup sharePopup;
    // 动态详情Intent传参动态对象在不同列表中的位置
    private int position = -1;

    @Override
    protected void onCreate() {
        setContentView(R.layout.dynamic_log_detail);
        init();
        initView();
        // The header first shows the body carried in the Intent; this request may later replace it
        // with the body returned by the server.
        getLogInfo();
        // Loads page pageindex, still 1 here, into the list that updateAdapter has already bound.
        getdynamicComment();
    }

    /**
     * 获取动态以后添加的内容
     */
    private void getLogInfo() {
        DynamicFunction dynamicFunction = new DynamicFunction(this);
        // Looks the post up by ObjectId. The body is replaced only when the reply is a
        // DynamicsLogResult with st 0 and both msg and msg.list present; otherwise the Intent's
        // body stays on screen.
        dynamicFunction.logInfo(String.valueOf(dynamic.ObjectId),
                new RequestResultCallBack() {

                    @Override
                    public void onResult(int code, Object object) {
                        if (object != null) {
                            DynamicsLogResult dynamicsLogResult = (DynamicsLogResult) object;
                            if (dynamicsLogResult.st == 0
                                    && dynamicsLogResult.msg != null
                                    && dynamicsLogResult.msg.list != null) {
                                showBody(dynamicsLogResult.msg.list.Body);

                            }
                        }
                    }
                });
    }

    /**
     * @param Body 动态内容
     */
    protected void showBody(String Body) {
        // The body goes to one of two views. When matcherHtmlLable accepts it, the WebView renders
        // it inside the html_web string template and the TextView is hidden; otherwise the
        // TextView shows it through Html.fromHtml and the WebView is hidden. Both branches set
        // both visibilities, so a second call from getLogInfo can switch views.
        if (TextUtils.matcherHtmlLable(Body)) {
            /**
             * 根据动态的内容判断，如果有html内容分开显示
             */
            dynamicLogContent.loadDataWithBaseURL(null,
                    String.format(getString(R.string.html_web), Body),
                    "text/html", "utf-8", null);
            dynamicLogContentText.setVisibility(View.GONE);
            dynamicLogContent.setVisibility(View.VISIBLE);
        } else {
            dynamicLogContentText.setText(Html.fromHtml(Body));
            dynamicLogContentText.setVisibility(View.VISIBLE);
            dynamicLogContent.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化变量
     */
    private void init() {
        // The post and its position in the caller's list arrive as Intent extras; position stays
        // -1 when the caller sends none, and setResult returns that value unchanged.
        dynamic = (DynamicsModel) getIntent().getSerializableExtra(
                INTENT_PARAMS_DYNAMIC);
        position = getIntent().getIntExtra(INTENT_PARAMS_POSITION, -1);
        // user and bitmapUtils are only created while still null; failed avatar loads fall back to
        // default_head.
        if (user == null)
            user = MyApplication.getInstance().getCurrentUser();
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
        }
    }

    private void initView() {
        commentEdit = (EditText) findViewById(R.id.input_article_comment);
        commentEdit.setHint("请输入要评论的内容");
        commentSendButton = (TextView) findViewById(R.id.article_comment_send);
        // Send, share and more-comments clicks all go to this activity's onClick, which dispatches
        // on view id.
        commentSendButton.setOnClickListener(this);
        commentNumText = (TextView) findViewById(R.id.article_comment_number);
        editRelativeLayout = (RelativeLayout) findViewById(R.id.article_buttom);
        editRelativeLayout.setVisibility(View.VISIBLE);
        myTitler = (MyTitler) findViewById(R.id.mytitler_dynamic_log_detail);
        findViewById(R.id.title_share_text).setOnClickListener(this);
        myTitler.setOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's back action hides the keyboard, records the result and then
                // finishes, giving the same result as the back key.
                Tools.hideInputMethod(DynamicLogDetailActivity.this);
                setResult();
                finish();
            }
        });
        myTitler.setTextViewText("详情");
        // The header holds the post itself and scrolls with the comments; initHeadView runs before
        // addHeaderView so that its views are filled and its listeners attached.
        header = getLayoutInflater().inflate(
                R.layout.dynamic_log_detail_item, null);
        initHeadView();
        listview = (PullToRefreshListView) findViewById(R.id.dynamic_log_detail_list);
        listview.setPageSize(pageSize);
        listview.addHeaderView(header);
        listview.onLoadComplete();
        listview.setNoData("暂无评论");
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so the callback clears the old comments
                // before adding the new ones.
                pageindex = 1;
                getdynamicComment();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View v, int position, long id) {
                // The header row reports id -1, so taps on the post itself are ignored; for
                // comment rows the id is used directly as the index into topicComments.
                if (id != -1) {
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    CommentModel comment = topicComments
                            .get((int) id);
                    // Tapping one's own comment starts a new top-level comment with parentId 0.
                    // Tapping someone else's comment makes the next send a reply to that comment's
                    // CommenId, and the hint shows the author's name.
                    if (user.getId() == comment.UserId) {
                        parentId = 0;
                        commentEdit.setHint("请输入要评论的内容");
                    } else {
                        parentId = (int) comment.CommenId;
                        commentEdit.setHint("回复 :" + comment.Author);
                    }
                    Tools.showInputMethod(
                            DynamicLogDetailActivity.this, commentEdit);
                }
            }
        });
        // Binds the still-empty comment list, so the adapter exists before the first page arrives.
        updateAdapter();
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        RoundedImageView headImage = (RoundedImageView) header.findViewById(R.id.dynamic_log_head_image);
        TextView userName = (TextView) header.findViewById(R.id.dynamic_log_user_name);
        TextView dateTime = (TextView) header.findViewById(R.id.dynamic_log_date_text);
        dynamicLogContent = (WebView) header.findViewById(R.id.dynamic_log_content);
        dynamicLogContentText = (TextView) header.findViewById(R.id.dynamic_log_content_text);
        TextView praiseButton = (TextView) header.findViewById(R.id.dynamic_log_praise_button);
        TextView commentButton = (TextView) header.findViewById(R.id.dynamic_log_comment_text);
        LinearLayout praiseLinear = (LinearLayout) header
                .findViewById(R.id.dynamic_log_praise_head_linear);
        TextView praiseText = (TextView) header
                .findViewById(R.id.dynamic_log_praise_text);
        LinearLayout commentLinear = (LinearLayout) header
                .findViewById(R.id.dynamic_log_comment_linear);
        RelativeLayout praiseRelatice = (RelativeLayout) header
                .findViewById(R.id.dynamic_log_praise_relative);
        // The header's own comment block stays hidden; comments are shown by the list below it.
        commentLinear.setVisibility(View.GONE);
        TextView dynamicLogTitle = (TextView) header.findViewById(R.id.dynamic_log_title);
        dynamicLogTitle.setText(dynamic.Title);
        bitmapUtils.display(headImage, dynamic.PictureUrl);
        userName.setText(dynamic.UserName);
        // The pattern gives month and day without leading zeros and a 24-hour time.
        dateTime.setText(DateUtil.formatDateToString(dynamic.DateTime, "M月d日 HH:mm"));
        showBody(dynamic.Body);
        initPraiseButton(praiseButton);
        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled until this tap is settled. Every branch below enables
                // it again, including the already-praised toast and the parse failure, so one tap
                // sends at most one request.
                v.setEnabled(false);
                if (dynamic.IsPraise) {
                    Toast.makeText(DynamicLogDetailActivity.this,
                            "您已赞过", Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
                } else {
                    TopicFunction topicFunction = new TopicFunction(
                            DynamicLogDetailActivity.this);
                    if (user == null)
                        user = MyApplication.getInstance()
                                .getCurrentUser();
                    // The praise request carries the user's token, the post's ObjectId and its
                    // TypeId.
                    String token = user.getToken();
                    topicFunction.addPraise(token,
                            String.valueOf(dynamic.ObjectId),
                            dynamic.TypeId, new RequestResultCallBack() {
                                @Override
                                public void onResult(int code, Object object) {
                                    try {
                                        // The reply is cast to String and parsed as a ResultModel.
                                        // A cast or parse failure, or a null result, drops into
                                        // the catch and shows the failure toast.
                                        ResultModel result = JasonParsons
                                                .parseToObject((String) object,
                                                        ResultModel.class);
                                        if (result.getSt() == 0) {
                                            // On success the shared dynamic is updated locally
                                            // instead of being reloaded. IsPraise is set,
                                            // PraiseCount grows by one, and the user's avatar is
                                            // appended, creating the list if needed, before the
                                            // button icon and avatar row are redrawn. These
                                            // changes reach the caller through setResult.
                                            dynamic.IsPraise = true;
                                            dynamic.PraiseCount++;
                                            PraiseUsers praise = new PraiseUsers();
                                            praise.UserId = user.getId();
                                            praise.PictureUrl = user.getUserface();
                                            if (dynamic.PraiseUsers == null) {
                                                dynamic.PraiseUsers = new ArrayList<PraiseUsers>();
                                            }
                                            dynamic.PraiseUsers.add(praise);
                                            initPraiseButton((TextView) v);
                                            initPraiseView(praiseLinear, praiseText, praiseRelatice);
                                        }
                                        // The server's message is shown whether or not st was 0.
                                        Toast.makeText(
                                                DynamicLogDetailActivity.this,
                                                result.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                        v.setEnabled(true);
                                    } catch (Exception e) {
                                        Toast.makeText(
                                                DynamicLogDetailActivity.this,
                                                "点赞失败",
                                                Toast.LENGTH_SHORT).show();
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
                // The header comment button always starts a top-level comment and clears any reply
                // target set by tapping a comment row.
                parentId = 0;
                commentEdit.setHint("请输入要评论的内容");
                Tools.showInputMethod(DynamicLogDetailActivity.this,
                        commentEdit);
            }
        });
        commentEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        moreComment = (TextView) header.findViewById(R.id.more_comment);
        moreCommentLoading = (TextView) header
                .findViewById(R.id.more_comment_loading);
        moreComment.setOnClickListener(this);
        // Draws the praise row once from the Intent data; the praise callback redraws it after a
        // successful praise.
        initPraiseView(praiseLinear, praiseText, praiseRelatice);
    }

    /**
     * 初始化点赞按钮
     *
     * @param praiseButton
     */
    private void initPraiseButton(TextView praiseButton) {
        // Only the drawable changes: praise_has once praised, otherwise the selector icon.
        if (dynamic.IsPraise) {
            ViewTool.setTextColorDrawable(praiseButton, 0,
                    R.drawable.praise_has);
        } else {
            ViewTool.setTextColorDrawable(praiseButton, 0,
                    R.drawable.selector_icon_praise);
        }
    }

    /**
     * 初始化点赞头像等ui
     *
     * @param dynamicPraiseLinear
     * @param praiseText
     */
    private void initPraiseView(LinearLayout dynamicPraiseLinear,
                                TextView praiseText, RelativeLayout praiseRelatice) {
        // The praise row is shown only when PraiseCount is nonzero, so CreatePraiseView is never
        // reached for a post without praises.
        if (dynamic.PraiseCount != 0) {
            praiseRelatice.setVisibility(View.VISIBLE);
            CreatePraiseView(dynamicPraiseLinear, praiseText, dynamic);
        } else {
            praiseRelatice.setVisibility(View.GONE);
        }
    }

    /**
     * 创建点赞头像
     *
     * @param praiseLinear
     * @param praiseTextView
     * @param dynamic
     */
    private void CreatePraiseView(LinearLayout praiseLinear,
                                  TextView praiseTextView, DynamicsModel dynamic) {
        // Clearing first lets this run again after a new praise without duplicating avatars.
        praiseLinear.removeAllViews();
        String praiseText = "人觉得很赞";
        // Above three praises the text reads as a shortened list, e.g. PraiseCount 5 gives
        // 等5人觉得很赞; up to three it is plain, e.g. 2 gives 2人觉得很赞.
        if (dynamic.PraiseCount > 3) {
            praiseText = "等" + dynamic.PraiseCount + praiseText;
        } else {
            praiseText = dynamic.PraiseCount + praiseText;
        }
        // One avatar is inflated for each entry in PraiseUsers, so the number of heads follows
        // that list's size, not PraiseCount.
        int size = dynamic.PraiseUsers.size();
        praiseTextView.setText(praiseText);
        for (int i = 0; i < size; i++) {
            PraiseUsers topicPraise = dynamic.PraiseUsers.get(i);
            View praiseHeadImageView = LayoutInflater.from(this).inflate(
                    R.layout.praise_head_image_item, null);
            RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageView
                    .findViewById(R.id.praise_head_image);
            bitmapUtils.display(praiseImage, topicPraise.PictureUrl);
            praiseLinear.addView(praiseHeadImageView);
        }
    }

    /**
     * 获取评论列表内容
     */
    private void getdynamicComment() {
        // Requests page pageindex of comments for this post's TypeId and ObjectId; pageSize is not
        // sent and is used only for the more link and the list widget.
        DynamicFunction dynamicFunction = new DynamicFunction(this);
        dynamicFunction.getMoreComment(dynamic.TypeId,
                String.valueOf(dynamic.ObjectId), pageindex,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        // Every reply, including a null or failed one, ends the refresh and load
                        // indicators, hides the loading text and re-enables the more link, so the
                        // screen is not left waiting.
                        listview.onRefreshComplete();
                        listview.onLoadComplete();
                        moreCommentLoading.setVisibility(View.GONE);
                        moreComment.setEnabled(true);
                        // Each failure path (null object, st not 0, or null list) hides the more
                        // link through setResultSize(0) and leaves topicComments unchanged.
                        if (object != null) {
                            CommentModel.CommentResult topicCommentResult = (CommentModel.CommentResult) object;
                            if (topicCommentResult.st == 0) {
                                List<CommentModel> results = topicCommentResult.msg.list;
                                if (results != null) {
                                    int size = results.size();
                                    // With pageSize 20, a full page of 20 shows the more link and
                                    // fewer hides it.
                                    setResultSize(size);
                                    // Page 1 replaces the list, as on first load, refresh or after
                                    // sending; later pages are added to it.
                                    if (pageindex == 1) {
                                        topicComments.clear();
                                    }
                                    // The page is inserted at index 0, so each newly loaded page
                                    // comes ahead of the comments already held.
                                    topicComments.addAll(0, results);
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
     * 更新适配器
     */
    private void updateAdapter() {
        // The adapter is created on the first call with the shared topicComments list; later calls
        // hand it the same list and notify it.
        if (adapter == null) {
            adapter = new TopicPartakeDetailCommentAdapter(this,
                    topicComments);
            listview.setAdapter(adapter);
        } else {
            adapter.setList(topicComments);
            adapter.notifyDataSetChanged();
        }
        // The list is also stored on the dynamic so the caller receives the loaded comments. The
        // number shown comes from CommentCount, not the list size, so it reflects the model plus
        // any local increments from successful sends.
        dynamic.CommentCentent = topicComments;
        commentNumText.setText(String.valueOf(dynamic.CommentCount));
    }

    /**
     * 设置更多评论可见性
     *
     * @param resultSize
     */
    public void setResultSize(int resultSize) {
        // With pageSize 20, a value of 0 or 1 to 19 hides the more link, and exactly 20 shows it
        // because another page may exist; a value above 20 leaves the visibility as it was.
        if (resultSize == 0) {
            moreComment.setVisibility(View.GONE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            moreComment.setVisibility(View.GONE);
        } else if (resultSize == pageSize) {
            moreComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 友盟统计开始
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics session covers only the time this
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计结束
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the three views registered in initView and initHeadView send clicks here; other ids
        // fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.article_comment_send:
                sendComment();
                break;
            case R.id.more_comment:
                moreComment();
                break;
            case R.id.title_share_text:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // The popup is built once, from the post's title, body, link and share_image, and then
        // reused; later taps toggle it open or closed.
        if (sharePopup == null) {
            View view = getLayoutInflater().inflate(
                    R.layout.popup_share, null);
            sharePopup = new SharePopup(this, view,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    R.style.popup_filter_bottom);
            sharePopup.init(dynamic.Title, dynamic.Body, dynamic.LinkUrl, R.drawable.share_image);
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            View title = findViewById(R.id.dynamic_log_detail_title);
            // It drops down directly below the title view.
            sharePopup.showAsDropDown(title, 0, 0);
        }

    }

    /**
     * 更多评论事件
     */
    private void moreComment() {
        // The link is disabled and pageindex advanced before the request, so repeated taps cannot
        // skip pages; the callback re-enables the link.
        moreCommentLoading.setVisibility(View.VISIBLE);
        moreComment.setEnabled(false);
        pageindex++;
        getdynamicComment();
    }

    /**
     * 发送评论事件
     */
    private void sendComment() {
        commentContent = commentEdit.getText().toString();
        // Empty input and input longer than 200 are rejected before anything is sent. length()
        // counts UTF-16 units, so 200 Chinese characters pass and 201 fail.
        if (TextUtils.isEmptyString(commentContent)) {
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (commentContent.length() > 200) {
            Toast.makeText(this, "评论字数太长,不能超过200个中文字符",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The send button is disabled and given the plain background, and a progress dialog is
            // shown until the reply arrives. The callback re-enables the button after the
            // try/catch, on success and failure alike.
            setSendCommentParams(false, R.drawable.shape_plain);
            RoundDialog.showRoundProcessDialog(this);
            TopicFunction topicFunction = new TopicFunction(this);
            if (user == null)
                user = MyApplication.getInstance().getCurrentUser();
            // The comment is sent with the user id, the post's ObjectId and TypeId, the text, and
            // parentId, which is 0 for a top-level comment or a comment id for a reply.
            topicFunction.addComment(String.valueOf(user.getId()),
                    String.valueOf(dynamic.ObjectId), dynamic.TypeId,
                    commentContent, parentId, new RequestResultCallBack() {
                        @Override
                        public void onResult(int code, Object object) {
                            RoundDialog.cancelRoundDialog();
                            try {
                                ResultModel result = JasonParsons
                                        .parseToObject((String) object,
                                                ResultModel.class);
                                if (result.getSt() == 0) {
                                    Toast.makeText(
                                            DynamicLogDetailActivity.this, "评论成功",
                                            Toast.LENGTH_SHORT).show();
                                    // On success the input and reply target are cleared,
                                    // CommentCount is bumped locally, and page 1 is reloaded so
                                    // the new comment appears.
                                    commentEdit.setText("");
                                    parentId = 0;
                                    pageindex = 1;
                                    dynamic.CommentCount++;
                                    getdynamicComment();
                                    Tools.hideInputMethod(DynamicLogDetailActivity.this);
                                } else {
                                    Toast.makeText(
                                            DynamicLogDetailActivity.this, "评论失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(DynamicLogDetailActivity.this,
                                        "评论失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            setSendCommentParams(true,
                                    R.drawable.selector_button_green);
                        }
                    });
        }
    }

    /**
     * 设置发送评论按钮样式
     *
     * @param backgroundResource
     */
    private void setSendCommentParams(boolean isEnabled,
                                      int backgroundResource) {
        // Setting a background resource can replace the view's padding with the drawable's, so the
        // padding is set again afterwards: 20dp left and right, 10dp top and bottom.
        commentSendButton.setEnabled(isEnabled);
        commentSendButton.setBackgroundResource(backgroundResource);
        int paddingLeftRight = DipAndPx.dip2px(this, 20);
        int paddingTopBottom = DipAndPx.dip2px(this, 10);
        commentSendButton.setPadding(paddingLeftRight, paddingTopBottom,
                paddingLeftRight, paddingTopBottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event records the result, not auto-repeats; super then handles
        // the key, which normally finishes the activity with the result already set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置返回结果
     */
    private void setResult() {
        // Always returns RESULT_OK with the caller's list position and the updated dynamic,
        // carrying its praise state, comment count and loaded comments.
        Intent resutIntent = new Intent();
        resutIntent.putExtra(INTENT_PARAMS_POSITION, position);
        resutIntent.putExtra(INTENT_PARAMS_DYNAMIC, dynamic);
        setResult(Activity.RESULT_OK, resutIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** SSO授权回调 */
        super.onActivityResult(requestCode, resultCode, data);
        // Results from a share login are passed to the SSO handler that the share service returns
        // for this request code; when getSsoHandler returns null, nothing more happens.
        UMSocialService mController = UMServiceFactory.getUMSocialService("share", RequestType.SOCIAL);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
