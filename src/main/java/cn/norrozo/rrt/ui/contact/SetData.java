/*
 * Manages the settings for one contact: two on/off switches and a delete-friend button. onCreate
 * runs init first, which reads the contact's name and id from the intent and the current user's id
 * and token; only then does it fetch the two flags from the server and draw the switches without
 * animation. A tap on a switch posts the flipped value, built from isBan or isPb. When the reply
 * has result 1, slidingEvents animates the switch and flips the stored flag, so the next tap sends
 * the opposite value. Deleting asks for confirmation, then posts the removal, drops the contact
 * from the app-wide list, sets result code 10 and closes.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CommonUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetData extends BaseUMActivity {
	private Button btnDeleteFriend;
	private Drawable checkOnDrawable, checkOffDrawable;
	private String objectName, objectUserId, myUserId, myToken;
	private ImageView bg, bg2, bgPb, bgPb2, circle, circle2,
			circlePb, circle2Pb;
	private Animation alphaAnimation, leftToRightAnimation,
			rightToLeftAnimation;
	private RelativeLayout check, checkPb;
	/**
	 * Current state of each switch as last loaded or confirmed by the server; getParams reads them
	 * to pick the value to send.
	 */
	private boolean isPb = false, isBan = false;
	/**
	 * Type codes that the click listeners pass to getParams, setPbActivitiesOrBan and
	 * slidingEvents.
	 */
	private final int BAN = 0, PB = 1;
	private MyTitler myTitler;

	@Override
	protected void onRestart() {
		super.onRestart();
		myTitler.setImageResource(((MyApplication) getApplication())
				.getTitleBackground());
	}
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_setdata);
		init();
		getIsPbAndBan(myUserId, objectUserId);
	}

	// 获得是否屏蔽互动和拒绝他人访问
	private void getIsPbAndBan(String userId, String objectId) {
		HttpRequest httpRequest = new HttpRequest(SetData.this);
		String url = String.format(UrlConst.GET_PB_BAN, userId, objectId);
		httpRequest.get(url, null, new RequestResultCallBack() {
			@Override
			public void onResult(int f, Object result) {
				RoundDialog.cancelRoundDialog();
				if (TextUtils.isEmptyString(result + "")) {
					Toast.showShortToast(SetData.this, R.string.checknetwrok);
				} else {
					try {
						JSONObject jb = new JSONObject(result + "");
						// Only when st is 0 is the first element of the "msg" array read; IsPbDyn
						// feeds the PB switch and IsDisVisit the BAN switch. An empty array or a
						// missing key throws JSONException, which is only logged, and the switches
						// keep their layout defaults.
						if (jb.has("st") && jb.getInt("st") == 0) {
							JSONArray ja = jb.getJSONArray("msg");
							JSONObject data = ja.getJSONObject(0);
							isPb = data.getBoolean("IsPbDyn");
							isBan = data.getBoolean("IsDisVisit");
							isPbState(isPb);
							isBanState(isBan);
						} else {
							Toast.showShortToast(SetData.this,
									jb.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	private void init() {
		objectName = getIntent().getStringExtra("object_name");
		objectUserId = getIntent().getStringExtra("object_id");
		btnDeleteFriend = (Button) findViewById(R.id.btn_delete_friend);
		checkOffDrawable = getResources().getDrawable(R.drawable.check_off);
		checkOnDrawable = getResources().getDrawable(R.drawable.check_on);
		myUserId = ((MyApplication) getApplication()).getCurrentUser().getId()
				+ "";
		myToken = ((MyApplication) getApplication()).getCurrentUser().getToken();
		myTitler = (MyTitler) findViewById(R.id.mytitler_setdata);
		myTitler.setTextViewText(getResources().getString(R.string.setdata));
		myTitler.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bg = (ImageView) findViewById(R.id.img_check_bg);
		bg2 = (ImageView) findViewById(R.id.img_check_bg2);
		bgPb = (ImageView) findViewById(R.id.img_check_bg_other);
		bgPb2 = (ImageView) findViewById(R.id.img_check_bg_other2);
		circle = (ImageView) findViewById(R.id.img_check_circle);
		circle2 = (ImageView) findViewById(R.id.img_check_circle2);
		circlePb = (ImageView) findViewById(R.id.img_check_circle_other);
		circle2Pb = (ImageView) findViewById(R.id.img_check_circle2_other);
		check = (RelativeLayout) findViewById(R.id.rl_check);
		checkPb = (RelativeLayout) findViewById(R.id.rl_check_other);
		check.setOnClickListener(checkClickListener);
		checkPb.setOnClickListener(checkOtherClickListener);
		btnDeleteFriend.setOnClickListener(deleteFriendListener);
		alphaAnimation = AnimationUtils.loadAnimation(SetData.this,
				R.anim.choose_alpha);
		leftToRightAnimation = AnimationUtils.loadAnimation(SetData.this,
				R.anim.left_to_right);
		rightToLeftAnimation = AnimationUtils.loadAnimation(SetData.this,
				R.anim.right_to_left);
	}

	View.OnClickListener deleteFriendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtil.showTwoButtonAlert(SetData.this, "注意！", "确定要删除好友？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request is sent only from the dialog's positive button.
							deleteFriend(getParams_2());
						}

					}, "确定", "取消");

		}
	};
	View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setPbActivitiesOrBan(getParams(BAN), BAN);
		}
	};
	View.OnClickListener checkOtherClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setPbActivitiesOrBan(getParams(PB), PB);
		}
	};

	private RequestParams getParams_2() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("UserId", myUserId);
		rp.addBodyParameter("FollowUserId", objectUserId);
		return rp;
	}

	private void deleteFriend(RequestParams rp) {
		RoundDialog.showRoundProcessDialog(SetData.this);
		HttpRequest httpRequest = new HttpRequest(SetData.this);
		httpRequest.post(UrlConst.POSTDELETEFOLLOW, rp,
				new RequestResultCallBack() {

					@Override
					public void onResult(int f, Object result) {
						RoundDialog.cancelRoundDialog();
						if (!TextUtils.isEmptyString(result + "")) {
							try {
								JSONObject jb = new JSONObject(result + "");
								// The success toast appears and the contact is removed locally
								// only when st is 0.
								if (jb.has("st")
										&& jb.getInt("st") == 0) {
									Toast.showShortToast(SetData.this, "删除成功");
									deleteFrom();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * isOn is the state before the change. Example: with isBan true, a tap sends IsForbid "0"; on
	 * success this runs with isOn true, sets isBan false and slides circle2 right to left. After
	 * 250 ms it shows circle, hides circle2 and bg, and makes the row clickable again. Blocking
	 * clicks for those 250 ms keeps a second tap from sending a request while the animation is
	 * still running.
	 */
	private void slidingEvents(final int type, boolean isOn,
			final ImageView iv_bg, final ImageView iv_bg2,
			final ImageView iv_circle, final ImageView iv_ciecle2,
			final RelativeLayout rl) {
		if (isOn) {
			iv_bg.setVisibility(View.VISIBLE);
			iv_bg2.setBackgroundDrawable(checkOffDrawable);
			iv_bg.setBackgroundDrawable(checkOnDrawable);
			iv_bg.startAnimation(alphaAnimation);
			iv_ciecle2.startAnimation(rightToLeftAnimation);
			if (type == BAN) {
				isBan = false;
			} else if (type == PB) {
				isPb = false;
			}
			rl.setClickable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					iv_circle.setVisibility(View.VISIBLE);
					iv_ciecle2.setVisibility(View.GONE);
					rl.setClickable(true);
					iv_bg.setVisibility(View.GONE);
				}
			}, 250);
		} else {
			iv_bg.setVisibility(View.VISIBLE);
			iv_bg.setBackgroundDrawable(checkOffDrawable);
			iv_bg2.setBackgroundDrawable(checkOnDrawable);
			iv_bg.startAnimation(alphaAnimation);
			iv_circle.startAnimation(leftToRightAnimation);
			if (type == BAN) {
				isBan = true;
			} else if (type == PB) {
				isPb = true;
			}
			rl.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					iv_ciecle2.setVisibility(View.VISIBLE);
					iv_circle.setVisibility(View.GONE);
					rl.setClickable(true);
					iv_bg.setVisibility(View.GONE);
				}
			}, 250);
		}
	}

	protected void setPbActivitiesOrBan(RequestParams rp, final int type) {
		String urlPath = "";
		if (type == PB)
			urlPath = UrlConst.PB_SOMEBODY_DT;
		else if (type == BAN)
			urlPath = UrlConst.BAN_SOMEBODY_;

		HttpRequest httpRequest = new HttpRequest(SetData.this);
		httpRequest.post(urlPath, rp, new RequestResultCallBack() {
			@Override
			public void onResult(int f, Object result) {
				RoundDialog.cancelRoundDialog();
				if (!TextUtils.isEmptyString(result + "")) {
					try {
						JSONObject jo = new JSONObject(result + "");
						// Success here is "result" equal to 1, not "st" as in the other replies.
						// The message is toasted whether or not the switch moved; a missing "msg"
						// throws after any animation has already started.
						if (jo.has("result")
								&& jo.getInt("result") == 1) {
							if (type == BAN) {
								slidingEvents(BAN, isBan, bg, bg2, circle,
										circle2, check);
							} else {
								slidingEvents(PB, isPb, bgPb, bgPb2, circlePb,
										circle2Pb, checkPb);
							}
						}
						Toast.showShortToast(SetData.this, jo.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Every request carries Token, VUserId and OUserId. BAN adds IsForbid; PB adds OUserName and
	 * IsPb, each the state the toggle moves to ("1" on, "0" off). Any other type adds nothing more.
	 */
	protected RequestParams getParams(int type) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("Token", myToken);
		rp.addBodyParameter("VUserId", myUserId);
		rp.addBodyParameter("OUserId", objectUserId);

		if (type == BAN)
			rp.addBodyParameter("IsForbid", isBan ? "0" : "1");
		else if (type == PB) {
			rp.addBodyParameter("OUserName", objectName);
			rp.addBodyParameter("IsPb", isPb ? "0" : "1");
		}
		return rp;
	}

	/**
	 * Works on a copy of the app-wide contact list. Only the first contact whose userId matches is
	 * removed, and returning right after the removal keeps the loop from going on over the changed
	 * list. The copy is stored back, result code 10 is set and the screen closes. With an empty
	 * list, or no match, nothing changes and the screen stays open.
	 */
	private void deleteFrom() {
		List<ContactModel> list = new ArrayList<ContactModel>();
		list.addAll(MyApplication.getInstance().getContacts());// 添加到联系人数组去
		if (list == null || list.size() == 0)
			return;
		int i = 0;
		for (ContactModel contacts : list) {
			if (objectUserId.equals(contacts.userId)) {
				list.remove(contacts);
				MyApplication.getInstance().setContacts(list);
				setResult(10);
				finish();
				return;
			}
			i++;
		}
	}

	/**
	 * Draws the PB switch in its settled state without animation: circle2Pb shows for on and
	 * circlePb for off, and bgPb is hidden in both cases.
	 */
	private void isPbState(boolean isPb) {
		if (isPb) {
			bgPb2.setBackgroundDrawable(checkOnDrawable);
			bgPb.setBackgroundDrawable(checkOffDrawable);
			bgPb.setVisibility(View.GONE);
			circlePb.setVisibility(View.GONE);
			circle2Pb.setVisibility(View.VISIBLE);
		} else {
			bgPb2.setBackgroundDrawable(checkOffDrawable);
			bgPb.setBackgroundDrawable(checkOffDrawable);
			circlePb.setVisibility(View.VISIBLE);
			circle2Pb.setVisibility(View.GONE);
			bgPb.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as isPbState for the BAN switch, except that bg gets checkOnDrawable in the off case;
	 * bg is hidden in both cases.
	 */
	private void isBanState(boolean isBan) {
		if (isBan) {
			bg2.setBackgroundDrawable(checkOnDrawable);
			bg.setBackgroundDrawable(checkOffDrawable);
			bg.setVisibility(View.GONE);
			circle.setVisibility(View.GONE);
			circle2.setVisibility(View.VISIBLE);
		} else {
			bg2.setBackgroundDrawable(checkOffDrawable);
			bg.setBackgroundDrawable(checkOnDrawable);
			circle.setVisibility(View.VISIBLE);
			circle2.setVisibility(View.GONE);
			bg.setVisibility(View.GONE);
		}
	}

}
