/*
 * Base activity for screens that show posts with comments and likes; it owns a comment input panel
 * and the network calls that add, delete and like across four post kinds. A subclass calls
 * initParentView after its layout is set, then convertCommentItem when a comment target is chosen.
 * That stores the parent CommentContent and the Weibo as tags on the send button, and the send
 * click routes by post kind to commentUserLog, commentClassPhoto, commentSchoolPhoto or
 * postCommentCommunity. The same four methods delete a comment when given a nonzero id and empty
 * text. Results go back through addComment, commentRemoved, onThumbChanged and onThumbFailed,
 * which are empty here so subclasses can react.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.CommentResponse;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.ClassPhotoCommentPost;
import cn.norrozo.rrt.data.post.DynamicCommentPost;
import cn.norrozo.rrt.data.post.DynamicPraisePost;
import cn.norrozo.rrt.data.post.SdkComment;
import cn.norrozo.rrt.data.post.SdkPraise;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LogBaseActivity extends BaseActivity {
    protected View commentPanel;
    EditText commentText;
    TextView send;
    View containerBlank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
    }

    /**
     * Must run after the subclass's setContentView, since it looks up the panel views;
     * showInputPanel, hideInputPanel and convertCommentItem all use the fields it fills.
     */
    protected void initParentView() {
        commentPanel = findViewById(R.id.comment_panel);
        commentText = findViewById(R.id.comment_text);
        send = findViewById(R.id.send);
        // Text that is blank after trimming only shows a toast. The Weibo tag is dereferenced, so
        // convertCommentItem has to have run before the first tap. New comments always pass 0 as
        // the removal id, which is how each request method tells adding from deleting.
        send.setOnClickListener(v -> {
            //发布评论
            String content = commentText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                toast("评论内容不能为空");
            } else {
                CommentContent parent = (CommentContent) v.getTag(R.id.tag_first);
                Weibo weibo = (Weibo) v.getTag(R.id.tag_second);
                if (weibo.fromUser()) {
                    commentUserLog(weibo, parent, content, 0);
                } else if (weibo.isClassSinglePhoto()) {
                    commentClassPhoto(weibo.photoId, parent, content, 0);
                } else if (weibo.isSchoolPhoto()) {
                    commentSchoolPhoto(weibo.photoId, parent, content, 0);
                } else {
                    postCommentCommunity(parent, content, 0);
                }
            }
        });
        containerBlank = findViewById(R.id.container_blank);
    }

    //显示评论框
    protected void showInputPanel(String hint) {
        // Each time the panel opens, a tap on the blank area closes it again, and the text is
        // cleared so an earlier draft does not carry over to a new target.
        containerBlank.setOnClickListener(v -> {
            hideInputPanel();
        });
        commentPanel.setVisibility(View.VISIBLE);
        commentText.setText("");
        commentText.setHint(hint);
        showKeyboard(commentText);
    }

    //隐藏评论框
    protected boolean hideInputPanel() {
        // Returns true only when the panel was open and has just been hidden, so a caller can tell
        // whether the panel consumed the action.
        if (commentPanel.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            commentPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    //点击评论时转化
    protected void convertCommentItem(Weibo weibo, long commentId, String author) {
        // Stores what the send button needs later. For user dynamics it records the post owner's
        // id and name, which commentUserLog sends as toOwnerId and toOwnerName. For the other
        // kinds it records type, source, and the id and author of the comment being replied to,
        // which become pId and the reply's target name.
        CommentContent commentItem = new CommentContent();
        if (weibo.fromUser()) {
            commentItem.logId = weibo.activityId;
            commentItem.logTitle = weibo.title;
            commentItem.logUserId = weibo.userId;
            commentItem.logUserName = weibo.userName;
        } else {
            commentItem.logId = weibo.activityId;
            commentItem.type = weibo.typeId;
            commentItem.sourceType = weibo.source;
            commentItem.commenId = commentId;
            commentItem.author = author;
        }
        send.setTag(R.id.tag_first, commentItem);
        send.setTag(R.id.tag_second, weibo);
    }

    //发表
    protected void postCommentCommunity(CommentContent parentComment, String input, long removeComementId) {
        // removeComementId doubles as the mode: 0 posts input as a new comment, and any other
        // value asks the server to delete that comment. On success, a new comment is shown locally
        // through tempComment using the id the server returned, and a deletion goes to
        // commentRemoved. A failed response goes to tokenExpired and a transport error to
        // onNetError; commentSubmitted closes loading and the panel on every path.
        DynamicCommentPost commentPost = new DynamicCommentPost();
        commentPost.id = parentComment.logId;
        commentPost.archiveSourceType = parentComment.sourceType;
        commentPost.pId = parentComment.commenId;
        commentPost.commentId = removeComementId;
        commentPost.commentText = input;
        startLoading();

        Echo.INSTANCE.api("log comment:%s", commentPost);
        Network.getNewApi().logComment(commentPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> model) {
                        commentSubmitted();
                        Echo.INSTANCE.api("postCommentCommunity:%s", model);
                        if (model.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                tempComment(model.data.commentId, parentComment, input, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(parentComment);
                            }
                        } else {
                            tokenExpired(model);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        onNetError(e);
                    }
                });
    }

    //删除评论
    protected void removeCommentApi(Weibo weibo, CommentContent parentComment) {
        // Whichever item of the dialog list is picked, the handler deletes, because the chosen
        // index is not read. It routes like the send button, passing empty text and the comment's
        // own id as the removal id; e.g. a comment with commenId 42 is sent with removeComementId
        // 42.
        showDialog(new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setItems(R.array.dynamic_comment, (di, i) -> {
                    di.dismiss();
                    if (weibo.fromUser()) {
                        commentUserLog(weibo, parentComment, "", parentComment.commenId);
                    } else if (weibo.isClassSinglePhoto()) {
                        commentClassPhoto(weibo.photoId, parentComment, "", parentComment.commenId);
                    } else if(weibo.isSchoolPhoto()) {
                        commentSchoolPhoto(weibo.photoId, parentComment, "", parentComment.commenId);
                    } else {
                        postCommentCommunity(parentComment, "", parentComment.commenId);
                    }
                })
                .create());
    }

    //评论提交完成的操作
    void commentSubmitted() {
        // Shared final step of every comment request, on success or error, so the spinner and the
        // input panel do not stay up after a reply arrives.
        cancelLoading();
        hideInputPanel();
    }

    //临时评论
    void tempComment(long commentId, CommentContent parentComment, String input, boolean showNicname, boolean isSdk) {
        // Builds a local copy of a just-posted comment so it can be shown without reloading. It is
        // a reply to parentComment: parentId and toUserDisplayName come from the parent, the
        // author is the signed-in user, and the time is now. Every caller here passes showNicname
        // true; isSdk is true only for user-dynamic comments and is stored in temp.
        CommentContent comment = new CommentContent();
        comment.commenId = commentId;
        comment.logId = parentComment.logId;
        comment.type = parentComment.type;
        comment.userId = UserManager.INSTANCE.getMyId();
        if (showNicname) {
            comment.author = UserManager.INSTANCE.getMyNickname();
        } else {
            comment.author = UserManager.INSTANCE.getMyName();
        }
        comment.parentId = parentComment.commenId;
        comment.toUserDisplayName = parentComment.author;
        comment.dateCreated = TimeUtils.formatA(System.currentTimeMillis());
        comment.body = input;
        comment.temp = isSdk;
        addComment(comment);
    }

    //点赞
    protected void thumbNmapi(Weibo model) {
        startLoading();
        // The old state is captured before the request so the callback can report the new one.
        // With isPraise false, a succeeded response reports true and a failed response reports
        // false again.
        boolean isPraise = model.isPraise;
        DynamicPraisePost praisePost = new DynamicPraisePost();
        praisePost.archiveSourceType = model.source;
        praisePost.id = String.valueOf(model.activityId);
        Network.getNewApi().thumbLog(praisePost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse body) {
                        cancelLoading();
                        if (body.succeed()) {
                            onThumbChanged(!isPraise, model.activityId);
                        } else {
                            onThumbChanged(isPraise, model.activityId);
                            tokenExpired(body);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error only reports the error; onThumbChanged is not called
                        // on this path.
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    //点赞变化,通知变化
    protected void onThumbChanged(boolean praise, long activityId) {

    }

    //点赞失败
    protected void onThumbFailed(long activityId) {

    }

    //评论班级相册
    void commentClassPhoto(String activityId, CommentContent parentComment, String input, long removeComementId) {
        ClassPhotoCommentPost commentPost = new ClassPhotoCommentPost();
        // Class photos are addressed by the Weibo's photoId rather than its activityId; the
        // removal id follows the same 0-means-add rule as postCommentCommunity.
        commentPost.photoId = activityId;
        commentPost.pId = parentComment.commenId;
        commentPost.commentId = removeComementId;
        commentPost.commentText = input;

        Network.getNewApi().classPhotoComment(commentPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> model) {
                        commentSubmitted();
                        if (model.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                tempComment(model.data.commentId, parentComment, input, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(parentComment);
                            }
                        } else {
                            tokenExpired(model);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        onNetError(e);
                    }
                });
    }

    //评论校园相册
    private void commentSchoolPhoto(String activityId, CommentContent parentComment, String input, long removeComementId){
        ClassPhotoCommentPost commentPost = new ClassPhotoCommentPost();
        commentPost.photoId = activityId;
        commentPost.pId = parentComment.commenId;
        commentPost.commentId = removeComementId;
        commentPost.commentText = input;
        // Same request body and result handling as commentClassPhoto, sent to the school photo
        // endpoint instead.
        Network.getNewApi().schoolPhotoComment(commentPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> body) {
                        commentSubmitted();
                        Echo.INSTANCE.api("commentSchoolPhoto:%s", body);
                        if (body.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                tempComment(body.data.commentId, parentComment, input, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(parentComment);
                            }
                        } else {
                            tokenExpired(body);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        onNetError(e);
                    }
                });


    }

    /**
     * Holds the user-dynamic comment that is in flight. While it is non-null, commentUserLog
     * ignores further calls, so a double tap cannot post twice. It is cleared on both success and
     * error so the next comment can go through.
     */
    SdkComment nowComment;

    //评论用户动态
    void commentUserLog(Weibo weibo, CommentContent parentComment, String input, long removeComementId) {
        if (nowComment == null) {
            SdkComment inputComment = new SdkComment();
            inputComment.tenantTypeId = weibo.tenantTypeId;
            inputComment.commentId = removeComementId;
            inputComment.subject = weibo.cP_Subject;
            inputComment.cP_ObjectId = weibo.cP_ObjectId;
            inputComment.toOwnerId = parentComment.logUserId;
            inputComment.toOwnerName = parentComment.logUserName;
            inputComment.body = input;
            // The target object id and number are only sent when the post carries template data.
            if (weibo.templateData != null) {
                inputComment.to_ObjectId = weibo.toObjectId;
                inputComment.number = weibo.templateData.number;
            }
            nowComment = inputComment;

            Echo.INSTANCE.api("commentUserLog input: %s", inputComment);

            startLoading();
            Network.getSdkDynamicApiV2()
                    .sdk_dynamic_comment(inputComment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(AeduResponse<String> body) {
                            Echo.INSTANCE.api("commentUserLog: %s", body);
                            nowComment = null;
                            commentSubmitted();
                            if (body.succeed()) {
                                if (removeComementId == 0) {
                                    toast("评论成功");
                                    commentText.setText("");
                                    // The SDK endpoint returns the new comment id as a string, so
                                    // it is parsed before the local copy is built, and that copy
                                    // is flagged temp.
                                    long id = StringUtils.parseLong(body.data);
                                    tempComment(id, parentComment, input, true, true);
                                } else {
                                    toast("评论删除成功");
                                    commentRemoved(parentComment);
                                }
                            } else {
                                tokenExpired(body);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            nowComment = null;
                            commentSubmitted();
                            onNetError(e);
                        }
                    });
        }
    }

    //评论被删除
    protected void commentRemoved(CommentContent comment){

    }

    //临时评论
    protected void addComment(CommentContent comment){

    }

    //点赞用户动态
    void thumbUserLog(Weibo weibo) {
        // Likes go through the same SDK endpoint family as user-dynamic comments, with comment id
        // 0 and an empty body, addressed to the post owner.
        SdkPraise inputPraise = new SdkPraise();
        inputPraise.tenantTypeId = weibo.tenantTypeId;
        inputPraise.commentId = 0;
        inputPraise.cP_ObjectId = weibo.cP_ObjectId;
        inputPraise.subject = weibo.cP_Subject;
        inputPraise.toOwnerId = weibo.userId;
        inputPraise.toOwnerName = weibo.userName;
        inputPraise.body = "";
        if (weibo.templateData != null) {
            inputPraise.to_ObjectId = weibo.toObjectId;
            inputPraise.number = weibo.templateData.number;
        }
        startLoading();

        Echo.INSTANCE.api("thumbUserLog input: %s", inputPraise);
        Network.getSdkDynamicApiV2()
                .sdk_dynamic_praise(inputPraise)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<String> body) {
                        Echo.INSTANCE.api("thumbUserLog output: %s", body);
                        cancelLoading();
                        if (body.succeed()) {
                            // The server returns the resulting state: "1" means liked and anything
                            // else means not liked, so the reported state follows the server
                            // rather than toggling a local flag.
                            boolean thumb = TextUtils.equals(body.data, "1");
                            onThumbChanged(thumb, weibo.activityId);
                        } else {
                            // On a failed response or a transport error, the activity id goes to
                            // onThumbFailed instead of onThumbChanged.
                            onThumbFailed(weibo.activityId);
                            tokenExpired(body);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onThumbFailed(weibo.activityId);
                        onNetError(e);
                    }
                });
    }
}
