/*
 * Binds a typed mobile number to the signed-in account. The title-bar confirm action validates the
 * number with StringUtils.checkPhoneNo and calls the usersBindingPhone API off the main thread. On
 * success it opens PhoneContactsActivity for a result. Any result with the Bind_Phone code closes
 * this screen, so the user returns past it.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 自定义手机号绑定
 */
public class BindingTelNumActivity extends BaseActivity {

    private EditText phoneNumberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_bindingtelnum);

        // The confirm action reads phoneNumberEdit, which is assigned further down in onCreate.
        // This works only because the action runs on a later tap.
        setMyTitle("添加手机联系人", "确定", () -> {
            String phoneNumber = phoneNumberEdit.getText().toString();
            if (StringUtils.checkPhoneNo(phoneNumber)) {
                bindingPhone(phoneNumber);
            } else {
                toast("请输入合法的手机号");
            }
        });

        phoneNumberEdit = findViewById(R.id.phone_number_edit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes whenever the contacts screen returns with Bind_Phone, whatever the result code.
        if (requestCode == RequestCode.Bind_Phone) {
            finish();
        }
    }

    private void bindingPhone(String phoneNumber) {
        startLoading();
        Network.getNewApi().usersBindingPhone(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api("binding phone:%s", response);
                        // A non-succeed response is handed to tokenExpired instead of being shown
                        // to the user.
                        if (response.succeed()) {
                            Intent intent = new Intent(activity, PhoneContactsActivity.class);
                            startActivityForResult(intent, RequestCode.Bind_Phone);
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
}
