/*
 * Hosts phone login and account login as two tabs over one container, plus links to registration,
 * password recovery and visitor mode. onCreate loads the tab colors and registers two receivers.
 * One closes the screen when a registration broadcast arrives, and the other forwards an SMS code
 * to the phone login fragment; both are unregistered in onDestroy. Tab clicks go through change,
 * which restyles the tabs and swaps the fragment only when the selection changes.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.ui.auth.fragment.AccountLoginFragment;
import cn.norrozo.rrt.ui.auth.fragment.PhoneLoginFragment;
import cn.norrozo.rrt.ui.desk.SchoolScoreReport;
import cn.norrozo.v1.ui.R;

/**
 * 普通登录和手机号登录
 *
 */
public class OrdinaryAndPhoneLogin extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Values held in selectType: 1 for the left phone tab, 2 for the right account tab.
	 */
	private final int LINE_LEFT = 1,LINE_RIGHT = 2;
	
	private LinearLayout tabLeft,tabRight;
	private TextView textLeft,textRight;
	/**
	 * Each fragment is created on its first display and reused on later switches.
	 */
	private PhoneLoginFragment leftFragment;
	private AccountLoginFragment rightFragment;
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * Starts at 1, so the phone login tab is shown first.
	 */
	private int selectType=1;
	private ColorStateList normalColor;
	private int pressColor;
	private RegisterReceiver receiver;
	private SmsReciver smsReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordinart_phone);
		// init must run before initView because leftOrRightBackground uses the colors that init
		// loads.
		init();
		initView();
		initListener();
		initReciver();//注册接收验证码短信的广播
	}

	/**
	 * 注册接收验证码短信的广播
	 */
	private void initReciver() {
		smsReciver = new SmsReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norrozo.vi.ui.REVICE_SMS");
		registerReceiver(smsReciver, intentFilter);
	}

	private void init() {
		normalColor=getResources().getColorStateList(R.color.tab_green_white);
		pressColor=getResources().getColor(R.color.white);
		receiver = new RegisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norrozo.vi.ui.REGISTER");
		registerReceiver(receiver, filter);
	}

	private void initView() {
		textLeft = (TextView) findViewById(R.id.title_left);
		textRight = (TextView) findViewById(R.id.title_right);
		tabLeft = (LinearLayout) findViewById(R.id.tab_left);
		tabRight = (LinearLayout) findViewById(R.id.tab_right);
		leftOrRightBackground();
		showOrHidePhoneAndOrdinaryLogin();
	}
	
	private void initListener(){
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.btn_fpsd).setOnClickListener(this);
		findViewById(R.id.into_visitor_login).setOnClickListener(this);
	}

	private void leftOrRightBackground(){
		// The selected tab gets the solid green shape and white text, while the other gets a
		// selector background and the color-state text.
		if (selectType == LINE_LEFT) {
			tabLeft.setBackgroundResource(R.drawable.shape_green_left_radius);
			tabRight.setBackgroundResource(R.drawable.selector_white_green_right_radius);
			textLeft.setTextColor(pressColor);
			textRight.setTextColor(normalColor);
		} else if (selectType == LINE_RIGHT) {
			tabLeft.setBackgroundResource(R.drawable.selector_white_green_left_radius);
			tabRight.setBackgroundResource(R.drawable.shape_green_right_radius);
			textLeft.setTextColor(normalColor);
			textRight.setTextColor(pressColor);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_left:change(LINE_LEFT);break;
		case R.id.tab_right:change(LINE_RIGHT);break;
		case R.id.btn_regist:startActivity(new Intent(this,Register.class));break;
		case R.id.btn_fpsd:
			// Password recovery opens SchoolScoreReport with the FindPassword address as its "url"
			// extra.
			Intent intent = new Intent(this,SchoolScoreReport.class);
			intent.putExtra("url", UrlConst.FindPassword);
			startActivity(intent);
			break;
		case R.id.into_visitor_login:startActivity(new Intent(this,VisitorPattern.class));break;
		}
	}
	
	/**
	 * 切换登录方式
	 * 
	 * @param nowSelectType 切换类型
	 */
	private void change(int nowSelectType) {
		// The keyboard is hidden on every tab click, even a click on the tab that is already
		// selected.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Clicking the current tab leaves the tab styles and the fragment as they are.
		if (selectType != nowSelectType) {
			selectType = nowSelectType;
			leftOrRightBackground();
			showOrHidePhoneAndOrdinaryLogin();
		}
	}
	
	
	/**
	 * 显示或者隐藏手机登录和普通登录
	 */
	private void showOrHidePhoneAndOrdinaryLogin() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (selectType == LINE_LEFT) {
			// The phone fragment enters from the left while the old one exits to the right; the
			// account tab uses the mirrored pair.
			fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
			if (leftFragment == null) {
				leftFragment = new PhoneLoginFragment();
			}
			fragmentTransaction.replace(R.id.center_layout, leftFragment);
		} else if (selectType == LINE_RIGHT) {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			if (rightFragment == null) {
				rightFragment = new AccountLoginFragment();
			}
			fragmentTransaction.replace(R.id.center_layout, rightFragment);
		}
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onDestroy() {
		if (smsReciver != null) {
			unregisterReceiver(smsReciver);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 注册成功后finish
	 *
	 */
	public class RegisterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registration action finishes this screen.
			finish();
		}
	}

	private class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The code in the "sms" extra reaches the phone fragment only if that fragment has
			// been created; otherwise it is dropped.
			if (intent.hasExtra("sms")) {
				if (leftFragment != null) {
					leftFragment.setPassWord(intent.getStringExtra("sms"));
				}
			}
		}
	}
}
