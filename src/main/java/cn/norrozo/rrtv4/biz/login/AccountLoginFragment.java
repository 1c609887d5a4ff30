/*
 * Drives the account login screen. It inflates the form, shows clear icons on the name and
 * password fields, prefills both from the current user when saved accounts exist, and offers a
 * drop-down of saved accounts whose arrow rotates as it opens and closes. One TextWatcher and one
 * focus listener serve both fields, telling them apart by view id or by Editable identity. Two
 * focus flags keep the clear icons hidden until a field has had its first focus change. doLogin
 * validates the input, shows a loading dialog and builds a LoginTask whose callback either
 * navigates or shows a toast. The three-argument startToTabMain parses a JSON login reply, stores
 * the user and moves on to HomeActivity.
 */
package cn.norrozo.rrtv4.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.LoginUserChoiceAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.data.task.LoginTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.WebNormalActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.LoginUserChoicePopupPanel;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 */
public class AccountLoginFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        TextWatcher {

    /* 上下文 */
    private Context context;
    /**
     * Saved accounts from the latest getAllAccount call; they are passed to the popup when it is
     * first built.
     */
    private ArrayList<UserModel> users;

    private LinearLayout loginUserNameRelative;/* 用户名父布局 */
    private LinearLayout loginUserChoice;/* 用户选择 */
    private LinearLayout loginUserNameClear;/* 用户名清空 */
    private LinearLayout loginUserPasswordClear;/* 密码清空 */
    private EditText inputName;
    private EditText inputPwd;
    private LoginUserChoicePopupPanel loginUserChoicePopupPanel;

    /* 是否获得焦点 */
    private boolean isGetOverUserNameFocus = false;
    /**
     * Both flags turn true on a field's first focus change, whether focus is gained or lost, and
     * initView resets them. Until then afterTextChanged ignores that field, so text set by
     * initData does not reveal its clear icon.
     */
    private boolean isGetOverPWDFocus = false;
    /**
     * Content view of the account popup, inflated once on first open. It is not the fragment's
     * root view, which onCreateView keeps only in a local.
     */
    private View view;

    /**
     * Returns the field set by setContext or by initView's fallback, not Fragment's own context,
     * so it is null until one of them has run.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_login_account, null);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        // A context given through setContext before the view is created wins; otherwise the host
        // activity is used.
        if (context == null) {
            context = getActivity();
        }
        isGetOverUserNameFocus = false;
        isGetOverPWDFocus = false;

        inputName = (EditText) view.findViewById(R.id.input_username);
        inputPwd = (EditText) view.findViewById(R.id.input_pwd);

        /* 账号选择布局 */
        loginUserChoice = (LinearLayout) view.findViewById(R.id.login_user_choice);
        // Shown here; initData's getAllAccount then sets it visible or invisible depending on
        // whether saved accounts exist.
        loginUserChoice.setVisibility(View.VISIBLE);
        loginUserNameRelative = (LinearLayout) view.findViewById(R.id.login_user_relative);
        loginUserNameClear = (LinearLayout) view.findViewById(R.id.login_user_name_clear);
        loginUserPasswordClear = (LinearLayout) view.findViewById(R.id.login_user_pwd_clear);

        loginUserChoice.setOnClickListener(this);
        loginUserNameClear.setOnClickListener(this);
        loginUserPasswordClear.setOnClickListener(this);

        inputName.setOnFocusChangeListener(this);
        inputName.addTextChangedListener(this);
        inputPwd.setOnFocusChangeListener(this);
        inputPwd.addTextChangedListener(this);

        view.findViewById(R.id.click_forget).setOnClickListener(this);

        // Runs last because getAllAccount needs loginUserChoice and the setText calls need the
        // watchers in place. Those watchers return early while the focus flags are still false.
        initData();
    }

    /**
     * 执行选择框动画
     * isShowOrHide 为true 展现动画 ,为false 隐藏动画
     */
    private void userChoiceAnima(boolean isShowOrHide) {
        ObjectAnimator objectAnimator;
        if (isShowOrHide) {
            // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360,
            // so after one open and close it is back at its starting look. Each half takes 500 ms.
            objectAnimator = ObjectAnimator.ofFloat(loginUserChoice, "rotation", 0f,
                    180f);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(loginUserChoice, "rotation", 180f,
                    360f);
        }
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Prefill happens only when at least one saved account exists and a current user is set.
        if (getAllAccount() == true) {
            UserModel userModel = MyApplication.getInstance().getCurrentUser();
            if (userModel != null) {
                inputName.setText(userModel.getAccount());
                inputPwd.setText(userModel.getPassword());

            }
        }
    }

    /**
     * View 事件点击
     */
    @Override
    public void onClick(View view) {
        /*弹窗显示用户选择框*/
        switch (view.getId()) {
            case R.id.login_user_choice:
                openOrCloseUserChoice();
                break;

            case R.id.login_user_name_clear:
                inputName.getText().clear();
                break;

            case R.id.login_user_pwd_clear:
                inputPwd.getText().clear();
                break;
            case R.id.click_forget:
                forgetPassword();
                break;
        }
    }

    void forgetPassword() {
        Activity activity = getActivity();
        // Skips navigation when the fragment is detached, since startActivity needs a host.
        if (activity == null || !isAdded())
            return;

        Intent intent = new Intent(activity, WebNormalActivity.class);
        intent.putExtra("url", UrlConst.FindPassword);
        startActivity(intent);
    }

    /**
     * 用户选择框展开和关闭
     */
    private void openOrCloseUserChoice() {
        // The opening rotation plays on every click, even a click that dismisses the popup; the
        // dismissal then plays the closing half through onDismiss.
        userChoiceAnima(true);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.login_user_choice_popup, null);
        }
        // Built only once: its width comes from the username row's measured width at the first
        // open, and its list comes from users at that moment.
        if (loginUserChoicePopupPanel == null) {
            loginUserChoicePopupPanel = new LoginUserChoicePopupPanel(context, view, users, loginUserNameRelative.getMeasuredWidth());
            loginUserChoicePopupPanel.setOnItemClickUserListener(new LoginUserChoicePopupPanel.OnItemClickUserListener() {
                @Override
                public void onItemClickUser(UserModel userModel) {
                    if (userModel != null) {
                        inputName.setText(userModel.getAccount());
                        inputPwd.setText(userModel.getPassword());

                    }
                }
            });
            loginUserChoicePopupPanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    userChoiceAnima(false);
                }
            });

            loginUserChoicePopupPanel.setArraysEmptyCallback(new LoginUserChoiceAdapter.ArraysEmptyCallback() {
                @Override
                public void arraysEmptyCallback() {
                    // When the popup's list becomes empty, the stored accounts are checked again.
                    // If none are left, both fields are cleared and getAllAccount hides the choice
                    // button.
                    if (!getAllAccount()) {
                        inputName.getText().clear();
                        inputPwd.getText().clear();
                    }
                }
            });
        }

        if (loginUserChoicePopupPanel.isShowing()) {
            loginUserChoicePopupPanel.dismiss();
        } else {
            loginUserChoicePopupPanel.showAsDropDown(loginUserNameRelative, 0, 0);
        }
    }

    /**
     * @return 获取全部账号, 返回boolean
     */
    private boolean getAllAccount() {
        // Returns true only when the application instance exists and holds at least one account.
        // As a side effect it reassigns users and toggles the choice button.
        boolean result = false;
        MyApplication myApplication = MyApplication.getInstance();
        if (myApplication != null) {
            users = myApplication.getAllAccount();
            if (users != null && users.size() > 0) {
                result = true;
            }
        }
        /* true 显示, false 隐藏 */
        loginUserChoice.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    /**
     * 添加或者删除规则
     */
    private void addOrRemoveRule(boolean isAddOrRemove) {
        // Requires the clear button's parent to be a RelativeLayout, since its layout params are
        // cast to that type.
        RelativeLayout.LayoutParams userNameClearParams = (RelativeLayout.LayoutParams) loginUserNameClear.getLayoutParams();
        if (isAddOrRemove) {
            userNameClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // removeRule exists from API 17 on; on older versions, adding the rule with anchor 0
            // clears it instead.
            if (Build.VERSION.SDK_INT >= 17)
                userNameClearParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            else
                userNameClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
    }

    /**
     * 跳转到首页
     */
    private void startToTabMain() {
        // Uses the same detached-fragment guard as forgetPassword. finish then closes the host, so
        // back does not return to the login screen.
        Activity activity = getActivity();
        if (activity == null || !isAdded())
            return;
        Intent intent = new Intent(activity, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 关闭当前 Activity
     */
    private void finish() {
        // Relies on its one caller, startToTabMain, having already returned when the activity is
        // null.
        getActivity().finish();
    }

    public void doLogin() {
        // Appending an empty string turns each Editable into a String. Only exactly empty text
        // counts as missing, so a single space passes.
        final String userName = inputName.getText() + "";
        final String passWord = inputPwd.getText() + "";
        boolean isNull = "".equals(userName) || "".equals(passWord);
        if (!isNull) {
            // The callback dismisses this dialog before either branch, so it closes on success and
            // on failure alike.
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.setLoadingTip(getResources().getString(R.string.login_loading));
            dialog.showDialog();
            LoginTask loginTask = new LoginTask(context, userName, passWord, new RequestResultCallBack() {
                @Override
                public void onResult(int msgid, Object data) {
                    dialog.dismissDialog();
                    // A UserModel result means success; any other data is cast to String and shown
                    // as the error message.
                    if (data instanceof UserModel) {
                        startToTabMain();
                    } else {
                        toast((String) data);
                    }
                }
            });

        } else {
            Toast.makeText(context, R.string.notice_username_null, Toast.LENGTH_SHORT).show();
        }
    }

    void toast(String msg) {
        cn.norrozo.rrt.utils.Toast.toast(context, msg);
    }

    /**
     * 跳转到首页
     */
    protected void startToTabMain(Object json, String name, String pwd) {
        try {
            // json may be any object, and its toString text is what gets parsed. The status code
            // comes from result when that key is present, otherwise from status, and 0 means
            // success. A reply with result 0 proceeds; one with status 1 only cancels the dialog.
            JSONObject jsonStr = new JSONObject(json + "");
            int status = 0;
            if (jsonStr.has("result")) {
                status = jsonStr.getInt("result");
            } else {
                status = jsonStr.getInt("status");
            }

            // msg is read before the status test, so a reply without msg throws JSONException,
            // skips to the catch and still reaches the final dialog cancel.
            String msg = jsonStr.getString("msg");
            if (status == 0) {
                UserModel userModel = MyApplication.getInstance().getCurrentUser();
                // The parsed user replaces the one read just above. The typed account and password
                // are stored on it, and its login type is set to 1 before it becomes the current
                // user.
                userModel = JasonParsons.getCurrentUser(msg);
                userModel.setPassword(pwd);
                userModel.setAccount(name);
                userModel.setLoginType(1);
                userModel.setLogin(true);
                // Set as current before the id check, so a user with id 0 stays the current user
                // even though navigation stops.
                MyApplication.getInstance().setCurrentUser(userModel);

                new CountAppClickTask().execute(context,
                        "39");

                SharedPreferences.addUnReadAdv(context);

                // Id 0 stops here without adding the user or navigating; the dialog is cancelled
                // before returning.
                if (userModel.getId() == 0) {
                    Toast.makeText(context, "\u7528\u6237\u672a\u6fc0\u6d3b", Toast.LENGTH_SHORT).show();
                    RoundDialog.cancelRoundDialog();
                    return;
                }

                // Only users with a nonzero id reach ViewTool.addUser and the home screen.
                ViewTool.addUser(userModel);

                startToTabMain();
            }
        } catch (JSONException e) {
        }
        // Also cancels the round dialog after a nonzero status or a JSON error; the success path
        // reaches this line after navigating.
        RoundDialog.cancelRoundDialog();
    }

    /**
     * 获取焦点改变
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any focus change, gained or lost, marks the field as touched; views other than the two
        // inputs leave independentView null.
        View independentView = null;

        switch (view.getId()) {
            case R.id.input_username:
                independentView = loginUserNameClear;
                isGetOverUserNameFocus = true;

                break;
            case R.id.input_pwd:
                independentView = loginUserPasswordClear;
                isGetOverPWDFocus = true;
                break;
        }
        isEditText(view, hasFocus, independentView);

    }

    /**
     * 判断是否是 EditText
     */
    private void isEditText(View view, boolean hasFocus, View independentView) {
        // Worked cases: a focused field holding abc shows the icon, the same field losing focus
        // hides it, and an empty field hides it whatever the focus.
        if (view instanceof EditText) {
            int textLen = ((EditText) view).getText().length();
            if (textLen != 0) {
                showOrHideCloseView(independentView, hasFocus);
            } else {
                showOrHideCloseView(independentView, false);
            }
        }
    }

    /**
     * 显示或隐藏
     */
    private void showOrHideCloseView(View independentView, boolean isShowOrHide) {
        if (isShowOrHide) {
            // INVISIBLE keeps the icon's space, so the fields do not shift when it toggles.
            independentView.setVisibility(View.VISIBLE);
        } else {
            independentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 输入框内容回调
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        affterChange(editable);
    }

    /**
     * 拿到UserName 和 pwd editable 对象
     * 判断回调的 editable 真正事件对象
     * 判断如果是文本框, 如果有内容展现清空图标 无内容隐藏图标
     */
    private void affterChange(Editable editable) {
        Editable userNameEditable = inputName.getText();
        Editable pwdEditable = inputPwd.getText();
        boolean isShowOrHide = false;
        int lenght = editable.length();
        View independentView = null;
        // Identity comparison tells which field fired, because one watcher serves both inputs.
        if (editable == userNameEditable) {
            if (!isGetOverUserNameFocus)
                return;
            independentView = loginUserNameClear;
        } else if (editable == pwdEditable) {
            if (!isGetOverPWDFocus)
                return;
            independentView = loginUserPasswordClear;
        }

        // Clearing a field to length 0 hides its icon; typing one character shows it again.
        if (lenght != 0) {
            isShowOrHide = true;
        }
        // Skips a redundant setVisibility when the icon is already visible and text remains.
        if (independentView.getVisibility() == View.VISIBLE && isShowOrHide) {
            return;
        }
        showOrHideCloseView(independentView, isShowOrHide);
    }
}
