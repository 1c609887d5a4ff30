/*
 * Lets a screen answer a received notice by confirming it read, uploading images or uploading
 * audio. `respond` picks the path from the item's feedback kind. Image and audio answers open an
 * upload screen for a result, and `onActivityResult` turns that result into a `NoticeFeedback`
 * posted through `feedback`. The shared `respondItem` field holds the notice being answered from
 * `respond` until `responded` runs, so `respond` must come before any upload result or successful
 * post. On success the item is marked answered and the subclass redraws through `onResponded`.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.post.NoticeFeedback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.notice.response.NoticeBaseActivity;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.utils.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public abstract class NoticeReceiveBaseActivity extends NoticeBaseActivity {

    /**
     * The notice currently being answered: set by `respond`, read by `checkPermissions` and
     * `responded`, and never cleared after a post.
     */
    NoticeItem respondItem;

    /**
     * Does nothing for an item already marked answered. Image and audio kinds leave the post to
     * the upload screen's result, while any other kind, read confirmation included, posts an empty
     * `NoticeFeedback` at once under the item's `detailId`.
     */
    void respond(NoticeItem noticeItem) {
        if (!noticeItem.isFeedback) {
            respondItem = noticeItem;
            if (noticeItem.feedbackImage()) {
                //上传图片
                Intent intent = new Intent(activity, UploadImageActivity.class);
                // The upload screen receives the whole item under the "data" extra.
                intent.putExtra("data", respondItem);
                // RequestCode.Upload is shared with the audio screen; onActivityResult tells them
                // apart by the "type" extra, not by the code.
                startActivityForResult(intent, RequestCode.Upload);
            } else if (noticeItem.feedbackAudio()) {
                //上传语音
                checkPermissions();
            } else {
                //通知我知道了 直接提交给后台
                NoticeFeedback feedback = new NoticeFeedback();
                feedback(noticeItem.detailId, feedback);
            }
        }
    }

    /**
     * Opens the audio upload screen only when storage and microphone permissions are both held.
     * Otherwise one call asks for a single permission, storage first, and asks for the microphone
     * only once storage is already granted.
     */
    @Override
    protected void checkPermissions() {
        checkStoragePermission();
        checkMicPermission();

        if (storagePermitted && micPermitted) {
            Intent intent = new Intent(activity, UploadAudioActivity.class);
            intent.putExtra("data", respondItem);
            startActivityForResult(intent, RequestCode.Upload);
        } else {
            if (!storagePermitted) {
                requestStoragePermission();
            } else {
                requestMicPermission();
            }
        }
    }

    /**
     * Tags the button with the item and sets its text by feedback kind. An item counts as answered
     * when `isFeedback` is set or it already carries a non-empty `feedbackImage` string; the
     * button is then disabled, and that flag is returned. If no feedback kind matches, the text is
     * left unchanged.
     */
    boolean showResponse(NoticeItem item, TextView actionHandle) {
        actionHandle.setTag(item);
        boolean isResponded;
        if (item.isFeedback ||
                !TextUtils.isEmpty(item.feedbackImage)) {
            actionHandle.setEnabled(false);
            isResponded = true;
            if (item.feedbackRead()) {
                actionHandle.setText("已确认");
            } else if (item.feedbackImage()) {
                actionHandle.setText("已上传图片");
            } else if (item.feedbackAudio()) {
                actionHandle.setText("已上传语音");
            }
        } else {
            isResponded = false;

            actionHandle.setEnabled(true);
            if (item.feedbackRead()) {
                actionHandle.setText("请点击确认己读");
            } else if (item.feedbackImage()) {
                actionHandle.setText("请上传图片");
            } else if (item.feedbackAudio()) {
                actionHandle.setText("请上传语音");
            }
        }
        return isResponded;
    }

    abstract void onResponded();

    /**
     * Runs the request on the io scheduler and handles the reply on the main thread. The loading
     * indicator is cancelled on both success and error. A reply whose `succeed()` is false goes to
     * `tokenExpired`, and a thrown error goes to `onNetError`.
     */
    private void feedback(long noticeId, NoticeFeedback feedback) {
        startLoading();
        Network.getMobileApi().noticeFeedback(noticeId, feedback)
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
                            responded(feedback);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Copies the posted image string, or the audio path and duration, onto `respondItem` so the
     * redraw can show the user's own upload. For read confirmation only `isFeedback` changes.
     */
    private void responded(NoticeFeedback feedback) {
        respondItem.isFeedback = true;
        if (respondItem.feedbackImage()) {
            respondItem.feedbackImage = feedback.image;
        } else if (respondItem.feedbackAudio()) {
            respondItem.feedbackAudio = feedback.audio;
            respondItem.audioDuration = feedback.audioDuration;
        }

        onResponded();
    }

    /**
     * Acts only on `RESULT_OK` for `RequestCode.Upload`; any other type extra is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.Upload &&
                resultCode == Activity.RESULT_OK) {
            String type = data.getStringExtra("type");
            // A missing noticeId extra yields -1, and then nothing is posted.
            long id = data.getLongExtra("noticeId", -1);
            if (id != -1) {
                if (TextUtils.equals(type, "image")) {
                    //上传图片
                    ArrayList<String> paths = data.getStringArrayListExtra("image_path");
                    // The picked paths are joined into the single string that
                    // `NoticeFeedback.image` carries.
                    String images = StringUtils.addPath(paths);
                    NoticeFeedback feedback = new NoticeFeedback();
                    feedback.image = images;
                    feedback(id, feedback);
                } else if (TextUtils.equals(type, "audio")) {
                    NoticeFeedback feedback = new NoticeFeedback();
                    feedback.audio = data.getStringExtra("audio_full_path");
                    // A missing duration defaults to 0.
                    feedback.audioDuration = data.getIntExtra("audio_time", 0);
                    feedback(id, feedback);
                }
            }
        }
    }
}
