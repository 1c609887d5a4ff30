/*
 * Base fragment for screens that list log or feed entries, handling a shared comment input panel
 * and the requests that post, delete and praise through several network endpoints. A subclass
 * calls initParentView to bind the panel views, then convertCommentItem to attach the target entry
 * and reply context to the send button as view tags. Tapping send reads those tags and picks one
 * of four comment paths by the entry's kind. Each request runs on the IO scheduler and reports
 * back on the main thread, where the fragment closes the panel and calls the empty hooks
 * addComment, commentRemoved, onThumbChanged or onThumbFailed, which subclasses override to update
 * their views. A removal id of zero means post; any other value means delete that comment.
 */
package cn.norrozo.rrt.ui.dec;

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
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class LogBaseFragment extends BaseFragment {

    /**
     * Panel holding the comment box and send button; its visibility is what hideInputPanel tests.
     */
    protected View commentPanel;
    EditText commentText;
    TextView send;
    /**
     * Request body of the SDK comment currently in flight, or null. commentUserLog only sends
     * while it is null and both callbacks reset it, so sends made while a request is pending are
     * ignored.
     */
    SdkComment nowComment;
    View containerBlank;

    /**
     * Must run after the layout is inflated and before showInputPanel, hideInputPanel or
     * convertCommentItem, which all use the fields set here.
     */
    protected void initParentView() {
        commentPanel = findViewById(R.id.container_comment_panel);
        commentText = (EditText) findViewById(R.id.edit_comment);
        send = (TextView) findViewById(R.id.action_send);
        send.setOnClickListener(view -> {
            // Trimmed so a body of only spaces counts as empty and is rejected with a toast before
            // any request is made.
            String body = commentText.getText().toString().trim();
            if (TextUtils.isEmpty(body)) {
                toast("评论内容不能为空");
                return;
            }
            // Both tags come from convertCommentItem, which must have run for the current entry
            // before the user sends, or the Weibo tag is absent.
            CommentContent commenId = (CommentContent) view.getTag(R.id.tag_first);
            Weibo weibo = (Weibo) view.getTag(R.id.tag_second);
            // Order matters: fromUser is tested first, so an entry that also counts as a photo
            // still goes to the SDK endpoint, and only entries failing every test reach the
            // community endpoint. Passing zero as removal id makes each path post rather than
            // delete.
            if (weibo.fromUser()) {
                //sdk 评论接口
                commentUserLog(weibo, commenId, body, 0);
            } else if (weibo.isClassSinglePhoto()) {//班级精彩瞬间
                commentClassPhoto(weibo.photoId, commenId, body, 0);
            } else if (weibo.isSchoolPhoto()) {//校园精彩瞬间
                commentSchoolPhoto(weibo.photoId, commenId, body, 0);
            } else {//动态
                postCommentCommunity(commenId, body, 0);
            }
        });
        containerBlank = findViewById(R.id.container_blank);
    }

    protected void showInputPanel(String hint) {
        // Tapping the blank area outside the panel closes it; the listener is set again on each
        // show.
        containerBlank.setOnClickListener(view -> {
            hideInputPanel();
        });
        commentPanel.setVisibility(View.VISIBLE);
        // Clears text left from an earlier draft so each opening starts empty, showing only the
        // caller's hint.
        commentText.setText("");
        commentText.setHint(hint);
        activity.showKeyboard(commentText);
    }

    /**
     * Returns true only when the panel was visible and this call closed it, so a caller can tell
     * whether anything changed.
     */
    protected boolean hideInputPanel() {
        boolean hidden = false;
        if (commentPanel.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            commentPanel.setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }

    /**
     * Builds the reply context for the next send and stores it, with the entry, as tags on the
     * send button. User-sourced entries carry the log owner's id and name, which commentUserLog
     * uses as the reply target; other entries carry type, source, the parent comment id and that
     * comment's author name, used by the other paths and by tempComment.
     */
    protected void convertCommentItem(Weibo weibo, long commenId, String commetnName) {
        CommentContent cc = new CommentContent();
        if (weibo.fromUser()) {
            cc.logId = weibo.activityId;
            cc.logTitle = weibo.title;
            cc.logUserId = weibo.userId;
            cc.logUserName = weibo.userName;
        } else {
            cc.logId = weibo.activityId;
            cc.type = weibo.typeId;
            cc.sourceType = weibo.source;
            cc.commenId = commenId;
            cc.author = commetnName;
        }
        send.setTag(R.id.tag_first, cc);
        send.setTag(R.id.tag_second, weibo);
    }

    /**
     * 评论动态
     * removeComementId不为0时删除该评论
     */
    protected void postCommentCommunity(CommentContent commenId, String content, long removeComementId) {
        // The reply context's commenId becomes the parent id, while commentId holds the comment to
        // delete, or zero to post.
        DynamicCommentPost dc = new DynamicCommentPost();
        dc.id = commenId.logId;
        dc.archiveSourceType = commenId.sourceType;
        dc.pId = commenId.commenId;
        dc.commentId = removeComementId;
        dc.commentText = content;
        // The loading indicator started here is dismissed by commentSubmitted in either callback.
        activity.startLoading();
        Echo.INSTANCE.api("log comment:%s", dc);
        Network.getNewApi()
                .logComment(dc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> response) {
                        // Runs before the result is checked, so loading ends and the panel closes
                        // both on success and on a refused request.
                        commentSubmitted();
                        Echo.INSTANCE.api("postCommentCommunity:%s", response);
                        if (response.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                // The server's new comment id is used to insert a local copy at
                                // once through addComment, not marked temporary; the reply context
                                // supplies the parent id and the replied-to author.
                                tempComment(response.data.commentId, commenId, content, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(commenId);
                            }
                        } else {
                            // A refused response is passed to the activity's token handling
                            // instead of being reported here.
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Shows a list dialog built from the dynamic_comment array; choosing any item deletes the
     * comment, using the same dispatch as sending but with empty text and the comment's own id as
     * removal id. Since zero means post, this deletes only when commenId.commenId is nonzero.
     */
    protected void removeCommentApi(Weibo weibo, CommentContent commenId) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setItems(R.array.dynamic_comment, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (weibo.fromUser()) {
                        commentUserLog(weibo, commenId, "", commenId.commenId);
                    } else if (weibo.isClassSinglePhoto()) {//精彩瞬间
                        commentClassPhoto(weibo.photoId, commenId, "", commenId.commenId);
                    } else if (weibo.isSchoolPhoto()) {//精彩瞬间
                        commentSchoolPhoto(weibo.photoId, commenId, "", commenId.commenId);
                    } else {
                        postCommentCommunity(commenId, "", commenId.commenId);
                    }
                }).create();
        activity.showDialog(dialog);
    }

    /**
     * Shared end step for comment requests: stops the loading indicator and closes the input panel
     * if it is open.
     */
    void commentSubmitted() {
        cancelLoading();
        hideInputPanel();
    }

    /**
     * Builds a comment for immediate display without reloading. self picks the nickname over the
     * plain name as author; local sets the temp flag, which only the SDK path sets to true. The
     * parent's commenId becomes the parent id and its author the replied-to name.
     */
    void tempComment(long id, CommentContent parent, String content, boolean self, boolean local) {
        CommentContent comment = new CommentContent();
        comment.commenId = id;
        comment.logId = parent.logId;
        comment.type = parent.type;
        comment.userId = UserManager.INSTANCE.getMyId();
        if (self) {
            comment.author = UserManager.INSTANCE.getMyNickname();
        } else {
            comment.author = UserManager.INSTANCE.getMyName();
        }
        comment.parentId = parent.commenId;
        comment.toUserDisplayName = parent.author;
        // Timestamp is the device's current time formatted by TimeUtils.formatA, not a time from
        // the server.
        comment.dateCreated = TimeUtils.formatA(System.currentTimeMillis());
        comment.body = content;
        comment.temp = local;
        addComment(comment);
    }

    /**
     * Empty hook; subclasses override it to show the new comment.
     */
    protected void addComment(CommentContent comment) {
    }

    /**
     * Empty hook; receives the reply context of the deleted comment so a subclass can drop it from
     * its list.
     */
    protected void commentRemoved(CommentContent comemnet) {

    }

    /**
     * Toggles praise on a non-SDK entry. The state is read before the request and the response
     * carries no new state, so on success the flipped value is reported: isPraise true gives
     * onThumbChanged(false, id). A refused request reports the unchanged value so the view can
     * revert.
     */
    protected void thumbNmapi(Weibo model) {
        activity.startLoading();
        boolean isPraise = model.isPraise;
        DynamicPraisePost post = new DynamicPraisePost();
        post.archiveSourceType = model.source;
        post.id = String.valueOf(model.activityId);
        Network.getNewApi()
                .thumbLog(post)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        if (response.succeed()) {
                            onThumbChanged(!isPraise, model.activityId);
                        } else {
                            onThumbChanged(isPraise, model.activityId);
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Empty hook; called with the resulting praise state from thumbNmapi or thumbUserLog.
     */
    protected void onThumbChanged(boolean praised, long activityId) {
    }

    /**
     * 评论班级精彩瞬间
     * removeComementId不为0时删除该评论
     */
    void commentClassPhoto(String logId, CommentContent commenId, String content, long removeComementId) {
        // Same flow as postCommentCommunity, but the target is addressed by photo id and the
        // request has no type or source fields.
        ClassPhotoCommentPost dc = new ClassPhotoCommentPost();
        dc.photoId = logId;
        dc.pId = commenId.commenId;
        dc.commentId = removeComementId;
        dc.commentText = content;
        Network.getNewApi()
                .classPhotoComment(dc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> response) {
                        commentSubmitted();
                        if (response.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                tempComment(response.data.commentId, commenId, content, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(commenId);
                            }
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        activity.onNetError(e);
                    }
                });
    }

    //评论校园精彩瞬间
    private void commentSchoolPhoto(String logId, CommentContent commenId, String content, long removeComementId) {
        // Builds the same request type as the class-photo path; only the endpoint called differs.
        ClassPhotoCommentPost dc = new ClassPhotoCommentPost();
        dc.photoId = logId;
        dc.pId = commenId.commenId;
        dc.commentId = removeComementId;
        dc.commentText = content;
        Network.getNewApi()
                .schoolPhotoComment(dc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<CommentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<CommentResponse> response) {
                        commentSubmitted();
                        Echo.INSTANCE.api("commentSchoolPhoto:%s", response);
                        if (response.succeed()) {
                            if (removeComementId == 0) {
                                toast("评论成功");
                                commentText.setText("");
                                tempComment(response.data.commentId, commenId, content, true, false);
                            } else {
                                toast("评论删除成功");
                                commentRemoved(commenId);
                            }
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentSubmitted();
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * 评论动态（统一接口）
     */
    void commentUserLog(Weibo weibo, CommentContent commenItem, String content, long removeComementId) {
        // While an SDK comment is pending, a further call returns here without sending or showing
        // anything.
        if (nowComment == null) {
            SdkComment comment = new SdkComment();
            comment.tenantTypeId = weibo.tenantTypeId;
            comment.commentId = removeComementId;
            comment.subject = weibo.cP_Subject;
            comment.cP_ObjectId = weibo.cP_ObjectId;
            // Reply target is the log owner stored by convertCommentItem, not the author of a
            // parent comment.
            comment.toOwnerId = commenItem.logUserId;
            comment.toOwnerName = commenItem.logUserName;
            comment.body = content;
            // Template fields are set only for entries that carry template data; otherwise they
            // keep their defaults.
            if (weibo.templateData != null) {
                comment.to_ObjectId = weibo.toObjectId;
                comment.number = weibo.templateData.number;
            }
            nowComment = comment;
            Echo.INSTANCE.api("commentUserLog input: %s", comment);
            activity.startLoading();
            Network.getSdkDynamicApiV2()
                    .sdk_dynamic_comment(comment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(AeduResponse<String> response) {
                            Echo.INSTANCE.api("commentUserLog: %s", response);
                            // Cleared first in both callbacks so the next send is accepted.
                            nowComment = null;
                            commentSubmitted();
                            if (response.succeed()) {
                                if (removeComementId == 0) {
                                    toast("评论成功");
                                    commentText.setText("");
                                    // This endpoint returns the new id as a string, so it is
                                    // parsed with StringUtils.parseLong, and the local copy is
                                    // marked temporary.
                                    long id = StringUtils.parseLong(response.data);
                                    tempComment(id, commenItem, content, true, true);
                                } else {
                                    toast("评论删除成功");
                                    commentRemoved(commenItem);
                                }
                            } else {
                                activity.tokenExpired(response);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            nowComment = null;
                            commentSubmitted();
                            activity.onNetError(e);
                        }
                    });
        }
    }

    /**
     * 点赞动态（统一接口）
     */
    void thumbUserLog(Weibo weibo) {
        // Unlike thumbNmapi, this endpoint reports the resulting state, so no value is read before
        // the request.
        SdkPraise input = new SdkPraise();
        input.tenantTypeId = weibo.tenantTypeId;
        // Praise requests reuse the comment request shape with a zero comment id and an empty
        // body.
        input.commentId = 0;
        input.cP_ObjectId = weibo.cP_ObjectId;
        input.subject = weibo.cP_Subject;
        input.toOwnerId = weibo.userId;
        input.toOwnerName = weibo.userName;
        input.body = "";
        if (weibo.templateData != null) {
            input.to_ObjectId = weibo.toObjectId;
            input.number = weibo.templateData.number;
        }
        activity.startLoading();
        Echo.INSTANCE.api("thumbUserLog input: %s", input);
        Network.getSdkDynamicApiV2()
                .sdk_dynamic_praise(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<String> response) {
                        Echo.INSTANCE.api("thumbUserLog output: %s", response);
                        cancelLoading();
                        if (response.succeed()) {//点赞
                            // Data "1" means praised; any other value, including null, means not
                            // praised, since TextUtils.equals accepts nulls.
                            boolean isPraise = TextUtils.equals(response.data, "1");
                            onThumbChanged(isPraise, weibo.activityId);
                        } else {
                            // Failures go to onThumbFailed rather than onThumbChanged, leaving the
                            // subclass to restore its own earlier state.
                            onThumbFailed(weibo.activityId);
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onThumbFailed(weibo.activityId);
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Empty hook; given the entry's activity id when an SDK praise request fails or is refused.
     */
    protected void onThumbFailed(long id) {
    }
}
