/*
 * Links a third-party account, passed in the "third_user" extra, to an existing account, or hands
 * the caller back to registration. The bind click reads the username and password fields and
 * starts a normal login. The shared loginCallback handles that login's result and is passed again
 * to bindWechat, so the same code handles both stages. The caller gets RESULT_OK with a "data"
 * UserModel: the bound user, or an invalid instance when registration is needed.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ThirdPartyUser;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

public class BindWechatActivity extends BaseActivity {
    ThirdPartyUser thirdPartyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        thirdPartyUser = (ThirdPartyUser) getIntent().getSerializableExtra("third_user");
        setContentView(R.layout.activity_bind_wechat);
        setMyTitle("微信绑定");
        findViewById(R.id.action_register).setOnClickListener(onClickListener);
        // If the extra is missing, fillUser is skipped and the bind button never gets a listener,
        // so only the register action works.
        if (thirdPartyUser != null) {
            fillUser();
        }
    }

    void fillUser() {
        ImageView imageView = (ImageView) findViewById(R.id.avatar);
        GlideTools.avatar(glide, imageView, thirdPartyUser.avatar);

        TextView textView = (TextView) findViewById(R.id.name);
        textView.setText(thirdPartyUser.name);

        // The bind button is wired only here, which guarantees thirdPartyUser is non-null when
        // loginCallback later reads its uid.
        findViewById(R.id.action_bind).setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = v -> {
        if (R.id.action_bind == v.getId()) {
            loginByNormal();
        } else if (R.id.action_register == v.getId()) {
            register();
        }
    };

    private void register() {
        // Registration is signalled as RESULT_OK carrying an invalid model, not as a cancelled
        // result, so the caller has to inspect the model to tell it apart from a finished bind.
        UserModel userModel = UserModel.Companion.generateInvalidInstance();
        Intent intent = new Intent();
        intent.putExtra("data", userModel);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void loginByNormal() {
        String cid = ((EditText) findViewById(R.id.input_username)).getText().toString();
        String password = ((EditText) findViewById(R.id.input_pwd)).getText().toString();
        startLoading();
        UserManager.INSTANCE.loginNormal(cid, password, loginCallback, false);
    }

    private DataCallback<UserModel> loginCallback = new DataCallback<UserModel>() {
        @Override
        public void call(UserModel userModel) {
            runOnUiThread(() -> {
                // When loginByNormal accepts the model, the bind request is sent with this same
                // callback; when loginByBind accepts it, loading ends and the model is returned.
                // If neither accepts it, nothing else happens and the loading indicator stays up.
                if (userModel.isValid()) {
                    if (UserManager.INSTANCE.loginByNormal(userModel)) {
                        UserManager.INSTANCE.bindWechat(thirdPartyUser.uid, loginCallback);
                    } else if (UserManager.INSTANCE.loginByBind(userModel)) {
                        cancelLoading();
                        Intent intent = new Intent();
                        intent.putExtra("data", userModel);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    toast(userModel.getErrorMessage());
                    // Only this exact server message leads to registration; any other error closes
                    // the screen without setting a result.
                    if (userModel.getErrorMessage().contains("登录的账户不存在！")) {
                        //注册
                        register();
                    } else {
                        finish();
                    }
                }
            });
        }
    };

    /**
     * The override lets callbacks that arrive off the main thread call toast directly.
     */
    @Override
    public void toast(String s) {
        runOnUiThread(() -> {
            super.toast(s);
        });
    }
}
