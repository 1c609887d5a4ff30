/*
 * Login screen with two modes, picked by a pair of title tabs: account-and-password login, and
 * phone-number login with an SMS verification code; a WeChat authorization path sits beside them.
 * Tab clicks go through change(), which stores selectType and lets
 * showOrHidePhoneAndOrdinaryLogin() derive the phoneLogin flag that dologin() uses to route the
 * login button. Account and WeChat logins hand the shared loginCallback to UserManager, and a
 * valid result finishes the activity with RESULT_OK. Phone login checks the code on the server,
 * then passes account choice to UsersByPhoneListActivity, whose result returns through
 * onActivityResult. Saved accounts are read from SharedPreferences, sorted newest first, and
 * offered in a drop-down that can prefill or delete them.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.ConfigKt;
import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ThirdPartyUser;
import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.WechatUserInfo;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.desk.WebNormalActivity;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.LifeManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.EntryActivity;
import cn.norrozo.rrt.ui.tab.UidLoginActivity;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * LINE_LEFT and LINE_RIGHT are the only values selectType takes: the left tab shows the
     * account container and the right tab shows the phone container.
     */
    private final int LINE_LEFT = 1;
    private final int LINE_RIGHT = 2;

    private EditText inputName;
    private EditText inputPassWord;
    private EditText inputPwd;
    private View loginUserChoice, loginUserNameClear, loginUserPasswordClear;
    private LinearLayout loginUserNameRelative, loginPhoneClear;
    /**
     * Starts on the left tab, so the first call to showOrHidePhoneAndOrdinaryLogin shows account
     * login and leaves phoneLogin false.
     */
    private int selectType = LINE_LEFT;
    private UserListView userListViewView;
    private TextView textLeft;
    private TextView textRight;
    private View containerAccount;
    private View containerPhone;
    private View hideAction;
    /**
     * Flipped by the action_hide click. It drives both the eye icon and the input type applied to
     * inputPwd.
     */
    boolean passwordVisible;
    private EditText inputPhone;
    /**
     * Handles the title tabs, register, visitor, login, password-reset and WeChat buttons. The two
     * if-chains are separate, but each view id matches at most one branch, so a click runs a
     * single action.
     */
    private View.OnClickListener firstClick = v -> {
        int cId = v.getId();
        if (cId == R.id.title_left) {
            this.change(LINE_LEFT);
            // The left tab shows the login notice and the right tab hides it; INVISIBLE keeps its
            // space, so the layout does not shift when tabs change.
            findViewById(R.id.login_notice).setVisibility(View.VISIBLE);

        } else if (cId == R.id.title_right) {
            this.change(LINE_RIGHT);
            findViewById(R.id.login_notice).setVisibility(View.INVISIBLE);

        } else if (cId == R.id.btn_regist) {
            register();
        }

        if (cId == R.id.into_visitor_login) {
            startActivity(new Intent(activity, EntryActivity.class));
        } else if (cId == R.id.btn_login) {
            dologin();
        } else if (cId == R.id.action_password) {
            // Hands the password-reset page address to openUrl() from the base class.
            openUrl("http://api.example/apph5/html/password/index.html");
        } else if (cId == R.id.action_wechat) {
            loginWechat();
        }
    };
    /**
     * Mirrors selectType == LINE_RIGHT. It is written only in showOrHidePhoneAndOrdinaryLogin and
     * read by dologin.
     */
    private boolean phoneLogin;
    /**
     * Shared by normalLogin and loginByWechat. The body is posted with runOnUiThread so it can
     * touch views whatever thread UserManager calls it on.
     */
    private DataCallback<UserModel> loginCallback = new DataCallback<UserModel>() {
        @Override
        public void call(UserModel model) {
            runOnUiThread(() -> {
                // A valid model ends the screen through onLoginSuccess. Only the failure branch
                // cancels the loading indicator and shows the server's error message.
                if (model.isValid()) {
                    onLoginSuccess();
                } else {
                    cancelLoading();
                    toast(model.getErrorMessage());

                    // When the server asks for a WeChat binding, the thirdPartyUser built in
                    // loginByWechat is forwarded. The binding outcome comes back in
                    // onActivityResult under RequestCode.Bind_Wechat.
                    if (model.getNeedBindWechat()) {
                        Intent intent = new Intent(activity, BindWechatActivity.class);
                        intent.putExtra("third_user", thirdPartyUser);
                        startActivityForResult(intent, RequestCode.Bind_Wechat);
                    }
                }
            });

        }
    };
    /**
     * Each flag becomes true on the first focus change of its field and is never reset afterwards.
     * Until then affterChange ignores edits, so the text that initData sets does not reveal the
     * clear buttons.
     */
    private boolean isGetOverUserNameFocus = false;
    private boolean isGetOverPWDFocus = false;
    /**
     * Saved accounts that pass UserManager.loginByNormal, ordered by loginTime with the newest
     * first. getAllAccount refills it; showDeleteDialog removes from it and writes it back to
     * storage.
     */
    private ArrayList<UserModel> cachedUsers = new ArrayList<>();
    /**
     * One watcher is shared by inputName and inputPwd; affterChange tells the two apart by
     * comparing Editable instances.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            affterChange(s);
        }
    };
    /**
     * Shared by both account fields. The first focus event arms the matching flag, then isEditText
     * shows the clear button only while the field has focus and holds text.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int vId = v.getId();
            View closeView = null;

            if (vId == R.id.input_username) {
                closeView = loginUserNameClear;
                isGetOverUserNameFocus = true;
            } else if (vId == R.id.input_pwd) {
                closeView = loginUserPasswordClear;
                isGetOverPWDFocus = true;
            }
            isEditText(v, hasFocus, closeView);
        }
    };
    private View.OnClickListener accountClick = v -> {
        int cId = v.getId();
        if (cId == R.id.login_user_choice) {
            chooseUser();

        } else if (cId == R.id.login_user_name_clear) {
            // Clearing the user name also empties the password, since initData and the popup
            // always fill the two as a pair.
            inputName.getText().clear();
            inputPwd.getText().clear();

        } else if (cId == R.id.login_user_pwd_clear) {
            inputPwd.getText().clear();

        } else if (cId == R.id.action_hide) {
            // Each tap flips the flag; the icon and the input type below both follow the new
            // value.
            passwordVisible = !passwordVisible;
            findViewById(R.id.image_hide).setBackgroundResource(passwordVisible ? R.drawable.login_password_on : R.drawable.login_password_off);
            if (passwordVisible) {
                // without TYPE_CLASS_TEXT the password transformation is not applied
                inputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // Combining TYPE_CLASS_TEXT with the password variation makes the field mask its
                // text again.
                inputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            inputPwd.setSelection(inputPwd.getText().length()); //移动光标

        }
    };
    /**
     * Seconds the resend button stays disabled. The timer thread decrements countdown, and handler
     * message 1 restores this value once it reaches zero.
     */
    private final int DEAULT_TIME = 60;
    private int countdown = DEAULT_TIME;
    private Timer timer;
    private View.OnClickListener phoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cId = v.getId();
            if (cId == R.id.click_to_get_message) {
                // Concatenation turns the Editable into a String for the format check.
                String phone = "" + inputPhone.getText();
                // An invalid number stops here with a toast, so no request is sent and no
                // countdown starts.
                if (!StringUtils.checkPhoneNo(phone)) {
                    toast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01");
                    return;
                }
                sendCode(phone);
            } else if (cId == R.id.login_phone_clear) {
                clearEditText();
            }
        }
    };
    /**
     * Built during activity construction on the main thread, so its messages run there. The timer
     * thread posts what=1 when the countdown reaches zero and what=2 with the remaining seconds
     * otherwise.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 ends the countdown: it stops the timer, re-enables the button, resets its
            // label and puts countdown back to 60 for the next send.
            if (msg.what == 1) {
                timer.cancel();
                getDynamicPassWord.setEnabled(true);
                getDynamicPassWord.setText("\u83b7\u53d6");
                countdown = DEAULT_TIME;
            } else if (msg.what == 2) {
                // msg.obj is the Integer boxed by Message.obtain(handler, 2, countdown) in
                // showTime; it is written back to countdown and shown as the button text.
                Integer cc = (Integer) msg.obj;
                countdown = cc;
                getDynamicPassWord.setText("" + cc);
            }
            super.handleMessage(msg);
        }

    };

    private TextView getDynamicPassWord;
    /**
     * Holds every WeChat authorization code already handled, so a repeated bus event carrying the
     * same code does not start a second lookup.
     */
    private List<String> wechatCodes;
    /**
     * Set in loginByWechat and passed to BindWechatActivity when the server asks for a binding.
     */
    private ThirdPartyUser thirdPartyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        wechatCodes = new ArrayList<>();
        setContentView(R.layout.activity_login_50);

        // initListener uses the title views that initVieww looks up, so initVieww must run first.
        // initAccountView ends by prefilling from saved accounts.
        this.initVieww();
        this.initListener();
        this.initAccountView();
        this.initPhoneView();

        View uidLogin = findViewById(R.id.uid_login);
        // The UID login entry is visible only when ConfigKt.isDebug() is true. Choosing it
        // finishes this screen instead of stacking on top of it.
        uidLogin.setVisibility((ConfigKt.isDebug()) ? View.VISIBLE : View.GONE);
        uidLogin.setOnClickListener(v -> {
            startActivity(new Intent(activity, UidLoginActivity.class));
            finish();
        });
    }

    /**
     * Returns nothing. This screen receives authorization codes only through
     * Bus.Action_Wechat_Code events in onGreenboot, which passes them on to wechatUser.
     */
    private void loginWechat() {
        // Stops with a toast when that package is not installed, so no request is sent.
        if (!Tools.isPackageInstalled("com.tencent.mm", getPackageManager())) {
            toast("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile, which wechatUser later fetches using the
        // returned code.
        req.scope = "snsapi_userinfo";
        iwxapi().sendReq(req);
    }

    /**
     * Looks up the title and container views and applies the initial tab state. The WeChat button
     * is wired here, not in initListener.
     */
    private void initVieww() {
        textLeft = findViewById(R.id.title_left);
        textRight = findViewById(R.id.title_right);
        containerAccount = findViewById(R.id.container_account);
        containerPhone = findViewById(R.id.container_phone);
        findViewById(R.id.action_wechat).setOnClickListener(this.firstClick);
        // Both calls read selectType, which is still LINE_LEFT, so the left tab is highlighted and
        // the account container is shown.
        this.leftOrRightBackground();
        showOrHidePhoneAndOrdinaryLogin();
    }

    private void initListener() {
        //标题选中事件
        textLeft.setOnClickListener(this.firstClick);
        textRight.setOnClickListener(this.firstClick);
        //登录事件监听
        findViewById(R.id.btn_login).setOnClickListener(this.firstClick);
        findViewById(R.id.btn_regist).setOnClickListener(this.firstClick);

        // The visitor entry is hidden while LifeManager reports the entry screen alive. Its
        // listener is still attached, but an INVISIBLE view receives no clicks.
        if (LifeManager.isEntryAlive()) {
            findViewById(R.id.into_visitor_login).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.into_visitor_login).setOnClickListener(this.firstClick);
        findViewById((R.id.action_password)).setOnClickListener(this.firstClick);
    }

    /**
     * Title背景切换 设置Title 选中事件（字体、背景颜色）
     */
    private void leftOrRightBackground() {
        //默认选中 左边
        textLeft.setSelected(this.selectType == LINE_LEFT);
        textRight.setSelected(this.selectType == LINE_RIGHT);
        // The selected tab gets the green rounded background with radius 16; the other is painted
        // opaque white, so only one tab looks active.
        if (this.selectType == LINE_LEFT) {
            ViewUtils.roundColor(textLeft, getColorr(R.color.green_login), 16);
            textRight.setBackgroundColor(0xffffffff);
        } else {
            textLeft.setBackgroundColor(0xffffffff);
            ViewUtils.roundColor(textRight, getColorr(R.color.green_login), 16);
        }
    }

    /**
     * Opens the registration page in WebNormalActivity. A RESULT_OK from it is turned into a
     * direct login in onActivityResult.
     */
    private void register() {
        startActivityForResult(new Intent(activity, WebNormalActivity.class)
                        .putExtra("title", "\u6ce8\u518c")
                        .putExtra("url", "http://api.example/apph5/html/register/index.html"),
                RequestCode.Register);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.Register && resultCode == RESULT_OK) {
            // Registration returns the new account in the extras "loginId" and "password", which
            // go straight to normalLogin.
            String password = data.getStringExtra("password");
            String account = data.getStringExtra("loginId");
            normalLogin(account, password);

        } else if (requestCode == RequestCode.Bind_Wechat && resultCode == RESULT_OK) {
            // The binding screen returns a UserModel under "data". A valid model ends the login;
            // otherwise the registration page is opened.
            UserModel model = (UserModel) data.getSerializableExtra("data");
            if (model.isValid()) {
                onLoginSuccess();
            } else {
                register();
            }

        } else if (RequestCode.Choose_User == requestCode && resultCode == RESULT_OK) {
            onLoginSuccess();
        }
    }

    /**
     * Shows the loading indicator; loginCallback either closes the screen or cancels the
     * indicator.
     */
    private void normalLogin(String account, String password) {
        startLoading();
        UserManager.INSTANCE.loginNormal(account, password, loginCallback, true);
    }

    /**
     * The caller receives only RESULT_OK with no extras.
     */
    private void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Routes the login button by the current tab, using phoneLogin as set by
     * showOrHidePhoneAndOrdinaryLogin.
     */
    void dologin() {
        if (phoneLogin) {
            phoneLogin();
        } else {
            accountLogin();
        }
    }

    private void initAccountView() {
        // The flags are reset before the watchers are attached and before initData prefills the
        // fields, so the prefill cannot show the clear buttons.
        isGetOverUserNameFocus = false;
        isGetOverPWDFocus = false;
        inputName = findViewById(R.id.input_username);
        inputPwd = findViewById(R.id.input_pwd);
        inputPwd.setOnEditorActionListener((v, actionId, event) -> {
            // Runs on any key event, or on IME_ACTION_DONE without an event. With an event only
            // ACTION_DOWN logs in, so a hardware Enter that sends DOWN then UP logs in once, and
            // the UP returns false.
            if(event != null || actionId == EditorInfo.IME_ACTION_DONE) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    accountLogin();
                    return true;
                }
            }
            return false;
        });
        loginUserChoice = findViewById(R.id.login_user_choice);
        loginUserNameRelative = findViewById(R.id.login_user_relative);
        loginUserNameClear = findViewById(R.id.login_user_name_clear);
        loginUserPasswordClear = findViewById(R.id.login_user_pwd_clear);


        loginUserChoice.setOnClickListener(this.accountClick);
        loginUserNameClear.setOnClickListener(this.accountClick);
        loginUserPasswordClear.setOnClickListener(this.accountClick);

        inputName.setOnFocusChangeListener(focusChangeListener);
        inputName.addTextChangedListener(textWatcher);
        inputPwd.setOnFocusChangeListener(this.focusChangeListener);
        inputPwd.addTextChangedListener(this.textWatcher);

        hideAction = findViewById(R.id.action_hide);
        hideAction.setOnClickListener(accountClick);

        this.initData();
    }

    /**
     * Finds the edited field by comparing Editable references and ignores it until its focus flag
     * is set. Here hasFocus actually means the text is non-empty. Example: typing the first
     * character while the button is hidden gives length 1 and shows it; deleting the last
     * character gives length 0 and hides it.
     */
    private void affterChange(Editable editable) {
        Editable userNameEditable = inputName.getText();
        Editable passWriderEditable = inputPwd.getText();
        View closeView = null;
        int length = editable.length();

        if (editable == userNameEditable) {
            if (!isGetOverUserNameFocus) {
                return;
            }
            closeView = loginUserNameClear;
        } else if (editable == passWriderEditable) {
            if (!isGetOverPWDFocus) {
                return;
            }
            closeView = loginUserPasswordClear;
        }

        boolean hasFocus = length != 0;
        // A visible button over non-empty text is already in the right state, so nothing is
        // changed.
        if (closeView.getVisibility() == View.VISIBLE && hasFocus) {
            return;
        }
        showOrHideCloseView(closeView, hasFocus);
    }

    /**
     * Called on each focus change. Gaining focus with text shows the clear button; losing focus,
     * or an empty field, hides it.
     */
    private void isEditText(View v, boolean hasFocus, View closeView) {
        if (v instanceof EditText) {
            Editable text = ((EditText) v).getText();
            if (text.length() != 0) {
                showOrHideCloseView(closeView, hasFocus);
            } else {
                showOrHideCloseView(closeView, false);
            }
        }
    }

    private void showOrHideCloseView(View closeView, boolean flag) {
        if (flag) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call builds a new popup from cachedUsers, as wide as the name row, and turns the arrow.
     * The dismiss listener turns the arrow back whichever way the popup closes.
     */
    private void chooseUser() {
        userChoiceAnima(true);
        View inflate = getLayoutInflater().inflate(R.layout.login_user_choice_popup, null);
        userListViewView = new UserListView(activity, inflate, cachedUsers, this.loginUserNameRelative.getMeasuredWidth());
        userListViewView.setOnDismissListener(() -> {
            userChoiceAnima(false);
        });
        if (userListViewView.isShowing()) {
            userListViewView.dismiss();
        } else {
            userListViewView.showAsDropDown(loginUserNameRelative, 0, 0);
        }
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees about its centre; closing turns it from 180 to
     * 360, which matches the starting angle. setFillAfter keeps the arrow at the end angle between
     * the two.
     */
    private void userChoiceAnima(boolean flag) {
        RotateAnimation rotateAnimation;//旋转角度
        if (flag) {
            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        } else {
            rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        }
        rotateAnimation.setDuration(500); //动画开始旋转所需要的时间
        rotateAnimation.setFillAfter(true);  //设置为T代表保持动画结束时的最终的动画状态
        loginUserChoice.startAnimation(rotateAnimation);
    }

    /**
     * Prefills both fields from the first cached account, the most recent one after the sort in
     * getAllAccount.
     */
    private void initData() {
        boolean result = getAllAccount();
        if (result && cachedUsers.size() > 0) {//获取最后保存的账号。
            UserModel userName = cachedUsers.get(0);
            inputName.setText(userName.getAccount());
            inputPwd.setText(userName.getPassword());
        }
    }

    /**
     * Rebuilds cachedUsers from stored login users, keeping only those UserManager.loginByNormal
     * accepts, then sorts them by loginTime, newest first. Example: times 100, 300, 200 give the
     * order 300, 200, 100.
     */
    private boolean getAllAccount() {
        cachedUsers.clear();

        List<UserModel> accountList = SharedPreferences.readLoginUsers();
        List<UserModel> usersList = new ArrayList<>();
        for (UserModel u : accountList) {
            if (UserManager.INSTANCE.loginByNormal(u)) {
                usersList.add(u);
            }
        }
        cachedUsers.addAll(usersList);

        Collections.sort(cachedUsers, (o1, o2) -> {
            Long aLong = o2.getLoginTime();
            return aLong.compareTo(o1.getLoginTime());
        });

        boolean hasUser = !cachedUsers.isEmpty();
        // The account-choice arrow appears only when at least one account survives the filter; the
        // return value tells initData whether to prefill.
        this.loginUserChoice.setVisibility(hasUser ? View.VISIBLE : View.INVISIBLE);
        return hasUser;
    }

    /**
     * Both fields must be non-empty; the text is not trimmed, so a value of spaces passes this
     * check and goes to the server.
     */
    public void accountLogin() {
        String userName = "" + this.inputName.getText(); //登录名
        String passWriter = "" + this.inputPwd.getText();//密码
        if (userName.equals("") || passWriter.equals("")) {
            toast(R.string.notice_username_null);
            return;
        }

        normalLogin(userName, passWriter);
    }

    /**
     * Drop-down under the name row that lists cached accounts. Its height is WRAP_CONTENT, and the
     * list container's height is set by the adapter.
     */
    private class UserListView extends BasePopupPanel {
        private Context context;
        private ArrayList<UserModel> users;
        private LoginUserChoiceAdapter adapter;
        private ListView loginUserChoices;
        private LinearLayout userChoiceHeight;

        /**
         * 构造函数
         */
        public UserListView(View contentView, int width, int height) {
            super(contentView, width, height, true);

        }

        /**
         * 构造函数
         */
        public UserListView(Context context, View contentView, ArrayList<UserModel> users, int width) {
            // Chains to the three-argument constructor with WRAP_CONTENT height, then stores the
            // context and list before initView builds the adapter from them.
            this(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.context = context;
            this.users = users;
            initView(contentView);
        }

        /**
         * 初始化View
         */
        private void initView(View view) {
            loginUserChoices = view.findViewById(R.id.login_user_choices);
            userChoiceHeight = view.findViewById(R.id.user_choice_height);
            openOrCloseUserChoice();
        }

        /**
         * 初始化 LoginUserChoiceAdapter 适配器，添加到 ListView
         */
        private void openOrCloseUserChoice() {
            // The adapter is created once per panel. chooseUser builds a new panel on every open,
            // so each opening gets a fresh adapter over cachedUsers.
            if (adapter == null) {
                adapter = new LoginUserChoiceAdapter(context, this, userChoiceHeight, users);
                loginUserChoices.setAdapter(adapter);
            }
        }
    }

    private class LoginUserChoiceAdapter extends AeduAdapter<UserModel> {
        private LinearLayout choiceHeight;
        private BasePopupPanel popup;

        public LoginUserChoiceAdapter(Context context, BasePopupPanel popup, LinearLayout choiceHeight, List<UserModel> list) {
            super(context, list);
            this.choiceHeight = choiceHeight;
            this.popup = popup;
            // Sizes the list container when the adapter is created, so the height is set before
            // the popup is first shown.
            reckonHeight();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the holder is inflated and stored in the tag only once per row
            // view.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(this.getContext())
                        .inflate(R.layout.login_user_choice_item, null);

                holder.headImage = convertView.findViewById(R.id.head_image);
                holder.nameText = convertView.findViewById(R.id.name_text);
                holder.deleteUser = convertView.findViewById(R.id.delete_logined_user);
                holder.layoutClick = convertView.findViewById(R.id.user_chioce_top_select);
                // The row listener is attached once at inflation. The account it fills comes from
                // the tag set on every bind, so a recycled row fills the account it currently
                // shows.
                holder.layoutClick.setOnClickListener(listener);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserModel user = getList().get(position);
            GlideTools.avatar(glide, holder.headImage, user.getId(), user.getUserface());

            String userNmae;
            // Parents are shown by username alone; other roles appear as name(role), built with
            // the format "%s(%s)".
            String namee = StringUtils.format("%s(%s)", user.getUsername(), user.getUserRoleName());
            if (user.isParent()) {
                userNmae = user.getUsername();
            } else {
                userNmae = namee;
            }

            holder.nameText.setText(userNmae);
            // Rebound on every bind because the lambda captures this row's user. It closes the
            // popup before asking for confirmation.
            holder.deleteUser.setOnClickListener(v -> {
                popup.dismiss();
                showDeleteDialog(user);
            });
            holder.layoutClick.setTag(user);
            return convertView;
        }

        // 删除当前用户
        private void clearUser(UserModel user) {
            // Removes the account from the adapter list and writes that list back to storage. The
            // height is recalculated only when fewer than three remain, since the cap is three
            // rows.
            getList().remove(user);
            SharedPreferences.writeLoginUsers(getList());

            if (getList().size() < 3) {
                reckonHeight();
            }
            notifyDataSetChanged();
        }

        /**
         * Visible height is capped at three rows of 50dp: one account gives 50dp and five accounts
         * give 150dp, so longer lists scroll.
         */
        private void reckonHeight() {
            int count = getList().size();
            int goodCount = count > 3 ? 3 : count;

            ViewGroup.LayoutParams layoutParams = choiceHeight.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(getContext(), goodCount * 50);
        }

        private void showDeleteDialog(UserModel user) {
            // Asks for confirmation naming the username. On confirm the account is removed from
            // cachedUsers and storage; both input fields are emptied even if another account was
            // filled in.
            activity.noticeWithCancel("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8d26\u53f7" + user.getUsername() + "\uff1f",
                    () -> {
                        cachedUsers.remove(user);
                        SharedPreferences.writeLoginUsers(cachedUsers);
                        if (cachedUsers.isEmpty()) {
                            // The fill-after rotation would keep the arrow turned, so it is
                            // cleared before the arrow is hidden for an empty list.
                            loginUserChoice.clearAnimation();
                            loginUserChoice.setVisibility(View.INVISIBLE);
                        }

                        inputName.setText("");
                        inputPwd.setText("");
                    });
        }

        private class ViewHolder {

            private ImageView deleteUser;
            private LinearLayout layoutClick;
            //头像
            private ImageView headImage;
            //名字
            private TextView nameText;
        }

        /**
         * Tapping a row closes the popup and fills the account and password of the UserModel
         * stored in the row's tag.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListViewView.dismiss();
                UserModel user = (UserModel) v.getTag();
                inputName.setText(user.getAccount());
                inputPwd.setText(user.getPassword());
            }
        };
    }

    protected void initPhoneView() {
        inputPassWord = findViewById(R.id.input_password);
        inputPhone = findViewById(R.id.input_phone);
        // Prefills the phone number that sendCode last stored under "phone_login".
        UserModel phoneUser = SharedPreferences.readSingleCache("phone_login", UserModel.class);
        if (phoneUser != null) {
            inputPhone.setText(phoneUser.getPhone());
        }

        // Only IME_ACTION_DONE triggers phone login here; unlike the password field, hardware key
        // events are ignored.
        inputPassWord.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                phoneLogin();
                return true;
            }
            return false;
        });

        getDynamicPassWord = findViewById(R.id.click_to_get_message);
        loginPhoneClear = (LinearLayout) findViewById(R.id.login_phone_clear);
        // The clear button starts hidden. The watcher is added after the prefill, so a restored
        // number keeps the button hidden until the next edit.
        loginPhoneClear.setVisibility(View.INVISIBLE);
        loginPhoneClear.setOnClickListener(this.phoneClick);
        getDynamicPassWord.setOnClickListener(this.phoneClick);
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    loginPhoneClear.setVisibility(View.INVISIBLE);
                } else if (loginPhoneClear.getVisibility() != View.VISIBLE) {
                    loginPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void clearEditText() {
        Editable text = inputPhone.getText();
        text.clear();
    }

    /**
     * Stores the phone under "phone_login" before the request so the next launch can prefill it.
     * It passes the same key to unsubscribee before the request and in both outcomes, and asks for
     * a code with the purpose "Login".
     */
    private void sendCode(String phone) {
        UserModel user = new UserModel();
        user.setPhone(phone);
        SharedPreferences.writeCache("phone_login", user);
        unsubscribee("phone_send_code");
        startLoading();

        Network.getNewNmApi().sendVerificationCode(phone, "Login")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 在任何response返回前调用
                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        // 在任何response返回后调用
                        unsubscribee("phone_send_code");
                        cancelLoading();

                        // Only a successful send starts the countdown. A failure shows the
                        // server's errorMessage and leaves the button enabled for another try.
                        if (response.succeed()) {
                            toast("\u6211\u4eec\u5df2\u5c06\u52a8\u6001\u5bc6\u7801\u4ee5\u77ed\u4fe1\u5f62\u5f0f\u53d1\u51fa");
                            startTimer();
                        } else {
                            toast(response.errorMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当抛出一个异常时调用
                        unsubscribee("phone_send_code");
                        cancelLoading();
                        toast("\u83b7\u53d6\u52a8\u6001\u5bc6\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    }
                });
    }

    /**
     * The first tick runs at once; the button is disabled right after the schedule call.
     */
    void startTimer() {
        showTime();
        getDynamicPassWord.setEnabled(false);
    }

    /**
     * Schedules a tick every 1000ms on the Timer's own thread and posts each result to the
     * main-thread handler.
     */
    private void showTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //用Message传值
                countdown--;
                // Starting from 60, the first tick posts 59. The 59th tick posts 1, and the 60th
                // reaches 0 and posts message 1, so the button counts 59 down to 1 and then
                // re-enables.
                if (countdown == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendMessage(Message.obtain(handler, 2, countdown));
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no new ticks arrive. Pending handler messages are then
        // dropped so nothing updates the button after destroy.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Checks run in order: both fields non-empty, a code of exactly six characters, then the phone
     * format. Example: the code "12345" is rejected for its length before the number is checked.
     */
    public void phoneLogin() {
        String phone = "" + inputPhone.getText();
        String passWord = "" + inputPassWord.getText();
        if (phone.equals("") || passWord.equals("")) {
            toast(getString(R.string.notice_username_null));
            return;
        }

        if (passWord.length() != 6) {
            toast(getString(R.string.dynamic_password_lenght));
            return;
        }

        if (!StringUtils.checkPhoneNo(phone)) {
            toast(getResources().getString(R.string.your_phone));
            return;
        }

        checkCode(phone, passWord);
    }

    /**
     * A successful check opens UsersByPhoneListActivity with the returned accounts, the phone and
     * the code in a Bundle under "bundle". Its result comes back as RequestCode.Choose_User.
     */
    private void checkCode(final String phone, final String code) {
        unsubscribee("phone_check_code");
        startLoading();

        Network.getNewNmApi().checkVerificationCode(phone, code, "Login")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserAccount>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserAccount>> response) {
                        // 在任何response返回后调用
                        unsubscribee("phone_check_code");
                        if (response.succeed()) {
                            cancelLoading();
                            Intent intent = new Intent(activity, UsersByPhoneListActivity.class);
                            Bundle bundle = new Bundle();
                            // The cast needs the returned list instance to implement Serializable.
                            bundle.putSerializable("users", (Serializable) response.data);
                            bundle.putString("phone", phone);
                            bundle.putString("code", code);
                            intent.putExtra("bundle", bundle);
                            startActivityForResult(intent, RequestCode.Choose_User);
                        } else {
                            cancelLoading();
                            toast("\u624b\u673a\u53f7\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当抛出一个异常时调用
                        unsubscribee("phone_check_code");
                        cancelLoading();
                        toast("\u624b\u673a\u53f7\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    }
                });
    }

    /**
     * Same flow as checkCode but fetched through getMobileApi with no code in the bundle. A
     * non-success response goes to activity.tokenExpired instead of a toast.
     */
    private void loadUsers(final String phone) {
        unsubscribee("phone_load_users");

        Network.getMobileApi().getUsersByPhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserAccount>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserAccount>> response) {
                        // 在任何response返回后调用
                        unsubscribee("phone_load_users");
                        cancelLoading();
                        if (response.succeed()) {
                            Intent intent = new Intent(activity, UsersByPhoneListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("users", (Serializable) response.data);
                            bundle.putString("phone", phone);
                            intent.putExtra("bundle", bundle);
                            startActivityForResult(intent, RequestCode.Choose_User);
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当抛出一个异常时调用
                        unsubscribee("phone_load_users");
                        cancelLoading();
                        toast("\u83b7\u53d6\u7528\u6237\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    }
                });
    }

    /**
     * The keyboard is hidden on every tab click. Views change only when the tapped tab differs
     * from the current one.
     */
    private void change(int type) {
        //隐藏软键盘
        if (getWindow().peekDecorView() != null) {
            hideKeyboard();
        }

        //防止重复点击
        if (this.selectType != type) {
            //切换Title
            this.selectType = type;
            this.leftOrRightBackground();
            showOrHidePhoneAndOrdinaryLogin();
        }
    }

    /**
     * Both containers follow the one flag, so exactly one of them is visible at a time.
     */
    private void showOrHidePhoneAndOrdinaryLogin() {
        //根据选中 展示 布局
        this.phoneLogin = this.selectType == LINE_RIGHT;
        this.containerPhone.setVisibility(this.phoneLogin ? View.VISIBLE : View.GONE);
        this.containerAccount.setVisibility(this.phoneLogin ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the main thread. The event is passed to the base class first; after that only
     * Bus.Action_Wechat_Code events with an unseen code start a lookup.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGreenboot(Bus event) {
        super.onGreenboot(event);

        if (TextUtils.equals(event.action, Bus.Action_Wechat_Code)) {
            String code = event.bundle.getString("data");
            if (!wechatCodes.contains(code)) {
                wechatCodes.add(code);
                wechatUser(code);
            }
        }
    }

    /**
     * Exchanges the authorization code for the user's profile. Success with data continues to
     * loginByWechat; a response without data shows its errorMessage; transport errors go to
     * onNetError.
     */
    private void wechatUser(final String code) {
        startLoading();
        Network.getjMessageApi().wechatUser(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<WechatUserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<WechatUserInfo> response) {
                        cancelLoading();
                        // Logs the code together with the whole response through Echo.
                        Echo.INSTANCE.api("wechat user, code:%s, response:%s", code, response);

                        if (response.succeed() && response.data != null) {
                            loginByWechat(response.data);
                        } else {
                            toast(response.errorMessage);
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
     * Builds thirdPartyUser from openid, headimgurl and nickname and keeps it in the field so a
     * later bind step can forward it. The login itself uses only the openid.
     */
    private void loginByWechat(WechatUserInfo userInfo) {
        thirdPartyUser = new ThirdPartyUser();
        thirdPartyUser.uid = userInfo.openid;
        thirdPartyUser.type = ThirdPartyUser.Type.wechat;
        thirdPartyUser.avatar = userInfo.headimgurl;
        thirdPartyUser.name = userInfo.nickname;

        // wechatUser cancelled its own loading just before this call, so the indicator is shown
        // again for the login.
        startLoading();
        UserManager.INSTANCE.loginWechat(thirdPartyUser.uid, loginCallback);
    }
}
