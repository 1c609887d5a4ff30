/*
 * Shows one class article passed in through the intent and lets the user praise it, comment on it,
 * reply to comments and share it. onCreate calls init, initView and initData in that order, and
 * the order matters: init reads the article model that initView and initData then use. initData
 * fills the header from that model, asks the server for the comment list and then for the article
 * detail, and both replies arrive asynchronously. The comments list is shared state: each page
 * reply rebuilds the comment layout from it, and comments posted here are appended to it. After a
 * successful praise, isPraise makes the back button or back key return the updated model and its
 * position to the caller.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ArticleCommentResult;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconEditText;
import com.emojicon.EmojiconTextView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetail extends BaseUMActivity {

    public static final String INTENT_PARAMS_ARTICLE="article";
    private SharePopup sharePopup;
    private TextView shareButton,title;
    /**
     * List position supplied by the caller as the "position" extra, -1 when absent, and handed
     * back unchanged in the result intent.
     */
    private long position;
    private RelativeLayout buttomLayout;
    private ClassArticleModel model;
    private TextView articleTitle,articlePubTime,articleAthor,commentNum;
    private CircleImageView articleAthorHead;
    private TextView articleContent;
	private WebView articleContentWeb;
    private LinearLayout commentList;
    private EmojiconEditText inputComment;
    private TextView praise;
    private LinearLayout praiseLinear;
    private TextView praiseText;
    private RelativeLayout praiseRelatice;
    /**
     * Last comment-page reply; doPraise does nothing while this is still null, so praising only
     * works once a comment request has returned a non-null object.
     */
    private ArticleCommentResult detailModel;
    private ImageLoadUtil imageLoader;
    /**
     * Id of the comment being replied to, as a string, with "0" for a top-level comment; onClick
     * sets it before every send, and doComment and addNewCommentView read it.
     */
    private String pid="0";
    private List<CommentModel> comments=new ArrayList<CommentModel>();
    private int pageSize=20;
    /**
     * 1-based comment page number; each "更多评论" click adds one, and it is rolled back if that
     * page's request returns null.
     */
    private int index=1;
    /**
     * Set only by praiseSuccess; it decides whether setResult sends the model back.
     */
    private boolean isPraise=false;

    @Override
    protected void onCreate() {
        setContentView(R.layout.article_detail);
        init();
        initView();
        initData();
    }

    private void init() {
        MyApplication.context=this;
        imageLoader=new ImageLoadUtil(this,R.drawable.default_head);
        Intent intent=getIntent();
        if(intent.hasExtra(INTENT_PARAMS_ARTICLE)){
            // Precondition: the intent carries the article extra, because initView and initData
            // read model's fields without a null check.
            model= (ClassArticleModel) intent.getSerializableExtra(INTENT_PARAMS_ARTICLE);
        }
        position=intent.getLongExtra("position", -1);
    }

    private void initData() {
        // The comment request is fired before the header is filled; its reply arrives later and
        // builds the comment layout.
        initArticleCommentList();
        if(TextUtils.isEmptyString(model.ArchiveTitle))
            articleTitle.setVisibility(View.GONE);
        else
            articleTitle.setText(model.ArchiveTitle);
        articleAthor.setText(model.UserName);
        imageLoader.display(articleAthorHead, model.UserPhoto);
        showBody(model.ArchiveText);
        articlePubTime.setText(model.PubTime);
        // The comment-number view shows HitCount.
        commentNum.setText(model.HitCount + "");
        // 点赞
        if(model.IsPraise){
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_has, 0, 0, 0);
            praise.clearFocus();
        }else{
            praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise,
                    0, 0, 0);
        }
        // Refetches the detail. On result 1 the body and praise icon are replaced by the server
        // copy; model.IsPraise keeps the passed value, and doPraise checks that value.
        getArticleInfo();
    }

    protected void showBody(String body) {
        // Text that TextUtils.matcherHtmlLable finds markup in is formatted into the
        // R.string.html_web template and rendered in the WebView; anything else goes through
        // Html.fromHtml into the TextView. Exactly one of the two views is left visible.
        if(TextUtils.matcherHtmlLable(body)){
            articleContentWeb.loadDataWithBaseURL(null,String.format(getString(R.string.html_web),body),
                    "text/html", "utf-8", null);
            articleContent.setVisibility(View.GONE);
            articleContentWeb.setVisibility(View.VISIBLE);
        }else{
            articleContent.setText(Html.fromHtml(body));
            articleContent.setVisibility(View.VISIBLE);
            articleContentWeb.setVisibility(View.GONE);
        }
    }

    private void getArticleInfo(){
        RoundDialog.showRoundProcessDialog(this);
        ClassFunction classFunction=new ClassFunction(this);
        classFunction.getClassArticleInfo(model.ArchiveId,new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                // The progress dialog is cancelled first, so it closes whether or not a reply
                // object came back.
                if (object!=null){
                    ClassArticleModel.ClassArticleInfoResult result= (ClassArticleModel.ClassArticleInfoResult) object;
                    if (result.result==1){
                        if (result.detail!=null){
                            showBody(result.detail.ArchiveText);
                            if (result.detail.IsPraise) {
                                praise.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.praise_has, 0, 0, 0);
                            } else {
                                praise.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.praise, 0, 0, 0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化评论列表
     */
    private void initArticleCommentList() {
        HttpRequest request=new HttpRequest(this);
        // The URL template is filled with archive id, page size and page index, in that order, all
        // as strings.
        request.get(String.format(UrlConst.GET_Article_Comment_List, model.ArchiveId + "", pageSize + "", index + ""), ArticleCommentResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                if(object!=null){
                    detailModel= (ArticleCommentResult) object;
                    // A reply with result other than 1, or with count 0, leaves the list and
                    // layout unchanged.
                    if(detailModel.result==1&&detailModel.count>0){
                        // Merge order puts the new page first. Example: page 1 holds A,B; a "more"
                        // click sets index 2; a reply of C,D leaves the list as C,D,A,B. For index
                        // 1 the list is replaced outright.
                        List<CommentModel> temp=new ArrayList<CommentModel>();
                        if(index>1){
                            temp.addAll(comments);
                        }
                        comments.clear();
                        comments.addAll(detailModel.items);
                        comments.addAll(temp);
                        if(comments!=null||comments.size()>0)
                            addCommentToLayout(detailModel);
                    }
                }else if(index>1){
                    // Stepping back means the next "more" click asks for the same page again.
                    index--;
                }
            }
        });
    }

    /**
     * 添加评论到布局
     */
    protected void addCommentToLayout(ArticleCommentResult detailModel) {
        // The whole layout is rebuilt from comments on every call.
        commentList.removeAllViews();
        // The "更多评论" link sits at the top while fewer than TotalCount comments are loaded.
        // Example: TotalCount 45 with pageSize 20 shows it after pages 1 and 2 (20 and 40 loaded)
        // and hides it after page 3 (45).
        if(comments.size()<detailModel.TotalCount){
            TextView textView=newCommentTextView();
            textView.setTag(model);
            textView.setText(Html.fromHtml("<font color=\"#469aac\">更多评论</font>"));
            textView.setOnClickListener(onClickMoreComment);
            commentList.addView(textView);
        }
        for(CommentModel model:comments){
            commentList.addView(getCommentView(model));
        }
    }

    /**
     * 评论数据显示
     */
    private TextView getCommentView(CommentModel model) {
        TextView textView=newCommentTextView();
        textView.setTag(model);
        String string="";
        // ParentId 0 renders "author : body", and a positive ParentId renders "author 回复 target :
        // body". A negative value leaves the string empty, so the row shows no text.
        if (model.ParentId==0){
            string = "<font color=\"#469aac\">" + htmlText(model.Author) + "</font>" + " : " + htmlText(model.Body);
        }else if(model.ParentId>0){
            string = "<font color=\"#469aac\">" + htmlText(model.Author) + "</font>" + " 回复 "
                    + "<font color=\"#469aac\">" + htmlText(model.ToUserDisplayName) + "</font>" + " : " + htmlText(model.Body);
        }
        // Names and bodies pass through htmlText before they are wrapped in font tags, so angle
        // brackets and ampersands in them display literally instead of being parsed by
        // Html.fromHtml.
        textView.setText(Html.fromHtml(string));
        textView.setOnClickListener(onClickReplyComment);
        textView.setTag(model);
        return textView;
    }

    /**
     * A null value becomes the literal text "null"; anything else is HTML-escaped with htmlEncode.
     */
    private static String htmlText(String text) {
        return text == null ? "null" : android.text.TextUtils.htmlEncode(text);
    }

    /**
     * 显示评论的布局设置
     */
    private TextView newCommentTextView() {
        // Each comment row is an EmojiconTextView sized to its content, with 13sp dark-gray text.
        TextView textView=new EmojiconTextView(this);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextSize(13);
        textView.setTextColor(Color.DKGRAY);
        return textView;
    }

    private void initView() {
        shareButton= (TextView) findViewById(R.id.class_add);
        title= (TextView) findViewById(R.id.class_title);
        buttomLayout= (RelativeLayout) findViewById(R.id.article_buttom);
        commentNum= (TextView) findViewById(R.id.article_comment_number);
        inputComment= (EmojiconEditText) findViewById(R.id.input_article_comment);
        articleTitle= (TextView) findViewById(R.id.article_title);
        articlePubTime= (TextView) findViewById(R.id.article_time);
        articleAthor= (TextView) findViewById(R.id.article_author_name);
        articleAthorHead= (CircleImageView) findViewById(R.id.article_author_head);
        articleContent= (TextView) findViewById(R.id.article_detail_content);
        // These starting visibilities match the HTML branch of showBody until showBody runs.
        articleContent.setVisibility(View.GONE);
		articleContentWeb= (WebView) findViewById(R.id.article_detail_content_webview);
		articleContentWeb.setVisibility(View.VISIBLE);
        commentList= (LinearLayout) findViewById(R.id.layout_article_comment_list);
        praise = (TextView) findViewById(R.id.communicaty_praise);
        praiseLinear=(LinearLayout)findViewById(R.id.article_detail_praise_head_linear);
        praiseText=(TextView)findViewById(R.id.article_detail_praise_text);
        praiseRelatice=(RelativeLayout)findViewById(R.id.article_detail_praise_relative);
        findViewById(R.id.class_back).setOnClickListener(this);
        findViewById(R.id.class_add).setOnClickListener(this);
        findViewById(R.id.article_comment_send).setOnClickListener(this);
        findViewById(R.id.layout_dynamic_praise).setOnClickListener(this);
        findViewById(R.id.layout_dynamic_comment).setOnClickListener(this);
        findViewById(R.id.article_scan).setVisibility(View.GONE);
        shareButton.setText("分享");
        shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share, 0, 0, 0);
        shareButton.setCompoundDrawablePadding(DipAndPx.dip2px(this,5));
        title.setText("详情");
        // The praise panel is first built from the passed model's PraiseCount and Praise list.
        initPraiseView(praiseLinear,praiseText,praiseRelatice);
    }

    // 点赞显示
    private void initPraiseView(LinearLayout parentView, TextView praiseTextView, RelativeLayout panel) {
        // A PraiseCount of 0 hides the whole panel.
        if (model.PraiseCount != 0) {
            panel.setVisibility(View.VISIBLE);
            CreatePraiseView(parentView, praiseTextView,model);
        } else {
            panel.setVisibility(View.GONE);
        }
    }
    private void CreatePraiseView(LinearLayout parentView, TextView praiseTextView,ClassArticleModel model) {
        parentView.removeAllViews();
        String praiseText="人觉得很赞";
        // A count above 3 gives "等N人觉得很赞", otherwise "N人觉得很赞"; for example 5 gives "等5人觉得很赞". One
        // avatar is inflated for each entry in model.Praise, so the number of heads follows the
        // list size rather than PraiseCount, and the list must be non-null whenever the count is
        // non-zero.
        if (model.PraiseCount > 3) {
            praiseText="等"+model.PraiseCount+praiseText;
        } else {
            praiseText=model.PraiseCount +praiseText;
        }
        int size = model.Praise.size();
        praiseTextView.setText(praiseText);
        for (int i = 0; i < size; i++) {
            PraiseUsers articlePraise = model.Praise.get(i);
            View v = LayoutInflater.from(this).inflate(
                    R.layout.praise_head_image_item, null);
            RoundedImageView img = (RoundedImageView) v
                    .findViewById(R.id.praise_head_image);
            imageLoader.display(img, articlePraise.PictureUrl);
            parentView.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_back:
                // The result is set before finish so the caller still receives it.
                setResult();
                finish();
                break;
            case R.id.class_add:
                share();
                break;
            case R.id.article_comment_send:
                // The bottom bar's tag holds the comment being replied to, set by
                // showCommnetInput; null means a top-level comment, and otherwise its CommenId
                // becomes pid.
                CommentModel model= (CommentModel) buttomLayout.getTag();
                if (model==null)pid="0";
                else pid=model.CommenId+"";
                doComment(model);
                break;
            case R.id.layout_dynamic_praise:
                doPraise();
                break;
            case R.id.layout_dynamic_comment:
                showCommnetInput(null);
                break;
        }
    }

    private void doPraise() {
        if(detailModel!=null){
            // If the model already says praised, only the toast and icon are shown and no request
            // is sent.
            if(model.IsPraise){
                Toast.showShortToast(this, "您已经赞过了");
                praise.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.praise_has, 0, 0, 0);
                praise.clearFocus();
            }else{
                ClassFunction classFunction=new ClassFunction(this);
                classFunction.addArticlePraise(model.ArchiveId,new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        if(object==null){
                            Toast.showShortToast(ArticleDetail.this, "点赞失败");
                        }else{
                            try {
                                // The reply is parsed from its string form. result 1 counts as
                                // success; result 0 shows the server message and is still treated
                                // as praised; any other value only shows the message. JSON errors
                                // are just printed.
                                JSONObject resutl=new JSONObject(object+"");
                                if(resutl.getInt("result")==1){
                                    Toast.showShortToast(ArticleDetail.this, "点赞成功");
                                    praiseSuccess();
                                }else if(resutl.getInt("result")==0){
                                    Toast.showShortToast(ArticleDetail.this, resutl.getString("msg"));
                                    praiseSuccess();
                                }else{
                                    Toast.showShortToast(ArticleDetail.this,resutl.getString("msg"));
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

    private void showCommnetInput(CommentModel tag) {
        // Toggles the input bar. The tag is replaced on every call: tapping a comment sets it as
        // the reply target, and the comment button resets it to null.
        if(buttomLayout.getVisibility()==View.VISIBLE)
            buttomLayout.setVisibility(View.GONE);
        else
            buttomLayout.setVisibility(View.VISIBLE);
        buttomLayout.setTag(tag);
    }

    private void doComment(final CommentModel model) {
        // String concatenation turns the Editable into a String.
        String comment=inputComment.getText()+"";
        if(TextUtils.isEmptyString(comment))
            Toast.showShortToast(this, "评论内容不能为空");
        else
            doComment(comment,model);
    }

    private void doComment(final String comment,final CommentModel model){
        ClassFunction classFunction=new ClassFunction(this);
        // The parent id sent is pid, which onClick set just before this call.
        classFunction.addArticleComment(this.model.ArchiveId,pid,comment,new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                if(object==null){
                    Toast.showShortToast(ArticleDetail.this,"评论失败");
                }else{
                    try {
                        JSONObject result=new JSONObject(object+"");
                        if(result.getInt("result")==1){
                            // The input is cleared only when result is 1, so a failed send keeps
                            // the typed text.
                            inputComment.setText("");
                            // The messageId returned by the server becomes the local comment's id.
                            addNewCommentView(comment,result.getLong("messageId"),model);
                        }else{
                            Toast.showShortToast(ArticleDetail.this, result.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 增加新回复内容
     */
    protected void addNewCommentView(String comment,long id,CommentModel commentModel) {
        // Builds the posted comment locally so it appears without reloading the page. The reply
        // target's name is set only when the id is positive and a comment was being answered. The
        // row is appended at the end, and the "more" link is not recomputed until the next page
        // load.
        CommentModel model=new CommentModel();
        model.CommenId=id;
        model.Id=id;
        if(commentModel==null)
            model.ParentId=0;
        else
            model.ParentId=Long.parseLong(pid+"");
        model.Body=comment;
        model.Author=MyApplication.getInstance().getCurrentUser().getUsername();
        if(id>0&&commentModel!=null)
        model.ToUserDisplayName=commentModel.Author;
        comments.add(model);
        commentList.addView(getCommentView(model));
    }

    private View.OnClickListener onClickMoreComment=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the next page; its reply rebuilds the layout with the merged list.
            index++;
            initArticleCommentList();
        }
    };

    private View.OnClickListener onClickReplyComment=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag is the CommentModel set in getCommentView, so it becomes the reply
            // target.
            showCommnetInput((CommentModel)v.getTag());
        }
    };

    // 出现分享按钮弹出框
    private void share() {
        // The popup is created once with title, text, link and share image from the passed model;
        // later calls only show or dismiss it.
        if (sharePopup == null) {
            View parent = this.getLayoutInflater().inflate(R.layout.popup_share, null);

            sharePopup = new SharePopup(this, parent, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, R.style.popup_filter_bottom);
            sharePopup.init(model.ArchiveTitle,model.ArchiveText,
                    model.LinkUrl,R.drawable.share_image);
        }
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            View share = findViewById(R.id.article_detail_title);
            // The popup opens below the article_detail_title view.
            sharePopup.showAsDropDown(share, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the social service's SSO handler registered for this
        // request code, so an authorization started while sharing can finish.
        UMSocialService mController = UMServiceFactory
                .getUMSocialService("share", RequestType.SOCIAL);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) sets the result; super still handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setResult() {
        // With no praise made here, no result is set, so the caller gets the default result.
        if (isPraise) {
            Intent it = new Intent();
            it.putExtra(INTENT_PARAMS_ARTICLE, model);
            it.putExtra("position", position);
            setResult(RESULT_OK, it);
        }
    }

    /**
     * Updates the icon, marks the model praised, bumps its count and adds the current user's
     * avatar, then rebuilds the panel. Example: count 3 with three heads becomes 4, the text
     * becomes "等4人觉得很赞" and four heads show.
     */
    private void praiseSuccess() {
        praise.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.praise_has, 0, 0, 0);
        if (model != null) {
            isPraise = true;
            model.IsPraise = true;
            model.PraiseCount ++;
            PraiseUsers userPraise = new PraiseUsers();
            UserModel user = MyApplication.getInstance().getCurrentUser();
            userPraise.UserId = user.getId();
            userPraise.PictureUrl = user.getUserface();
            if (model.Praise == null) {
                model.Praise = new ArrayList<>();
            }
            model.Praise.add(userPraise);
            initPraiseView(praiseLinear, praiseText, praiseRelatice);
        }
    }
}
