/*
 * Holds the phone-login form: a phone number, a six-digit dynamic password, a button that requests
 * the code, and a clear button for the number. Tapping the button runs getBase64Code, which checks
 * the number, shows the shared loading dialog and fetches a code. That code goes to
 * getDynamicPassWord, which asks the server for the SMS, dismisses the dialog and, on success,
 * starts a 60-second countdown. A Timer thread counts down and posts messages to handler, which
 * updates the button. doLogin validates the form, and getUserByPhoneNumber then passes the
 * matching users, phone and password to UsersByPhoneListActivity.
 */
package cn.norrozo.rrtv4.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.BindUserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.auth.UsersByPhoneListActivity;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener {
    private Bundle bundle;
    private LinearLayout loginPhoneClear;
    private EditText inputPhone, inputPassWord;
    private TextView getDynamicPassWord;
    private Context context;

    /**
     * Seconds in one countdown; countdown is set back to this when it reaches zero.
     */
    private final int DEAULT_TIME = 60;
    private int countdown = DEAULT_TIME;
    private Timer timer;
    private LoadingDialog dialog;

    /**
     * Puts text such as an SMS code into the password box; it does nothing before onCreateView has
     * built the views.
     */
    public void setPassWord(String pwd) {
        if (inputPassWord != null) {
            inputPassWord.setText(pwd);
        }
    }

    @Override
    public Context getContext() {
        // Returns the context given through setContext, or the host activity once initView has
        // filled it in; before either it is null.
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params are set by hand on the next lines.
        View view = inflater.inflate(R.layout.fragment_login_phone, null);
        LinearLayout.LayoutParams dimenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(dimenParams);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // A context passed to setContext earlier takes precedence over the host activity.
        if (context == null) {
            context = this.getActivity();
        }
        inputPassWord = (EditText) view.findViewById(R.id.input_password);
        inputPhone = (EditText) view.findViewById(R.id.input_phone_number);

        getDynamicPassWord = (TextView) view.findViewById(R.id.click_to_get_message);
        loginPhoneClear = (LinearLayout) view.findViewById(R.id.login_phone_clear);
        // The clear button starts hidden; the watcher below shows it while the phone field has
        // text and hides it when the field is empty.
        loginPhoneClear.setVisibility(View.INVISIBLE);
        loginPhoneClear.setOnClickListener(this);

        getDynamicPassWord.setOnClickListener(this);

        inputPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    loginPhoneClear.setVisibility(View.INVISIBLE);
                } else {
                    if (loginPhoneClear.getVisibility() != View.VISIBLE) {
                        loginPhoneClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.click_to_get_message) {
            // 获取动态密码
            getBase64Code();
        } else if (id == R.id.login_phone_clear) {
            // Empties only the phone number; the password field keeps its text.
            clearEditText();
        }

    }

    /**
     * 清空ET
     */
    private void clearEditText() {
        inputPhone.getText().clear();
    }

    /**
     * Checks run in order: both fields non-empty, password exactly six characters, and a phone
     * number accepted by TextUtil.matcherMobileNum. The first failed check shows a toast and
     * returns without a request, so a password such as "12345" gets the length message.
     */
    public void doLogin() {
        Editable phoneNumber = this.inputPhone.getText();// 账户
        Editable passWord = this.inputPassWord.getText();// 密码

        // Appending "" turns the Editable into its String text.
        String userName = phoneNumber + "";
        String pass = passWord + "";
        if ("".equals(userName) || "".equals(pass)) {
            this.toast(getString(R.string.notice_username_null));
            return;
        }

        if (pass.length() != 6) {
            this.toast(getString(R.string.dynamic_password_lenght));
            return;
        }

        if (!isLegal(userName)) {
            this.toast(getResources().getString(R.string.your_phone));
            return;
        }

        this.getUserByPhoneNumber(userName, pass);
    }

    private void getUserByPhoneNumber(final String phoneNumber, final String code) {
        // Uses a local loading dialog, separate from the dialog field that the code request uses.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showDialog();
        HttpRequest httpRequest = new HttpRequest(context);
        String url = String.format(UrlConst.getUserByPhone, phoneNumber, code);
        RequestResultCallBack callBack = new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
                Activity activity = getActivity();
                // The reply can arrive after the fragment has left its activity, so the method
                // returns before touching the dialog or starting anything.
                if (activity == null || !isAdded()) {
                    return;
                }
                dialog.dismissDialog();

                if (resultObject == null) {
                    PhoneLoginFragment.this.toast("获取失败");
                    return;
                }

                // The cast relies on BindUserResult being the class passed to httpRequest.get
                // below; its msg value is stored as a Serializable under "users".
                BindUserModel.BindUserResult result = (BindUserModel.BindUserResult) resultObject;
                // The bundle field is reused across lookups, so each reply overwrites the same
                // keys.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                Intent intent = new Intent(activity, UsersByPhoneListActivity.class);
                bundle.putSerializable("users", (Serializable) result.msg);
                bundle.putString("phone", phoneNumber);
                bundle.putString("pwd", code);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                // Finishing the host activity removes the sign-in screen from the back stack after
                // the list opens.
                activity.finish();
            }

        };
        httpRequest.get(url, BindUserModel.BindUserResult.class, callBack);
    }

    /**
     * First of two chained requests. It stores its loading dialog in the dialog field so that the
     * callback in getDynamicPassWord can dismiss it.
     */
    private void getBase64Code() {
        Editable phoneNumber = inputPhone.getText();
        final String userName = phoneNumber + "";
        if (!isLegal(userName)) {
            this.toast(getResources().getString(R.string.your_phone));
            return;
        }
        String urlGetVF = String.format(UrlConst.getBase64Code, userName);
        dialog = new LoadingDialog(this.getActivity());
        dialog.showDialog();
        HttpRequest httpRequest = new HttpRequest(context);
        RequestResultCallBack callBack = new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
                if (resultObject == null) {
                    // On failure the dialog is dismissed here, because getDynamicPassWord will not
                    // run to dismiss it.
                    dialog.dismissDialog();
                    PhoneLoginFragment.this.toast("验证码获取失败，请稍后重新获取");
                    return;
                }
                // The reply text becomes phoneCode for the second request.
                String phoneCode = resultObject + "";
                getDynamicPassWord(userName, phoneCode);
            }
        };
        httpRequest.get(urlGetVF, null, callBack);
    }

    /**
     * 验证手机号码合法性
     */
    private boolean isLegal(String str) {
        return TextUtil.matcherMobileNum(str);
    }

    /**
     * 获取动态密码
     */
    public void getDynamicPassWord(String phoneNumber, String phoneCode) {

        // The URL is built from phoneCode, the reply to the first request, and the literal "1".
        String urlGetDynamicCode = String.format(UrlConst.getFetch, phoneCode, "1");
        HttpRequest httpRequest = new HttpRequest(context);
        RequestResultCallBack callBack = new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
                // Dismisses the dialog opened in getBase64Code, whatever the outcome.
                dialog.dismissDialog();

                if (resultObject == null) {
                    erro();
                    return;
                }
                try {
                    // Expects a JSON object with an optional "message" and an optional boolean
                    // "result". The message is shown either way, empty if absent, and only result
                    // true starts the countdown. For example, {"result":true,"message":"sent"}
                    // shows "sent" and starts the timer.
                    JSONObject result = new JSONObject(resultObject + "");
                    String message = "";
                    if (result.has("message"))
                        message = result.getString("message");
                    if (result.has("result") && result.getBoolean("result")) {
                        PhoneLoginFragment.this.toast(message);
                        startTimer();
                    } else {
                        PhoneLoginFragment.this.toast(message);
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is treated like an empty reply.
                    e.printStackTrace();
                    erro();
                }
            }
        };
        httpRequest.get(urlGetDynamicCode, null, callBack);
    }

    void startTimer() {
        showTime();
        // Disabling the button blocks new requests during the countdown; the handler enables it
        // again at zero.
        getDynamicPassWord.setEnabled(false);
    }

    private void erro() {
        this.toast("动态验证码获取失败，请稍后重新获取");
    }

    /**
     * Applies countdown updates from the Timer thread on the looper thread that created the
     * fragment. what 1 means the count has finished: stop the timer, enable the button and reset
     * the count. what 2 carries the remaining seconds to show.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                timer.cancel();
                getDynamicPassWord.setEnabled(true);
                getDynamicPassWord.setText("获取");
                countdown = DEAULT_TIME;
            } else if (msg.what == 2) {
                countdown = (Integer) msg.obj;
                getDynamicPassWord.setText(countdown + "");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The first tick runs at once, then one runs every 1000 ms, each lowering countdown on the
     * timer thread. Starting from 60, the tick at 0 ms shows 59, and the tick at 59000 ms reaches
     * 0 and sends message 1.
     */
    private void showTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(Message.obtain(handler, 2, countdown));
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroy() {
        // Stops further ticks and drops queued messages so the handler does not update views after
        // destroy.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void toast(String s) {
        // Shows the toast through the context field, not the fragment's attached activity.
        Toast.toast(context, s);
    }
}
