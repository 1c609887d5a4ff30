/*
 * Shows the signed-in user's profile and lets them edit it one field at a time. loadUserInfo
 * fetches the profile on create and keeps it in `input`, and clicks do nothing until that fetch
 * succeeds. Text fields are edited in EditUserInfomationActivity: the returned "text" goes into a
 * copy of `input`, and updateProfile sends that copy. Only after the server confirms the save does
 * the copy replace `input` and the labels get redrawn. The avatar goes through a permission check,
 * then the camera or album picker, then a square crop, then a multipart upload, after which the
 * avatar image is reloaded.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.UserProfileInput;
import cn.norrozo.rrt.data.bean.UserProfileOutput;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.auth.PasswordActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.yalantis.ucrop.UCrop;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MultipartBody;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate. onActivityResult asks it first whether a request code belongs to the
     * camera or album flow, before any other result routing.
     */
    public CameraUtils cameraUtils;
    UserModel user;
    private ImageView avatarView;
    private TextView area, sex, introduction, userNameLabel, emailAcount, qqAcount, birthday;
    /**
     * The last profile the server confirmed. It stays null until loadUserInfo succeeds, and edits
     * always work on copies, so it changes only after a successful save.
     */
    private UserProfileInput input;
    /**
     * 50dp is converted to pixels once here and handed to Glide on every avatar reload.
     */
    private int avatarViewSize;

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, whether or not any field was changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_update_user_infomation);
        cameraUtils = new CameraUtils(activity);
        avatarViewSize = DensityUtil.dip2px(activity, 50);
        user = UserManager.INSTANCE.getSignedInUser();
        // The views must be looked up before loadUserInfo runs, because its success callback
        // writes into them through showUserInfo.
        initView();
        loadUserInfo();
        initOnicklickListener();
    }

    private void initView() {
        userNameLabel = (TextView) findViewById(R.id.txt_pdu_name);
        introduction = (TextView) findViewById(R.id.txt_pdu_intro);//简介
        emailAcount = (TextView) findViewById(R.id.txt_pdu_email);
        qqAcount = (TextView) findViewById(R.id.txt_pdu_qq);
        sex = (TextView) findViewById(R.id.txt_pdu_sex);
        area = (TextView) findViewById(R.id.txt_pdu_area);
        birthday = (TextView) findViewById(R.id.txt_pdu_birthday);
        avatarView = (ImageView) findViewById(R.id.img_pdu_face);
        addScreenStat("修改资料");
        setMyTitle("修改资料");
    }

    private void initOnicklickListener() {
        findViewById(R.id.rl_pdu_intro).setOnClickListener(this);
        findViewById(R.id.rl_pdu_email).setOnClickListener(this);
        findViewById(R.id.rl_pdu_qq).setOnClickListener(this);
        findViewById(R.id.rl_pdu_sex).setOnClickListener(this);
        findViewById(R.id.rl_pdu_area).setOnClickListener(this);
        findViewById(R.id.rl_pdu_head_face).setOnClickListener(this);
        findViewById(R.id.rl_pdu_birthday).setOnClickListener(this);

        // The password row stays hidden unless loginByNormal returns true for the signed-in user;
        // only then is it shown and given a click listener.
        boolean useMobile = UserManager.INSTANCE.loginByNormal(UserManager.INSTANCE.getSignedInUser());
        if (useMobile) {
            View v = findViewById(R.id.rl_pdu_pwd);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album codes are routed first so they never reach the text-edit branch. A
        // result code of 0 (cancelled) makes this branch do nothing.
        if (cameraUtils != null && cameraUtils.fromCamera(requestCode)) {//接收相机、相册返回
            if (resultCode != 0)
                if (requestCode == RequestCode.Crop) {
                    // The Crop result carries the cropped Bitmap in the "data" extra. It is
                    // written to a file because changeAvatar uploads by path.
                    Bitmap photo = data.getExtras().getParcelable("data");
                    if (photo != null) {
                        File file = FileUtil.INSTANCE.convertBitmapToFile(photo);
                        changeAvatar(file.getAbsolutePath());
                    }
                } else {
                    // Only the first picked image is used. It is passed to uCrop, whose result
                    // comes back later under UCrop.REQUEST_CROP.
                    cameraUtils.resultCamera(requestCode, resultCode, data, list -> {
                        if (!list.isEmpty()) {

                            ImageInfo info = list.get(0);
                            uCrop(new File(info.getFilePath()));
                        }
                    });
                }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            changeAvatar(UCrop.getOutput(data).getPath());
        } else if (resultCode == RESULT_OK && data != null) {
            String newValue = data.getStringExtra("text");
            // The change is made on a copy so `input` stays as it was if the save fails. A request
            // code that matches none of the branches below still sends the unchanged copy.
            UserProfileInput tempProfile = new UserProfileInput(input);
            if (requestCode == RequestCode.Profile_Introduction) {//简介
                tempProfile.sign = newValue;
            } else if (requestCode == RequestCode.Profile_Mail) {//email
                tempProfile.email = newValue;
            } else if (requestCode == RequestCode.Profile_QQ) {//qq
                tempProfile.qq = newValue;
            } else if (requestCode == RequestCode.Profile_Address) {//地区
                tempProfile.nowAreaCode = newValue;
            } else if (requestCode == RequestCode.Profile_Birth) {//生日
                tempProfile.birthday = newValue;
            }
            updateProfile(tempProfile);
        }
    }

    private void changeAvatar(String path) {
        startLoading();
        // The file at `path` is wrapped as a multipart part and uploaded on the io scheduler;
        // results arrive on the main thread.
        MultipartBody.Part part = FileUtil.INSTANCE.multipart(new UploadItem(path));
        Network.getProfileApi().profile_fileUpload(part).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse response) {

                cancelLoading();
                Echo.INSTANCE.api("upload avatar: " + response.toString());
                // The local image file is deleted only after a successful upload, so it remains on
                // disk when the request fails or the server refuses it.
                if (response.succeed()) {
                    UserManager.INSTANCE.updateMyAvatar();
                    new File(path).delete();
                    showAvatar();
                }
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                Echo.INSTANCE.api("upload avatar error: %s", e);
                onNetError(e);
            }
        });
    }

    /**
     * Draws the current user's avatar into avatarView at the precomputed pixel size.
     */
    void showAvatar() {
        GlideTools.myAvatar(glide, avatarView, avatarViewSize);
    }

    @Override
    protected void checkPermissions() {
        // Both checks run first so the two flags are current. If both are granted the picker
        // opens; otherwise storage is requested before camera, and camera is asked for only once
        // storage is already granted.
        checkStoragePermission();
        checkCameraPermission();
        if (storagePermitted && cameraPermitted) {
            cameraUtils.showCameraDialog(1);
        } else if (!storagePermitted) {
            requestStoragePermission();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing reacts until the profile has loaded, because the editors and the gender dialog
        // read their current values from `input`.
        if (input != null) {
            if (id == R.id.rl_pdu_sex) {
                showChoiceDialog(getResources().getStringArray(R.array.gender));
            } else if (id == R.id.rl_pdu_head_face) {
                checkPermissions();
            } else if (id == R.id.rl_pdu_pwd) {
                Intent intent = new Intent(MyProfileActivity.this, PasswordActivity.class);
                startActivity(intent);
            } else {
                // All text rows open the same editor with their own request code, hint, title and
                // current value. The request code comes back in onActivityResult and selects which
                // field gets overwritten. Only the introduction passes a "max" of 140, which
                // matches its hint.
                int requestCode = 0;
                String tip = "";
                String title = "";
                String content = "";
                Intent intent = new Intent(MyProfileActivity.this, EditUserInfomationActivity.class);
                if (id == R.id.rl_pdu_intro) {
                    intent.putExtra("max", 140);
                    requestCode = RequestCode.Profile_Introduction;
                    tip = "最多可输入" + 140 + "个字符";
                    title = "简介";
                    content = input.sign;
                } else if (id == R.id.rl_pdu_email) {//email
                    requestCode = RequestCode.Profile_Mail;
                    content = input.email;
                    tip = "例如：user123@mail.example";
                    title = "邮箱";
                } else if (id == R.id.rl_pdu_qq) {//qq
                    requestCode = RequestCode.Profile_QQ;
                    content = input.qq;
                    tip = "例如：123456789";
                    title = "QQ";
                } else if (id == R.id.rl_pdu_area) {//地区
                    requestCode = RequestCode.Profile_Address;
                    content = input.nowAreaCode;
                    tip = "例如：成都市高新区";
                    title = "地区";
                } else if (id == R.id.rl_pdu_birthday) {//生日
                    requestCode = RequestCode.Profile_Birth;
                    content = input.birthday;
                    tip = "例如：2010-10-10";
                    title = "生日";
                }
                intent.putExtra("tip", tip);
                intent.putExtra("title", title);
                intent.putExtra("text", content);
                intent.putExtra("request", requestCode);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    private void showChoiceDialog(String[] items) // 选择性别dialog
    {
        // The dialog is made 90% of the screen width, e.g. 972 pixels on a 1080-pixel-wide screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ChoiceDialog dialog = new ChoiceDialog(MyProfileActivity.this, items);
        dialog.setWidth((int) (dm.widthPixels * 0.9));
        dialog.setOnItemClickListener((parent, view, which, id) -> { //点击每个item的响应
            // Converts the clicked position to the stored gender code. Item 0 becomes 1 (shown as
            // R.string.male), item 1 becomes 2 (shown as R.string.female), and any other item
            // becomes 0, which showUserInfo shows as "未设置".
            int gender = which == 0 ? 1 : (which == 1 ? 2 : 0);
            // Picking the gender that is already set skips the network call.
            if (input.gender != gender) {
                UserProfileInput tempProfile = new UserProfileInput(input);
                tempProfile.gender = gender;
                updateProfile(tempProfile);
            }
        });
        dialog.showDialog();
    }

    private void showUserInfo() {
        userNameLabel.setText(UserManager.INSTANCE.getMyName());
        if (input.gender == 1) {
            sex.setText(getResources().getString(R.string.male));
        } else if (input.gender == 2) {
            sex.setText(getResources().getString(R.string.female));
        } else {
            sex.setText("未设置");
        }

        area.setText(input.nowAreaCode);
        // An empty birthday and the value "0001-01-01" are both shown as "未设置".
        if (TextUtils.isEmpty(input.birthday) || TextUtils.equals(input.birthday, "0001-01-01")) {
            birthday.setText("未设置");
        } else {
            birthday.setText(input.birthday);
        }
        introduction.setText(input.sign);
        emailAcount.setText(input.email);
        qqAcount.setText(input.qq);

    }

    private void loadUserInfo() {
        startLoading();
        // Requests the profile for the signed-in user's id and builds `input` from the response. A
        // response that is not a success is passed to tokenExpired.
        Network.getUserApi().user_profile(UserManager.INSTANCE.getMyId(), "Criteria").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<UserProfileOutput>>() {
            @Override
            public void onSubscribe(Disposable d) {
                UserType type = UserType.Student;
                switch (type) {
                    case Teacher: {

                    }
                    case Student: {

                    }
                    case Parent: {

                    }
                }
            }

            @Override
            public void onSuccess(AeduResponse<UserProfileOutput> response) {
                cancelLoading();
                Echo.INSTANCE.api("my profile: " + response.toString());
                if (response.succeed()) {
                    UserProfileOutput output = response.data;
                    // `input` is built from the server output before the labels and avatar are
                    // drawn, because showUserInfo reads every field from it.
                    input = new UserProfileInput(output);
                    showUserInfo();
                    showAvatar();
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

    private void updateProfile(UserProfileInput tempProfile) {
        startLoading();
        Echo.INSTANCE.api("update profile input: " + JasonParsons.parseToString(tempProfile));
        // On success, the sent copy becomes the new `input`. On failure, `input` and the labels
        // keep their previous values.
        Network.getUserApi().user_editProfile(tempProfile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(AeduResponse response) {
                cancelLoading();
                Echo.INSTANCE.api("updateProfile success: " + response.toString());
                if (response.succeed()) {
                    input = new UserProfileInput(tempProfile);
                    showUserInfo();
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
     * Turns the file into a Uri through FileUtil and sends the cropped output to a new image file.
     * The crop is locked to 1:1 and at most 200x200 pixels, and its result returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private void uCrop(File file) {
        Uri sourceUri = FileUtil.INSTANCE.getUriForFile(this.activity, file);
        File outFile = FileUtil.INSTANCE.createImageFile();
        Uri target = Uri.fromFile(outFile);
        UCrop.Options options = new UCrop.Options();

        // The crop screen's toolbar is tinted with the app theme color.
        options.setToolbarColor(getColorr(R.color.app_theme));
        UCrop.of(sourceUri, target)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(200, 200)
                .start(activity);
    }
}
