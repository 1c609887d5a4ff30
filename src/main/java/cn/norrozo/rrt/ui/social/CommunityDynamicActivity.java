/*
 * Shows activity feeds in three tabs: community, friends and the user's own. Each tab is a
 * DynamicFragment, created the first time its tab is chosen and then shown or hidden inside one
 * container. dynamicType records the current tab and decides which fragment receives touch-driven
 * edit hiding and forwarded activity results. After recreation the fragments are found again by
 * their tags, so they are reused rather than added twice. A share popup, a popup for adding new
 * posts, and an update broadcast on stop complete the screen.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.social.fragment.DynamicFragment;
import cn.norrozo.rrt.ui.widget.AddNewMicroblogAndLogsPopup;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

public class CommunityDynamicActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key for a new DynamicsModel; CommunityLogActivity writes it in its result and
     * onActivityResult here reads it.
     */
    public static final String INTENT_PARAMS_DYNAMIC = "dynamic";

    private MyTitler myTitle;
	private LinearLayout menu_btn;
	private TextView communityChoice, friendChoice, meChoice;
	
	private DynamicFragment communityDynamicFragment;
	private DynamicFragment friendDynamicFragment;
	private DynamicFragment myDynamicFragment;
	/**
	 * Fragment tags used both when adding and when recovering fragments after recreation; changing
	 * them breaks restoration.
	 */
	private static final String TAG_COMMUNITY = "dynamic_community", TAG_FRIEND = "dynamic_friend",
			TAG_ME = "dynamic_me";
	
	private UserModel user;
	
	/**
	 * defaultColor styles unselected tab text and selectColor styles the selected tab's text.
	 */
	private ColorStateList defaultColor;
	private int selectColor;
	private final int TYPE_COMMUNITY = 1;
	private final int TYPE_FRIEND = 2;
	private final int TYPE_ME = 3;
	/**
	 * Starts on the community tab, matching the highlighted default tab, so showFragment in
	 * onCreate adds the community fragment first.
	 */
	private int dynamicType = TYPE_COMMUNITY;
	SharePopup sharePopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddynamic_activity);
		init();
		initView();
		// Recovered fragments must be assigned before showFragment, or it would see null and add
		// duplicates under the same tags.
		if (savedInstanceState != null) {
			communityDynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentByTag(TAG_COMMUNITY);
			friendDynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRIEND);
			myDynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentByTag(TAG_ME);
		}
		showFragment();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // On finger-up or cancel, the comment input of the visible feed is closed and the keyboard
	    // is hidden.
	    if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            hideDynamicCommentEditLayout();
        }
		return super.onTouchEvent(event);
	}

    /**
     * Routes to the fragment of the current tab; that fragment is dereferenced directly, so it
     * must already exist.
     */
    private void hideDynamicCommentEditLayout() {
        if(dynamicType == TYPE_COMMUNITY) {
            hideDynamicCommentEditLayout(communityDynamicFragment);
        } else if(dynamicType == TYPE_FRIEND) {
            hideDynamicCommentEditLayout(friendDynamicFragment);
        } else if(dynamicType == TYPE_ME) {
            hideDynamicCommentEditLayout(myDynamicFragment);
        }
    }

    @Override protected void onStop() {
	    super.onStop();
        // Sent each time the screen stops, so that receivers of the update action can refresh the
        // community feed.
        sendBroadcast(new Intent(MessageManager.Action_Community_Dynamic_Update));
    }

    private void hideDynamicCommentEditLayout(DynamicFragment dynamicFragment) {
        dynamicFragment.hideDynamicEditLayout();
        Tools.hideInputMethod(this);
    }

    /**
     * The popup is built only on the first call. Every call initialises it with the dynamic given,
     * then toggles its visibility.
     */
    public void share(DynamicsModel dynamic) {
        if(sharePopup == null) {
            View layout = getLayoutInflater().inflate(R.layout.popup_share, null);
            sharePopup = new SharePopup(this, layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter_bottom);
        }
        String title = "智慧云人人通动态";
        sharePopup.init(title, dynamic.Body, dynamic.ShareUrl, R.drawable.share_image);
        if(sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            // The popup is anchored below the popup_friend_add view.
            View parent = findViewById(R.id.popup_friend_add);
            sharePopup.showAsDropDown(parent, 0, 0);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Every branch hides all existing fragments first, then either adds a new fragment for the tab
     * or shows the cached one. The transaction is committed once, so only the selected feed is
     * visible.
     */
    private void showFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (dynamicType == TYPE_COMMUNITY) {
            if (communityDynamicFragment == null) {
                hideFragment(fragmentTransaction);
                communityDynamicFragment = new DynamicFragment();
                // Where the URL template consumes them with %s specifiers, the "%s" arguments
                // write "%s" back into the result, leaving placeholders that the fragment can fill
                // in later. The literal "20" fills one slot.
                communityDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_COMMUNICATY, null,
                        user.getId(), "%s", "20", "%s", "%s"));
                fragmentTransaction.add(R.id.dynamic_list_linear, communityDynamicFragment, TAG_COMMUNITY);
            } else {
                hideFragment(fragmentTransaction);
                fragmentTransaction.show(communityDynamicFragment);
            }
        } else if (dynamicType == TYPE_FRIEND) {
            if (friendDynamicFragment == null) {
                hideFragment(fragmentTransaction);
                friendDynamicFragment = new DynamicFragment();
                friendDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_FIREND, user.getToken(),
                        null, null, "%s", "20", "%s", "%s"));
                fragmentTransaction.add(R.id.dynamic_list_linear, friendDynamicFragment, TAG_FRIEND);
            } else {
                hideFragment(fragmentTransaction);
                fragmentTransaction.show(friendDynamicFragment);
            }
        } else if (dynamicType == TYPE_ME) {
            if (myDynamicFragment == null) {
                hideFragment(fragmentTransaction);
                myDynamicFragment = new DynamicFragment();
                myDynamicFragment.setUrl(String.format(UrlConst.DYNAMIC_ME,
                        String.valueOf(user.getId()),
                        null, "%s", "20", "%s", "%s"));
                fragmentTransaction.add(R.id.dynamic_list_linear, myDynamicFragment, TAG_ME);
            } else {
                hideFragment(fragmentTransaction);
                fragmentTransaction.show(myDynamicFragment);
            }
        }
        // commitAllowingStateLoss lets a tab switch commit even after the activity state has been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Hides only the fragments created so far; null ones are skipped.
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction){
		if(communityDynamicFragment != null) fragmentTransaction.hide(communityDynamicFragment);
		if(friendDynamicFragment != null) fragmentTransaction.hide(friendDynamicFragment);
		if(myDynamicFragment != null) fragmentTransaction.hide(myDynamicFragment);
	}
	
	/**
	 * The user is fetched only when not already set, and showFragment needs it before any URL is
	 * built.
	 */
	private void init(){
        if (user == null) {
            user = MyApplication.getInstance().getCurrentUser();
        }
		defaultColor = getResources().getColorStateList(R.color.tab_green_white);
		selectColor = getResources().getColor(R.color.white);
	}
	
	private void initView(){
		myTitle = (MyTitler) findViewById(R.id.titler);
		menu_btn = (LinearLayout) findViewById(R.id.show_menu);
		
		communityChoice = (TextView) findViewById(R.id.community_chioce);
		friendChoice = (TextView) findViewById(R.id.friends_chioce);
		meChoice = (TextView) findViewById(R.id.me_chioce);
		communityChoice.setOnClickListener(this);
		friendChoice.setOnClickListener(this);
		meChoice.setOnClickListener(this);
			
		// The title's click goes back and also closes the keyboard.
		myTitle.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
                Tools.hideInputMethod(CommunityDynamicActivity.this);
			}
		});
		myTitle.setTextViewText(getResources().getString(R.string.community_dynamics));
		menu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the add menu also closes any open comment input in the current feed.
				showAddNewPopup();
                hideDynamicCommentEditLayout();
			}
		});
	}

	private void showAddNewPopup() {
    	// Inflates and builds a new popup on every call, anchored on the same view as the share
    	// popup.
    	View view = getLayoutInflater().inflate(R.layout.popup_add_new_microblog_or_logs, null);
	    AddNewMicroblogAndLogsPopup addPopup = new AddNewMicroblogAndLogsPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter);
	    if(addPopup.isShowing()) {
	        addPopup.dismiss();
	    } else {
	        View parent = findViewById(R.id.popup_friend_add);
	        addPopup.showAsDropDown(parent, 0, 0);
	    }
	}

	@Override
	public void onClick(View v) {
		// Any click, even one outside the three tab ids, ends by hiding the current comment input.
		int vId = v.getId();
		if(vId == R.id.community_chioce){
			changeChioce(TYPE_COMMUNITY);
		}else if(vId == R.id.friends_chioce){
			changeChioce(TYPE_FRIEND);
		}else if(vId == R.id.me_chioce){
			changeChioce(TYPE_ME);
		}

		hideDynamicCommentEditLayout();
	}

	/**
	 * Clicking the tab that is already selected does nothing. Otherwise all three tabs are reset
	 * to their unselected backgrounds and text color, the new tab gets its left, center or right
	 * shape with selectColor, and showFragment swaps the feed.
	 */
	private void changeChioce(int choiceType) {
		if(dynamicType != choiceType){
			dynamicType = choiceType;
			
			communityChoice.setBackgroundResource(R.drawable.selector_white_green_left_radius);
			friendChoice.setBackgroundResource(R.drawable.selector_white_green);
			meChoice.setBackgroundResource(R.drawable.selector_white_green_right_radius);
			
			communityChoice.setTextColor(defaultColor);
			friendChoice.setTextColor(defaultColor);
			meChoice.setTextColor(defaultColor);
			
			if(dynamicType == TYPE_COMMUNITY){
				communityChoice.setBackgroundResource(R.drawable.shape_green_left_radius);
				communityChoice.setTextColor(selectColor);
			}else if(dynamicType == TYPE_FRIEND){
				friendChoice.setBackgroundResource(R.drawable.shape_green_center);
				friendChoice.setTextColor(selectColor);
			}else if(dynamicType == TYPE_ME){
				meChoice.setBackgroundResource(R.drawable.shape_green_right_radius);
				meChoice.setTextColor(selectColor);
			}
			
			showFragment();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A DynamicsModel returned for request code 36 is added to every feed created so far, not
        // only the visible one.
        if (requestCode == 36 && data != null) {
            DynamicsModel intentDynamic = (DynamicsModel) data.getSerializableExtra(INTENT_PARAMS_DYNAMIC);
            addDynamicsListData(intentDynamic);
        }
        // After that, the result is also forwarded to the current tab's fragment, which must exist
        // for the current dynamicType.
        super.onActivityResult(requestCode, resultCode, data);
        if (dynamicType == TYPE_COMMUNITY) {
            communityDynamicFragment.onActivityResult(requestCode, resultCode, data);
        } else if (dynamicType == TYPE_FRIEND) {
            friendDynamicFragment.onActivityResult(requestCode, resultCode, data);
        } else if (dynamicType == TYPE_ME) {
            myDynamicFragment.onActivityResult(requestCode, resultCode, data);
        }
	}

    private void addDynamicsListData(DynamicsModel intentDynamic) {
        if(communityDynamicFragment != null) communityDynamicFragment.addDynamics(intentDynamic);
        if(friendDynamicFragment != null) friendDynamicFragment.addDynamics(intentDynamic);
        if(myDynamicFragment != null) myDynamicFragment.addDynamics(intentDynamic);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("1");
		if(newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
			System.out.println("1");
	}
}
