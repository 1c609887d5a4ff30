/*
 * Lets a signed-in user find another user either by typing an account keyword or by scanning a QR
 * code. A typed keyword goes through search(), which validates it and calls the searchUser API on
 * an IO thread; the first match opens a user page. The title-bar scan button sets permissionType
 * so that the overridden checkPermissions launches ScanActivity. The scan result comes back
 * through onActivityResult, and scanQRCodeResult routes it by content. The search subscription is
 * kept so onDestroy can dispose it.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import cn.norrozo.rrt.ConfigKt;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.AeduUser;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.discover.ScanActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 添加好友
 */
public class AddFriendsActivity extends BaseActivity {

    private EditText friendIdEdit;
    /**
     * Selects which branch checkPermissions takes; it stays -1 until the scan button sets it to
     * permission_camera.
     */
    private int permissionType = -1;
    private Button search;
    /**
     * Holds the latest search subscription from onSubscribe; a new search replaces it.
     */
    private Disposable searchDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before layout so the base activity knows this screen needs a signed-in user.
        needLogin = true;
        setContentView(R.layout.addfriends);
        setChildBody();
        init();
        binding();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops onSuccess or onError from touching views after the activity is
        // gone.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    private void init() {
        friendIdEdit = findViewById(R.id.edit_friend_id_addfriends);
        search = findViewById(R.id.btn_search_addfriends);
    }

    private void binding() {
        setMyTitle("添加朋友");
        myTitle.setRightAction(R.drawable.home_scan, () -> {
            // Must be set before checkPermissions, because the override only opens the scanner
            // when this equals permission_camera.
            permissionType = permission_camera;
            checkPermissions();
        });

        addScreenStat("联系人_添加好友");

        search.setOnClickListener(view -> search());
        friendIdEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only key-down events with a non-null event trigger a search, and actionId is
            // ignored. Returning true consumes the event, so one press runs one search.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        // Concatenating with an empty string turns the Editable into a plain String.
        String keyword = "" + friendIdEdit.getText();
        if (TextUtils.isEmpty(keyword)) {
            toast("请输入账号");
        } else {
            search(keyword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.Scan && resultCode == RESULT_OK) {
            String data_ = data.getStringExtra("result");
            scanQRCodeResult(data_);
        } else if (requestCode == RequestCode.User_Detail && resultCode == RESULT_OK) {
            toast("未找到匹配用户");
        }
    }

    protected void scanQRCodeResult(String content) {
        if (content == null || "".equals(content)) {
            return;
        }
        if (StringUtils.isDigits(content)) {
            toUserDetail(content);
        } else if (content.startsWith("http://") || content.startsWith("https://")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(content);
            intent.setData(content_url);
            startActivity(intent);
        } else {
            toast("暂不支持此数据");
        }
    }

    /**
     * Shows the loading indicator, queries on an IO thread and handles the reply on the main
     * thread. Only the first returned user is used; debug builds open that user's space, other
     * builds open the detail page. A failed response goes to tokenExpired.
     */
    private void search(String keyword) {
        startLoading();

        Network.getNewApi().searchUser(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<AeduUser>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<AeduUser>> response) {
                        cancelLoading();
                        Echo.INSTANCE.api("search user keyword:%s, response:%s", keyword, response);
                        if (response.succeed()) {
                            if (!response.data.isEmpty()) {
                                if (ConfigKt.isDebug()) {
                                    toUserSpace(response.data.get(0).userId);
                                } else {
                                    toUserDetail(response.data.get(0).userId);
                                }
                            } else {
                                toast("未找到匹配用户");
                            }
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("search user keyword:%s, response:%s", keyword, e);
                        onNetError(e);
                    }
                });
    }

    @Override
    protected void checkPermissions() {
        super.checkPermissions();
        if (permissionType == permission_camera) {
            checkCameraPermission();
            // cameraPermitted is read right after checkCameraPermission. When it is false,
            // permission is requested instead of scanning.
            if (cameraPermitted) {
                Intent intent = new Intent(activity, ScanActivity.class);
                startActivityForResult(intent, RequestCode.Scan);
            } else {
                requestCameraPermission();
            }
        }
    }
}
