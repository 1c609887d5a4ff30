/*
 * Sign-in screen with two tabs that switch between the account-login and phone-login fragments.
 * The login button is forwarded to whichever fragment is showing, and two other buttons open
 * registration and visitor mode. When UserManagerr returns a saved user, only the welcome layout
 * is set and nothing else is set up. Otherwise the screen cancels the chat notification and
 * registers a receiver. That receiver copies an SMS text into the phone fragment's password or
 * closes the screen on the register action. selectType holds the current tab, and change updates
 * the tab highlight and then the fragment, in that order.
 */
package cn.norrozo.rrtv4.biz.login;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.Register;
import cn.norrozo.rrt.ui.auth.VisitorPattern;
import cn.norrozo.rrt.ui.auth.fragment.AccountLoginFragment;
import cn.norrozo.rrt.ui.auth.fragment.PhoneLoginFragment;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrtv4.biz.login.bean.SignedInUser;
import cn.norrozo.v1.ui.R;

public class SignInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab values stored in selectType.
     */
    private final int LINE_LEFT = 1;
    private final int LINE_RIGHT = 2;

    private TextView textLeft, textRight;
    /**
     * The screen opens on the account tab.
     */
    private int selectType = LINE_LEFT;// 当前所选类型

    private PhoneLoginFragment phoneLoginFragment;
    private AccountLoginFragment accountLoginFragment;

    private Fragment curFragment;

    /**
     * Actions the receiver listens for; senders must broadcast these exact strings.
     */
    private static final String Action_Sms = "com.norrozo.vi.ui.REVICE_SMS";
    private static final String Action_Register = "com.norrozo.vi.ui.REGISTER";

    private FragmentTransaction fragmentTransaction;

    // set once myReceiver has been registered, so onDestroy only unregisters it then
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SignedInUser signedInUser = UserManagerr.getSignedInUser();
        // Returning here skips initReceiver, so receiverRegistered stays false and onDestroy does
        // not unregister.
        if (signedInUser != null) {
            Log.rrt("sign in user null");
            setContentView(R.layout.welcome);
            return;
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(R.id.notification_chat);

        setContentView(R.layout.activity_login);
        initReceiver();
        initView();
        initListener();
    }

    /**
     * The SMS text reaches the password box only if the phone fragment already exists, which means
     * its tab has been opened at least once.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Action_Sms, action)) {// 获取短信作为密码
                if (intent.hasExtra("sms")) {
                    if (phoneLoginFragment != null) {
                        phoneLoginFragment.setPassWord(intent
                                .getStringExtra("sms"));
                    }
                }
            } else if (TextUtils.equals(Action_Register, action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Android's unregisterReceiver throws for a receiver that was never registered; the flag
        // avoids that on the welcome-layout path.
        if (receiverRegistered) {
            unregisterReceiver(myReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action_Sms);
        intentFilter.addAction(Action_Register);
        registerReceiver(myReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void initView() {
        // The image is scaled to the screen width minus 80 px with a 510:332 ratio. At width 1080
        // it is 1000 wide, and 1000*332/510 gives 650 high after integer division.
        int width = MyApplication.getInstance().getWidth() - 80;
        int ia_width = 510;
        int ia_height = 332;
        int a_width = width;
        int a_height = a_width * ia_height / ia_width;
        ImageView imageView = (ImageView) findViewById(R.id.image_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(a_width,
                a_height);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.login_pic);
        textLeft = (TextView) findViewById(R.id.title_left);
        textRight = (TextView) findViewById(R.id.title_right);

        this.leftOrRightBackground();

        this.showOrHidePhoneAndOrdinaryLogin();
    }

    private void initListener() {
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);

        findViewById(R.id.click_login).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.into_visitor_login).setOnClickListener(this);
    }

    private void leftOrRightBackground() {
        // Only the tab matching selectType is marked selected.
        textLeft.setSelected(selectType == LINE_LEFT);
        textRight.setSelected(selectType == LINE_RIGHT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            this.change(LINE_LEFT);
        } else if (id == R.id.title_right) {
            this.change(LINE_RIGHT);
        } else if (id == R.id.btn_regist) {
            startActivity(new Intent(this, Register.class));
        } else if (id == R.id.into_visitor_login) {
            startActivity(new Intent(this, VisitorPattern.class));
        } else if (id == R.id.click_login) {
            this.login();
        }
    }

    public void login() {
        // Calls doLogin on whichever fragment is current; any other fragment type is ignored.
        if (curFragment instanceof AccountLoginFragment) {
            ((AccountLoginFragment) curFragment).doLogin();
        } else if (curFragment instanceof PhoneLoginFragment) {
            ((PhoneLoginFragment) curFragment).doLogin();
        }
    }

    /**
     * 切换按钮
     */
    private void change(int leftOrRight) {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null until the window decor exists, and the keyboard is hidden
        // only after that.
        if (view != null) {
            hideKeyboard();
        }
        // Clicking the tab that is already selected only hides the keyboard.
        if (selectType != leftOrRight) {
            selectType = leftOrRight;
            this.leftOrRightBackground();
            this.showOrHidePhoneAndOrdinaryLogin();
        }
    }

    /**
     * 切换登录方式
     */
    private void showOrHidePhoneAndOrdinaryLogin() {
        // Each fragment is created once and kept in its field. replace swaps it into
        // center_layout, so switching back reuses the same instance.
        fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();

        if (selectType == LINE_LEFT) {// 账户登录
            if (accountLoginFragment == null) {
                accountLoginFragment = new AccountLoginFragment();
            }
            curFragment = accountLoginFragment;
            fragmentTransaction.replace(R.id.center_layout, accountLoginFragment);
        } else if (selectType == LINE_RIGHT) {// 电话登录
            if (phoneLoginFragment == null) {
                phoneLoginFragment = new PhoneLoginFragment();
            }
            curFragment = phoneLoginFragment;
            fragmentTransaction.replace(R.id.center_layout, phoneLoginFragment);
        }
        // commitAllowingStateLoss allows a commit after the state is saved, but the switch may
        // then be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
