/*
 * Lets the user type a message and send a friend request to the user passed in the "user" extra.
 * The title's send action submits only when the "Type" extra equals "AddFriends". submitChecking
 * posts the request on an io thread. On success it toasts and closes the screen; a failed response
 * goes to tokenExpired and a transport error to onNetError.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.data.post.FriendRequest;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SendCheckingActivity extends BaseActivity {

    private EditText et;
    private String type;
    private UserAccount aite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_sendchecking);
        // Both extras are read once here; if "Type" is missing or holds any other value, the send
        // action does nothing.
        type = getIntent().getStringExtra("Type");
        aite = (UserAccount) getIntent().getSerializableExtra("user");
        et = (EditText) findViewById(R.id.et_sendchecking);
        setMyTitle("添加好友", "发送", () -> {
            if (type != null) {
                if (type.equals("AddFriends")) {
                    submitChecking();// 请求好友
                }
            }
        });
    }

    /**
     * Builds the request from the passed user's id and name plus the typed text, which may be
     * empty.
     */
    private void submitChecking() {
        startLoading(); //请求好友
        FriendRequest body = new FriendRequest();
        body.userId = aite.userId;
        body.userName = aite.userName;
        body.message = et.getText().toString();
        Network.getNewApi().addFriend(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse r) {
                        cancelLoading();
                        Echo.INSTANCE.api("send friend request input:%s, :%s", body, r);
                        if (r.succeed()) {
                            toast("发送成功");
                            finish();
                        } else tokenExpired(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("send friend request:%s", e);
                        onNetError(e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_CANCELED also closes this screen.
        if (resultCode == RESULT_CANCELED) finish();
    }
}
