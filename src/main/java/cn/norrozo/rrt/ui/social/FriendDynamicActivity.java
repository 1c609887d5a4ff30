/*
 * Shows one of three feeds of dynamics (community, friends, own) in a single container and
 * switches among them with three tab buttons. Each feed is a DynamicFragment that is created the
 * first time its tab is chosen and tagged so it can be found again after the activity is
 * recreated; later switches only hide and show fragments. dynamicType is the shared state that
 * picks which fragment gets touch-driven comment hiding and forwarded activity results. A dynamic
 * returned under request code 36 is pushed into every feed created so far.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.social.fragment.DynamicFragment;
import cn.norrozo.rrt.ui.widget.AddNewMicroblogAndLogsPopup;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

public class FriendDynamicActivity extends FragmentActivity implements OnClickListener {

	public static final String INTENT_PARAMS_DYNAMIC = "dynamic";

	/**
	 * dynamicType starts at TYPE_COMMUNITY, so the first showFragment call builds the community
	 * feed; changeChioce restyles the buttons only when the type actually changes.
	 */
	private final int TYPE_COMMUNITY = 1, TYPE_FRIEND = 2, TYPE_ME = 3;
	private int dynamicType = TYPE_COMMUNITY;
	private MyTitler myTitler;
	private LinearLayout menu_btn;
	private TextView communityChoice, friendChoice, meChoice;
	private int selectColor;
	private ColorStateList defaultColor;

	/**
	 * Each stays null until its tab is first shown or it is recovered by tag in onCreate; null
	 * means that feed was never opened.
	 */
	private DynamicFragment communityDynamicFragment,friendDynamicFragment,myDynamicFragment;

	private static final String TAG_COMMUNITY = "dynamic_community", TAG_FRIEND = "dynamic_friend",
			TAG_ME = "dynamic_me";

	private UserModel user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddynamic_activity);
		init();
		initView();
		// After recreation the fragment manager has already re-added the earlier fragments under
		// their tags, so finding them here stops showFragment from adding a second copy.
		// dynamicType is not saved, so the community tab is shown again.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			communityDynamicFragment = (DynamicFragment) fm.findFragmentByTag(TAG_COMMUNITY);
			friendDynamicFragment = (DynamicFragment) fm.findFragmentByTag(TAG_FRIEND);
			myDynamicFragment = (DynamicFragment) fm.findFragmentByTag(TAG_ME);
		}
		showFragment();
	}

	/**
	 * The activity receives touches that no view consumed, so lifting or cancelling a touch on
	 * empty space closes the comment editor and keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			hideDynamicCommentEditLayout();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The fragment for the current tab must exist, because the overload dereferences it; onCreate
	 * and changeChioce both call showFragment, which creates it before any touch or click can
	 * arrive.
	 */
	private void hideDynamicCommentEditLayout() {
		if (dynamicType == TYPE_COMMUNITY) {
			hideDynamicCommentEditLayout(communityDynamicFragment);
		} else if (dynamicType == TYPE_FRIEND) {
			hideDynamicCommentEditLayout(friendDynamicFragment);
		} else if (dynamicType == TYPE_ME) {
			hideDynamicCommentEditLayout(myDynamicFragment);
		}

	}

	private void hideDynamicCommentEditLayout(DynamicFragment dynamicFragment) {
		dynamicFragment.hideDynamicEditLayout();
		Tools.hideInputMethod(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One transaction hides every existing feed and then either adds the chosen feed or shows it
	 * again, so only one feed is visible at a time.
	 */
	private void showFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();// 开启一个事务
		if (dynamicType == TYPE_COMMUNITY) {
			if(communityDynamicFragment == null){
				hideFragment(fragmentTransaction);
				communityDynamicFragment = new DynamicFragment();
				// Each "%s" argument is copied into its slot as the text %s, leaving a placeholder
				// the fragment can fill later, and a null argument is written as the text null.
				communityDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_COMMUNICATY, null, user.getId(),
						"%s", "20", "%s", "%s"));
				fragmentTransaction.add(R.id.dynamic_list_linear, communityDynamicFragment, TAG_COMMUNITY);
			}else{
				hideFragment(fragmentTransaction);
				fragmentTransaction.show(communityDynamicFragment);
			}
		} else if (dynamicType == TYPE_FRIEND) {
			if(friendDynamicFragment == null){
				hideFragment(fragmentTransaction);
				friendDynamicFragment = new DynamicFragment();
				friendDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_FIREND, user.getToken(), null, null,
						"%s", "20", "%s", "%s"));
				fragmentTransaction.add(R.id.dynamic_list_linear, friendDynamicFragment, TAG_FRIEND);
			}else{
				hideFragment(fragmentTransaction);
				fragmentTransaction.show(friendDynamicFragment);
			}

		} else if (dynamicType == TYPE_ME) {
			if(myDynamicFragment == null){
				hideFragment(fragmentTransaction);
				myDynamicFragment = new DynamicFragment();
				myDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_ME, user.getId()+"", null,
						"%s", "20", "%s", "%s"));
				fragmentTransaction.add(R.id.dynamic_list_linear, myDynamicFragment, TAG_ME);
			}else{
				hideFragment(fragmentTransaction);
				fragmentTransaction.show(myDynamicFragment);
			}

		}
		// Allowing state loss lets a tab switch commit even after the state has been saved; such a
		// change can be lost if the activity is then recreated.
		fragmentTransaction.commitAllowingStateLoss();// 关闭事务

	}

	private void hideFragment(FragmentTransaction fragmentTransaction){
		if (communityDynamicFragment != null) {
			fragmentTransaction.hide(communityDynamicFragment);
		}
		if (friendDynamicFragment != null) {
			fragmentTransaction.hide(friendDynamicFragment);
		}
		if (myDynamicFragment != null) {
			fragmentTransaction.hide(myDynamicFragment);
		}
	}

	/**
	 * Must run before initView and showFragment: the URLs built in showFragment read user, and
	 * changeChioce applies the colours loaded here.
	 */
	private void init() {
		if (user == null) {
			user = MyApplication.getInstance().getCurrentUser();
		}
		defaultColor = getResources().getColorStateList(
				R.color.tab_green_white);
		selectColor = getResources().getColor(R.color.white);
	}

	private void initView() {
		myTitler = (MyTitler) findViewById(R.id.titler);
		menu_btn = (LinearLayout) findViewById(R.id.show_menu);
		communityChoice = (TextView) findViewById(R.id.community_chioce);
		friendChoice = (TextView) findViewById(R.id.friends_chioce);
		meChoice = (TextView) findViewById(R.id.me_chioce);
		communityChoice.setOnClickListener(this);
		friendChoice.setOnClickListener(this);
		meChoice.setOnClickListener(this);

		myTitler.setOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				Tools.hideInputMethod(FriendDynamicActivity.this);
			}
		});
		// The title text stays community dynamics whichever tab is selected.
		myTitler.setTextViewText(getResources().getString(R.string.community_dynamics));

		menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddNewPopup();
				hideDynamicCommentEditLayout();
			}
		});

	}

	/**
	 * A new popup is built on every tap and dropped below the popup_friend_add view with no
	 * offset.
	 */
	private void showAddNewPopup() {
		View view = getLayoutInflater().inflate(
				R.layout.popup_add_new_microblog_or_logs, null);
		final AddNewMicroblogAndLogsPopup addPopup = new AddNewMicroblogAndLogsPopup(
				this, view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, R.style.popup_filter);

		if (addPopup.isShowing()) {
			addPopup.dismiss();
		} else {
			View topView = findViewById(R.id.popup_friend_add);
			addPopup.showAsDropDown(topView, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.community_chioce) {
			changeChioce(TYPE_COMMUNITY);
		} else if (id == R.id.friends_chioce) {
			changeChioce(TYPE_FRIEND);
		} else if (id == R.id.me_chioce) {
			changeChioce(TYPE_ME);
		}
		hideDynamicCommentEditLayout();
	}

	/**
	 * Returning early on the current tab avoids rebuilding the same transaction. Otherwise all
	 * three buttons are reset to the unselected look first, and only then is the chosen one
	 * highlighted, so exactly one button looks selected.
	 */
	private void changeChioce(int chioce) {
		if (dynamicType == chioce) {
			return;
		}
		dynamicType = chioce;
		communityChoice.setBackgroundResource(R.drawable.selector_white_green_left_radius);
		friendChoice.setBackgroundResource(R.drawable.selector_white_green);
		meChoice.setBackgroundResource(R.drawable.selector_white_green_right_radius);
		communityChoice.setTextColor(defaultColor);
		friendChoice.setTextColor(defaultColor);
		meChoice.setTextColor(defaultColor);
		if (dynamicType == TYPE_COMMUNITY) {
			communityChoice.setBackgroundResource(R.drawable.shape_green_left_radius);
			communityChoice.setTextColor(selectColor);
		} else if (dynamicType == TYPE_FRIEND) {

			friendChoice.setBackgroundResource(R.drawable.shape_green_center);
			friendChoice.setTextColor(selectColor);
		} else if (dynamicType == TYPE_ME) {
			meChoice.setBackgroundResource(R.drawable.shape_green_right_radius);
			meChoice.setTextColor(selectColor);

		}
		showFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The new dynamic is added to every created feed before the result is forwarded, so a feed
		// opened earlier but now hidden also shows it.
		if (requestCode == 36 && data != null) {
			DynamicsModel intentDynamic = (DynamicsModel) data
					.getSerializableExtra(INTENT_PARAMS_DYNAMIC);
			addDynamicsListData(intentDynamic);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on only to the fragment of the
		// current tab.
		if (dynamicType == TYPE_COMMUNITY) {
			communityDynamicFragment.onActivityResult(requestCode, resultCode, data);//回调社区的
		} else if (dynamicType == TYPE_FRIEND) {
			friendDynamicFragment.onActivityResult(requestCode, resultCode, data);//朋友圈的
		} else if (dynamicType == TYPE_ME) {
			myDynamicFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Feeds never opened are still null and are skipped.
	 */
	private void addDynamicsListData(DynamicsModel intentDynamic) {
		if(communityDynamicFragment != null){
			communityDynamicFragment.addDynamics(intentDynamic);
		}
		if(friendDynamicFragment != null){
			friendDynamicFragment.addDynamics(intentDynamic);
		}
		if(myDynamicFragment != null){
			myDynamicFragment.addDynamics(intentDynamic);
		}
	}

	/**
	 * Only prints to standard output; the layout is not changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("1");
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			System.out.println("1");
		}
	}
}
