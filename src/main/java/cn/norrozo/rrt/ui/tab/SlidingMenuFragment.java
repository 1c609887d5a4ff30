/*
 * Builds the side menu of the tabbed main screen: it shows the current user's name, role, school,
 * avatar and score plus an update badge, and sends taps on menu entries to other screens. init
 * sets the layout and avatar loader, then initView binds the views, registers clicks and calls
 * initData to fill them from the application's current user. onResume fetches the user again when
 * the cached "update_score" flag is set, and the callback writes the new score into the shared
 * user and clears the flag. Every tap first closes the sliding menu through the hosting TabMain.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.GuidingActivity;
import cn.norrozo.rrt.ui.auth.QRCode;
import cn.norrozo.rrt.ui.contact.UpdateUserInfomation;
import cn.norrozo.rrt.ui.desk.SchoolScoreReport;
import cn.norrozo.rrt.ui.pay.MyOrder;
import cn.norrozo.rrt.ui.setting.AboutAPP;
import cn.norrozo.rrt.ui.setting.ChangeAccount;
import cn.norrozo.rrt.ui.widget.BadgeView;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.QRCodeFactory;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.Picasso;

public class SlidingMenuFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private CircleImageView headImage;
	private TextView userName, userRole, userSchool, userScore;
	private ImageLoadUtil bitmapUtils;
	/**
	 * Badge on the about entry, shown only while a stored version-update value exists.
	 */
	private BadgeView updateBadge;

	/**
	 * Fills the header views from the application's current user. The null checks let this public
	 * method run while views are unbound; initView calls it only after all of them are found.
	 */
	public void initData() {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if (userName != null)
			userName.setText(model.getUsername());
		if (userRole != null)
			userRole.setText(model.getUserRoleName());
		if (userSchool != null)
			userSchool.setText(model.getSchoolname());
		if(bitmapUtils != null && headImage != null){
			bitmapUtils.display(headImage, model.getUserface());
		}
		if (userScore != null) {
			userScore.setText(model.getIntegral() + "");
		}
		// TextUtils.isEmpty treats null and "" alike, so a missing update value hides the badge
		// (text "0") and any non-empty value shows it with text "-1".
		String update = SharedPreferences.getVersionUpdate(getActivity());
		if (updateBadge != null) {
			if (TextUtils.isEmpty(update)) {
				updateBadge.setText("0");
				updateBadge.setVisibility(View.GONE);
			} else {
				updateBadge.setText("-1");
				updateBadge.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag lives in XmlCache, so any screen can set it to request a fresh score on the
		// next resume.
		if (XmlCache.getInstance().getBoolean("update_score"))
			initUserinfo();
	}

	/**
	 * Requests the user by token, with "0" as the second format argument and no progress or error
	 * messages shown. Only a non-null result with st == 0 and a non-null msg changes anything: the
	 * score is copied from ExperiencePoints, and the user is saved both to the application and
	 * through ViewTool.addUser.
	 */
	private void initUserinfo() {
		final UserModel model = MyApplication.getInstance().getCurrentUser();
		HttpRequest request = new HttpRequest(getActivity());
		request.setShowMessage(false);
		request.get(String.format(UrlConst.GetUserByToKen, model.getToken(), "0"),
				UserMessageModel.UserMessageResult.class,new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				if (object != null) {
					UserMessageModel.UserMessageResult userMessageResult = (UserMessageModel.UserMessageResult) object;
					if (userMessageResult.st == 0) {
						if (userMessageResult.msg != null) {
							// ExperiencePoints is narrowed to int before it is stored as the
							// integral.
							model.setIntegral((int) userMessageResult.msg.ExperiencePoints);
							MyApplication.getInstance().setCurrentUser(model);
							ViewTool.addUser(model);
							// The flag is cleared only when the score view exists. A reply that
							// arrives with no bound view leaves the flag set, so the next onResume
							// fetches again.
							if (userScore != null) {
								XmlCache.getInstance().putBoolean("update_score", false);
								userScore.setText(model.getIntegral() + "");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Loads the avatar URL with Picasso into headImage. default_head shows while it loads, and
	 * fit() scales the image to the view's measured size.
	 */
	public void setUserhead(String userHead) {
		Picasso.with(activity).load(userHead).placeholder(R.drawable.default_head).fit().into(headImage);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		((TabMain)getActivity()).getSlidingMenu().showContent();
		if (id == R.id.menu_about_app) {// 关于
			getActivity().startActivity(new Intent(getActivity(), AboutAPP.class));
		} else if (id == R.id.menu_change_account) {// 切换账号
			// Started from the host activity, so request codes 1 here and 2 in
			// startToUpdateUserInfo reach that activity's onActivityResult, not this fragment's.
			getActivity().startActivityForResult(new Intent(getActivity(), ChangeAccount.class), 1);
		} else if (id == R.id.menu_erweima) {// 二维码添加好友
			startRQCodeCard();
		} else if (id == R.id.menu_feed_back) {
			startFeedBack();
		} else if (id == R.id.menu_update_personinfo) {// 修改个人信息
			startToUpdateUserInfo();
		} else if (id == R.id.menu_my_order) {// 我的订单
			startActivity(new Intent(getActivity(), MyOrder.class));
		}else if(id == R.id.sliding_welcome){//欢迎使用
			Intent intent = new Intent(getActivity(), GuidingActivity.class);
			startActivity(intent);
		}
	}

	// 开启二维码名片
	private void startRQCodeCard() {
		// The QR image encodes the current user's id as text, with the app icon bitmap also passed
		// to the factory. Its bitmap goes to QRCode through the "bitmap" extra.
		BitmapDrawable drawable = new BitmapDrawable(QRCodeFactory.createCode(MyApplication.getInstance().getCurrentUser().getId()+"",((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap()));
		Intent intent = new Intent(getActivity(),QRCode.class);
		intent.putExtra("bitmap", drawable.getBitmap());
		getActivity().startActivity(intent);
	}

	private void startFeedBack(){
		UserModel user = MyApplication.getInstance().getCurrentUser();
		String token = user.getToken();
		// The version name is prefixed with "v", so a versionName of 2.1 gives "v2.1" in the
		// feedback URL.
		String version = "v"+Tools.getPackageInfo(getActivity()).versionName;
		// The format receives 4, the user's token and the version string, in that order. The
		// result is opened in SchoolScoreReport under the given title.
		String url = String.format(UrlConst.FEED_BACK, 4,token,version);
		Intent intent = new Intent(getActivity(), SchoolScoreReport.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "问题反馈");
		getActivity().startActivity(intent);
	}

	// 修改个人信息
	private void startToUpdateUserInfo() {
		Intent intent = new Intent(getActivity(), UpdateUserInfomation.class);
		MyApplication mApp = MyApplication.getInstance();
		// The avatar URL is attached only when both the application and a user exist; the edit
		// screen opens either way.
		if (mApp != null) {
			UserModel userModel = mApp.getCurrentUser();
			if (userModel != null) {
				intent.putExtra("head_image", userModel.getUserface());
			}
		}
		getActivity().startActivityForResult(intent, 2);
	}

	@Override
	protected void init() {
		resLayout = R.layout.popup_slidingmenu;
		// The avatar loader gets default_head as its default image; initData uses it to show the
		// user face.
		bitmapUtils = new ImageLoadUtil(getActivity(), R.drawable.default_head);
	}

	@Override
	protected void initView(View rootview) {
		headImage = (CircleImageView) rootview.findViewById(R.id.sliding_head_image);
		userName = (TextView) rootview.findViewById(R.id.sliding_user_name);
		// Name, role and school text are set to opaque white (0xffffffff).
		userName.setTextColor(0xffffffff);
		userRole = (TextView) rootview.findViewById(R.id.sliding_user_role);
		userRole.setTextColor(0xffffffff);
		updateBadge = (BadgeView) rootview.findViewById(R.id.sliding_about_badgeview);
		userSchool = (TextView) rootview.findViewById(R.id.sliding_user_school);
		userSchool.setTextColor(0xffffffff);
		userScore = (TextView) rootview.findViewById(R.id.sliding_user_score);
		userScore.setOnClickListener(this);
		rootview.findViewById(R.id.sliding_user_score_linear).setVisibility(View.VISIBLE);
		// Runs after all four info views and the badge are bound, so initData can fill each of
		// them.
		initData();
		rootview.findViewById(R.id.menu_change_account).setOnClickListener(this);
		rootview.findViewById(R.id.menu_update_personinfo).setOnClickListener(this);
		rootview.findViewById(R.id.menu_erweima).setOnClickListener(this);
		rootview.findViewById(R.id.menu_feed_back).setOnClickListener(this);
		rootview.findViewById(R.id.menu_about_app).setOnClickListener(this);
		rootview.findViewById(R.id.menu_my_order).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_welcome).setOnClickListener(this);
		UserModel user = MyApplication.getInstance().getCurrentUser();
		// My order is shown only to students and parents and hidden for every other role.
		if(user.isStudent() || user.isParent()){//家长，学生，可以有我的订单
			rootview.findViewById(R.id.menu_my_order).setVisibility(View.VISIBLE);
		}else{
			rootview.findViewById(R.id.menu_my_order).setVisibility(View.GONE);
		}
	}
}
