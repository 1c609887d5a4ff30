/*
 * Runs a phone-number login screen that uses a six-digit dynamic code. Tapping the get-code button
 * checks the number, fetches an intermediate code, and then asks for the dynamic password with it.
 * On success the button is disabled and a Timer counts down once a second, posting messages to the
 * handler so the tip text is updated on the main thread and the button comes back at zero. Tapping
 * login checks the input, looks up the accounts for the number and code, and then opens
 * ChoiceAccountToLogin in place of the host activity. The countdown, isFirst, message and dialog
 * fields carry state between these callbacks.
 */
package cn.norrozo.rrt.ui.auth.fragment;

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
import cn.norrozo.rrt.ui.auth.ChoiceAccountToLogin;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private EditText inputPassWord;
    private EditText inputPhone;
    private LinearLayout loginPhoneClear;
    private TextView getDynamicPassWord;
    /**
     * Countdown length in timer ticks, one per second.
     */
    private final int DEAULT_TIME = 60;
    /**
     * Counts down from DEAULT_TIME on the timer thread and is reset to DEAULT_TIME by the handler
     * when it reaches zero.
     */
    private int countdown = DEAULT_TIME;
    private Timer timer;
    /**
     * Guards showTime so that a second timer is not started while a countdown runs; it is cleared
     * when one starts and set again when it ends.
     */
    private boolean isFirst = true;
    /**
     * Set by getBase64Code and dismissed by the callbacks of either that request or the
     * getDynamicPassWord request that follows it.
     */
    private LoadingDialog dialog;
    private TextView tipMsg;
    /**
     * Holds the tip text captured on the first tick, so each tick can show it with the remaining
     * seconds and it can be put back when the countdown ends.
     */
    private String message = "";
    private Bundle bundle;

    public PhoneLoginFragment() {
    }

    /**
     * Does nothing before onCreateView has run, because the field is still null then.
     */
    public void setPassWord(String psw) {
        if (inputPassWord != null) {
            inputPassWord.setText(psw);
        }
    }

    /**
     * Returns the context given through setContext, or the host activity once initView has filled
     * it in; it can be null before either happens.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inflating with a null parent drops the layout's root parameters, so full width and wrapped
     * height are set on the view explicitly.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_user_phone, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        initView(view);
        return view;
    }

    /**
     * Cancelling the timer and clearing queued messages keeps a pending tick from touching views
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Falls back to the host activity only when no context was set from outside, so setContext
     * must be called before the view is created to take effect.
     */
    private void initView(View rootView) {
        if (context == null)
            context = getActivity();
        inputPassWord = (EditText) rootView.findViewById(R.id.input_password);
        inputPhone = (EditText) rootView
                .findViewById(R.id.input_phone_number);
        getDynamicPassWord = (TextView) rootView
                .findViewById(R.id.click_to_get_message);
        tipMsg = (TextView) rootView
                .findViewById(R.id.tip_msg);
        loginPhoneClear = (LinearLayout) rootView.findViewById(R.id.login_phone_clear);
        // Starts hidden because the phone field is empty; the watcher below shows the clear button
        // only while the field has text.
        loginPhoneClear.setVisibility(View.GONE);
        loginPhoneClear.setOnClickListener(this);
        getDynamicPassWord.setOnClickListener(this);
        rootView.findViewById(R.id.click_to_login_use_phone).setOnClickListener(this);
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
                    loginPhoneClear.setVisibility(View.GONE);
                } else if (loginPhoneClear.getVisibility() != View.VISIBLE) {
                    loginPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.click_to_get_message) {
            getBase64Code();
        } else if (id == R.id.click_to_login_use_phone) {
            doLogin();
        } else if (id == R.id.login_phone_clear) {
            clearEditText();
        }
    }

    /**
     * Clearing the text fires the watcher, which hides the clear button again.
     */
    private void clearEditText() {
        inputPhone.getText().clear();
    }

    /**
     * Checks run in order: both fields filled, then a code of exactly six characters, then a valid
     * mobile number. The first failure sets the tip and stops. For example, the code "12345"
     * reports the length message even if the number is also invalid.
     */
    public void doLogin() {
        // Concatenating with "" turns the Editable into a String.
        String userName = "" + inputPhone.getText();
        String passWord = "" + inputPassWord.getText();

        if ("".equals(userName) || "".equals(passWord)) {
            tipMsg.setText(getString(R.string.notice_username_null));
        } else {
            if (passWord.length() != 6) {
                tipMsg.setText(getString(R.string.dynamic_password_lenght));
            } else {
                if (!isLegal(userName)) {
                    tipMsg.setText(getResources().getString(R.string.your_phone));
                } else {
                    getUserByPhoneNumber(userName, passWord);
                }
            }
        }
    }

    /**
     * Uses its own local loading dialog, separate from the dialog field. A null result only shows
     * a failure tip. Otherwise the account list, phone and code are packed into the bundle and the
     * host activity is finished, so the user cannot go back to this screen.
     */
    private void getUserByPhoneNumber(final String phoneNumber, final String code) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.showDialog();
        HttpRequest request = new HttpRequest(context);
        String url = String.format(UrlConst.getUserByPhone, phoneNumber, code);
        request.get(url, BindUserModel.BindUserResult.class, new RequestResultCallBack() {

            @Override
            public void onResult(int codeError, Object object) {
                dialog.dismissDialog();
                if (object == null) {
                    tipMsg.setText("获取失败");
                } else {
                    BindUserModel.BindUserResult result = (BindUserModel.BindUserResult) object;
                    // The bundle is created once and reused, so a later successful lookup
                    // overwrites the same three keys.
                    if(bundle==null){
                        bundle = new Bundle();
                    }
                    Intent intent = new Intent(context, ChoiceAccountToLogin.class);
                    bundle.putSerializable("users", (Serializable)result.msg);
                    bundle.putString("phone", phoneNumber);
                    bundle.putString("pwd", code);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * First of two chained requests: the string returned here is passed to getDynamicPassWord as
     * the code used to fetch the dynamic password. The dialog opened here stays up across both
     * requests.
     */
    private void getBase64Code() {
        String userName = "" + inputPhone.getText();
        if (!isLegal(userName)) {
            tipMsg.setText(getResources().getString(R.string.your_phone));
        } else {
            dialog = new LoadingDialog(getActivity());
            dialog.showDialog();
            HttpRequest request = new HttpRequest(context);
            String url = String.format(UrlConst.getBase64Code, userName);
            request.get(url, null, new RequestResultCallBack() {
                @Override
                public void onResult(int code, Object object) {
                    if (object == null) {
                        dialog.dismissDialog();
                        tipMsg.setText("验证码获取失败，请稍后重新获取");
                    } else {
                        getDynamicPassWord(userName, "" + object);
                    }
                }
            });
        }
    }

    private boolean isLegal(String phone) {
        return TextUtils.matcherMobileNum(phone);
    }

    /**
     * Expects the dialog field to have been set by getBase64Code, since its callback dismisses it.
     * The server message is shown either way. Only a true "result" starts the countdown and greys
     * out the button, and a missing "message" key leaves the tip empty.
     */
    public void getDynamicPassWord(String phoneNumber, String phoneCode) {
        HttpRequest request = new HttpRequest(context);
        String url = String.format(UrlConst.getFetch, phoneCode, "1");
        request.get(url, null, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                dialog.dismissDialog();
                if (object == null) {
                    erro();
                } else {
                    try {
                        JSONObject obj = new JSONObject("" + object);
                        String msg = "";
                        if (obj.has("message")) {
                            msg = obj.getString("message");
                        }
                        if (obj.has("result") && obj.getBoolean("result")) {
                            // 已发送
                            tipMsg.setText(msg);
                            if (isFirst) {
                                isFirst = false;
                                showTime();
                            }
                            changeDynamicPassWord(false);
                        } else {
                            tipMsg.setText(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        erro();
                    }

                }

            }
        });
    }

    private void erro() {
        tipMsg.setText("动态验证码获取失败，请稍后重新获取");
    }

    /**
     * Runs first with no delay and then every 1000 ms on the Timer thread, which is why view
     * updates go through the handler. Starting from 60, the first run sends 59 as a tick. The
     * sixtieth run, about 59 seconds later, reaches 0 and sends the finish message instead.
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
                    handler.sendMessage(Message.obtain(handler, 2,
                            Integer.valueOf(countdown)));
                }
            }
        }, 0L, 1000L);

    }

    /**
     * Enabled, the button is green with 20dp side padding and 10dp top and bottom padding.
     * Disabled, it is grey with 10dp on all sides and ignores taps until the countdown ends.
     */
    private void changeDynamicPassWord(boolean isEnable) {
        int padding = DipAndPx.dip2px(context, 10);
        if (isEnable) {
            getDynamicPassWord
                    .setBackgroundResource(R.drawable.selector_button_green);
            int paddingLeft = DipAndPx.dip2px(context, 20);
            getDynamicPassWord.setPadding(paddingLeft, padding, paddingLeft, padding);
            getDynamicPassWord.setText("获取");
        } else {
            getDynamicPassWord
                    .setBackgroundResource(R.drawable.selector_button_gray);
            getDynamicPassWord.setPadding(padding, padding, padding, padding);
            getDynamicPassWord.setText("已获取");
        }
        getDynamicPassWord.setClickable(isEnable);
        getDynamicPassWord.setFocusable(isEnable);
    }

    // what 1: countdown finished, what 2: countdown tick
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // On finish, the timer is stopped, the guard and counter are reset, the button is
            // re-enabled and the saved tip text is restored.
            if (msg.what == 1) {
                timer.cancel();
                isFirst = true;
                changeDynamicPassWord(true);
                countdown = DEAULT_TIME;
                tipMsg.setText(message);
                message = "";
            } else if (msg.what == 2) {
                // A tick carrying 59 is the first one, so the tip still holds the server message.
                // That text is saved and then shown as, for example, "message(59)", "message(58)"
                // and so on.
                if ((Integer) msg.obj == DEAULT_TIME - 1) {
                    message = tipMsg.getText().toString();
                }
                countdown = (Integer) msg.obj;
                tipMsg.setText(message + "(" + countdown + ")");
            }
            super.handleMessage(msg);
        }
    };
}
