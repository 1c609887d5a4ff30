/*
 * Changes the account password. Submit checks the three fields in a fixed order and shows one
 * toast for the first rule that fails. It then posts the old and new passwords through the new
 * API, running the request on an io thread and handling the result on the main thread. On success
 * the cached signed-in user gets the new password; failed responses go to tokenExpired and
 * transport errors go to onNetError.
 */
package cn.norrozo.rrt.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.post.Password;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordActivity extends BaseActivity{

    private View.OnClickListener onClickToSubmit = v -> changePwd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.change_account_pwd);
        setChildBody();

        // Child accounts get a rounded submit button in the child theme colour, with a radius of
        // 20.
        if (isChild) {
            ViewUtils.roundColor(findViewById(R.id.click_to_submit_newpwd), getColorr(R.color.theme_child), 20);
        }

        initView();

    }

    private void initView() {
        setMyTitle("修改密码");
        inputOldPwd = (EditText) findViewById(R.id.input_oldpwd);
        inputNewPwd = (EditText) findViewById(R.id.input_newpwd);
        inputNewPwdRepeat = (EditText) findViewById(R.id.input_newpwd_repeat);

        findViewById(R.id.click_to_submit_newpwd).setOnClickListener(onClickToSubmit);

    }

    private void changePwd() {
        // Appending "" turns the Editable into a String; whitespace is kept, so a field holding
        // only spaces counts as filled.
        String oldpwd = inputOldPwd.getText()+"";
        String newpwd = inputNewPwd.getText()+"";
        String repeatpwd = inputNewPwdRepeat.getText()+"";

        // Checks run in this order: all fields filled, new matches repeat, length 6 to 18
        // inclusive, only letters, digits and underscore, and new differs from old. For example,
        // "abc12" (5 chars) fails on length before the character check, while "abc-1234" passes
        // length but fails the character check.
        if (!TextUtils.isEmpty(oldpwd) && !TextUtils.isEmpty(newpwd) && !TextUtils.isEmpty(repeatpwd)) {
            if (newpwd.equals(repeatpwd)) {
                if (newpwd.length() <= 18 && newpwd.length() >= 6) {
                    if (isLegital(newpwd)) {
                        if (!oldpwd.equals(newpwd)) {
                            submitNewPwd(oldpwd, newpwd);
                        } else {
                            toast("新旧密码一致，不需要修改");
                        }
                    } else {
                        toast("密码只能输入数字、字母、下划线");
                    }
                } else {
                    toast("密码长度限制在6-18位");
                }
            } else {
                toast("两次密码输入不一致");
            }

        } else {
            toast("旧密码和新密码都必须输入");
        }
    }

    private void submitNewPwd(String oldpwd, final String newpwd) {
        startLoading();
        Password body = new Password();
        body.oldPassword = oldpwd;
        body.newPassword = newpwd;

        Network.getNewApi()
                .password(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    // The Disposable is not stored, so nothing here disposes the request if the
                    // screen closes first.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse resp) {
                        Echo.INSTANCE.api("change password: " + resp.toString());
                        cancelLoading();
                        // Loading is cancelled before this branch, so both outcomes clear the
                        // indicator.
                        if (resp.succeed()) {
                            toast("密码修改成功！");
                            updateCache(newpwd);
                            finish();
                        } else {
                            tokenExpired(resp);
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
     * Writes the updated user back so the stored copy matches the password the server now expects.
     */
    private void updateCache(String newpwd) {
        UserModel user = UserManager.INSTANCE.getSignedInUser();
        user.setPassword(newpwd);
        UserManager.INSTANCE.writeUser(user);
    }

    private EditText inputOldPwd;
    private EditText inputNewPwd;
    private EditText inputNewPwdRepeat;

    /**
     * The anchored pattern with + rejects an empty string. CASE_INSENSITIVE changes nothing here
     * because both letter cases are already listed.
     */
    private boolean isLegital(String pwd) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]+$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }
}
