/*
 * Creates or edits a personal or class photo album, and can delete an existing one. An album
 * passed in the 'data' extra switches the screen to edit mode; without it the screen creates a new
 * album, and a positive 'classId' extra sends saves to the class album endpoint instead of the
 * user one. The save button runs post, which validates the inputs and dispatches to postClass or
 * postUser. These methods and removeAlbum call the API on an io thread and handle the reply on the
 * main thread; on success they set RESULT_OK and finish. The two radio groups hold the visibility
 * choice in visibleToAll.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassAlbumOutput;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.post.AlbumEdit;
import cn.norrozo.rrt.data.post.ClassAlbumInput;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AlbumEditActivity extends BaseActivity {

    @BindView(R.id.input_name)
    EditText inputName;
    @BindView(R.id.input_desc)
    EditText inputDescription;
    /**
     * Null in create mode. In edit mode it is the album from the intent, changed in place after a
     * successful save or delete and sent back as the result.
     */
    LogAlbum logAlbum;
    @BindView(R.id.action_remove)
    View actionRemove;
    @BindView(R.id.radio_all)
    LinearLayout radioAll;
    @BindView(R.id.radio_me)
    LinearLayout radioMe;

    /**
     * True for the all-visible option; post maps it to privacy 2, otherwise 0.
     */
    boolean visibleToAll;

    /**
     * Limits checked in post; title_max is the same 8 that AlbumAdapter uses to cut displayed
     * names.
     */
    static final int title_max = 8;
    static final int description_max = 100;

    /**
     * Stays 0 when the extra is absent, which makes post take the user album path.
     */
    private long classId;

    @OnClick(R.id.radio_all)
    void onRadioAll() {
        visibleToAll = true;
        onVisibilityChanged();
    }

    @OnClick(R.id.radio_me)
    void onRadioMe() {
        visibleToAll = false;
        onVisibilityChanged();
    }

    /**
     * Keeps the two groups exclusive by giving each one the opposite selected state.
     */
    void onVisibilityChanged() {
        changeFocus(radioAll, visibleToAll);
        changeFocus(radioMe, !visibleToAll);
    }

    /**
     * Sets the selected state on each direct child of the group, not on the group itself or on
     * deeper descendants.
     */
    void changeFocus(LinearLayout radioGroup, boolean focus) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childAt = radioGroup.getChildAt(i);
            childAt.setSelected(focus);
        }
    }

    @OnClick(R.id.action_remove)
    void onActionRemove() {
        warnDelete();
    }

    /**
     * Deletion runs only after the user confirms in the dialog.
     */
    private void warnDelete() {

        noticeWithCancel("确定删除相册？", new DialogCallback() {
            @Override
            public void onConfirm() {
                removeAlbum();
            }
        });
    }

    /**
     * The loading indicator started here is cancelled in both onSuccess and onError.
     */
    void removeAlbum() {
        startLoading();
        Network.getNewApi().sdk_photo_delete_album(logAlbum.ablumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api(response.toString());
                        if (response.succeed()) {
                            toast("删除成功");
                            // AlbumAdapter.updateItem checks this removed flag to drop the entry
                            // from the grid.
                            logAlbum.removed = true;
                            setResult(RESULT_OK, new Intent().putExtra("data", logAlbum));
                            finish();
                        } else {
                            // A non-success reply goes to tokenExpired, and the screen stays open.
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

    @OnClick(R.id.action_title_back)
    void onActionTitleBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addScreenStat("个人空间_编辑相册");

        needLogin = true;
        // Read before the layout is set; a null value means create mode.
        logAlbum = (LogAlbum) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_album_edit);
        ButterKnife.bind(this);
        classId = getIntent().getLongExtra("classId", 0);
        String title;

        if (logAlbum != null) {
            visibleToAll = logAlbum.privacyStatus == 2;
            inputName.setText(logAlbum.ablumName);
            if (!TextUtils.isEmpty(logAlbum.description)) {
                inputDescription.setText(logAlbum.description);
            }
            // This value from visableToAll() replaces the privacyStatus check a few lines above.
            visibleToAll = logAlbum.visableToAll();
            // The delete action is offered only when editing.
            actionRemove.setVisibility(View.VISIBLE);
            title = "编辑相册";
        } else {
            title = "新建相册";
            visibleToAll = true;
        }

        mPageName = title;
        setMyTitle(title, "保存", () -> {
            post();
        });
        // Runs after ButterKnife.bind so the radio groups exist, and shows the initial choice.
        onVisibilityChanged();
    }

    /**
     * Checks run in order and stop at the first failure: an empty name, then a name longer than 8
     * characters, then a description longer than 100. For example, a 9-character name is rejected
     * with 8 shown in the toast.
     */
    void post() {
        String album_name = inputName.getText().toString();
        String des = inputDescription.getText().toString();

        if (TextUtils.isEmpty(album_name)) {
            toast("请输入相册名称");
            return;
        }
        if (album_name.length() > title_max) {
            toast("最多可输入%d个字符", title_max);
            return;
        }

        if (des.length() > description_max) {
            toast("最多可输入%d个字符", description_max);
            return;
        }

        // 2: visible to all, 0: only me
        int visibility = visibleToAll ? 2 : 0;
        startLoading();
        // An albumId of 0 is sent when creating; otherwise the existing id identifies the album
        // being edited.
        long albumId = logAlbum == null ? 0 : logAlbum.ablumId;

        // Each branch cancels the loading indicator in both of its callbacks.
        if (classId > 0) {
            postClass(album_name, des, visibility, albumId);
        } else {
            postUser(album_name, des, visibility, albumId);
        }

    }

    private void postUser(String albumName, String description, int visibility, long albumId) {
        AlbumEdit body = new AlbumEdit();
        body.albumId = albumId;
        body.albumName = albumName;
        body.privacy = visibility;
        body.description = description;
        Echo.INSTANCE.api("input user album: " + JasonParsons.parseToString(body));
        Network.getNewApi()
                .sdk_photo_save_album(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse resp) {
                        cancelLoading();
                        Echo.INSTANCE.api(resp.toString());
                        if (resp.succeed()) {

                            // After a create, the result intent carries no album. After an edit,
                            // the local album takes the sent values and is marked updated, so that
                            // AlbumAdapter.updateItem replaces it.
                            if (logAlbum == null) {
                                toast("创建成功");
                                setResult(RESULT_OK, new Intent());
                            } else {
                                logAlbum.ablumName = body.albumName;
                                logAlbum.description = body.description;
                                logAlbum.privacyStatus = body.privacy;
                                logAlbum.updated = true;
                                toast("修改成功");
                                setResult(RESULT_OK, new Intent().putExtra("data", logAlbum));
                            }
                            finish();
                        } else {
                            tokenExpired(resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        onNetError(e);
                        cancelLoading();
                    }
                });
    }

    private void postClass(String albumName, String description, int visibility, long albumId) {
        ClassAlbumInput input = new ClassAlbumInput();
        input.albumId = albumId;
        input.albumName = albumName;
        input.viewType = visibility;
        input.description = description;
        input.classId = classId;
        Echo.INSTANCE.api(JasonParsons.parseToString(input));
        Network.getNewApi()
                .communityDynamic_createorupdate_class_albums(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ClassAlbumOutput>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ClassAlbumOutput> response) {
                        cancelLoading();
                        if (response.succeed()) {
                            Echo.INSTANCE.api(JasonParsons.parseToString(response.data));
                            // Unlike postUser, a created class album is built from the server
                            // reply, so this result always carries 'data'.
                            if (logAlbum == null) {
                                logAlbum = new LogAlbum(response.data);
                                toast("创建成功");
                            } else {
                                // Name and privacy come from the reply, while the description is
                                // the value that was sent.
                                logAlbum.privacyStatus = response.data.viewType;
                                logAlbum.ablumName = response.data.ablumName;
                                logAlbum.description = description;
                                logAlbum.updated = true;
                                toast("修改成功");
                            }
                            setResult(RESULT_OK, new Intent().putExtra("data", logAlbum));
                            finish();
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onNetError(e);
                        cancelLoading();
                    }

                });
    }


}
