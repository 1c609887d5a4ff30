/*
 * Lets the user find other users and reach related screens. The search button looks up a typed
 * account and opens its personal detail page. One link opens BindingParents. The phone-contacts
 * link checks that a SIM is ready and that contacts may be read, and then asks the server whether
 * the account already has a bound phone number. The answer decides whether PhoneContacts or
 * BindingTelNum opens.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriends extends BaseUMActivity {
	private MyTitler myTitler;
	private EditText friendIdEdit;
	private Button search;
	private TextView bindingParents,addPhoneContacts;
	/**
	 * Filled from the first search hit and passed to the personal detail page.
	 */
	private String name, objectId, avatarImgUrl;
	
	/**
	 * Reapplies the title background from the application when the user returns to this screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());
	}

	/**
	 * The layout must be set before init, because init looks up its views.
	 */
	protected void onCreate() {

		setContentView(R.layout.addfriends);
		init();
		binding();
	}

	private void init() {
		myTitler = (MyTitler) findViewById(R.id.mytitler_addfriends);
		friendIdEdit = (EditText) findViewById(R.id.edit_friend_id_addfriends);
		search = (Button) findViewById(R.id.btn_search_addfriends);
		bindingParents=(TextView)findViewById(R.id.tv_bindingparents);
		addPhoneContacts=(TextView)findViewById(R.id.tv_addphonecontacts);
	}

	private void binding() {
		myTitler.setTextViewText(getResources().getString(R.string.addfriends));
		myTitler.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = "" + friendIdEdit.getText();
				if (TextUtils.isEmptyString(id)) {
					Toast.showShortToast(AddFriends.this, "请输入账号");
				} else {
					getPersonalData(id);
				}
			}
		});
		
		bindingParents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddFriends.this, BindingParents.class));
			}
		});
		
		addPhoneContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserAccountIsBind();
			}
		});
	}
	
	/**
	 * A null response becomes the string "null", which is not empty, so it reaches the parser.
	 * Parsing fails there and the same no-match toast is shown.
	 */
	protected void getPersonalData(String id) {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest request = new HttpRequest(this);
		String url = String.format(UrlConst.GET_PERSONAL_DATA_FROM_USER_ACCOUNT, MyApplication.getInstance()
				.getCurrentUser().getToken(), id);
		request.get(url, null, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				RoundDialog.cancelRoundDialog();
				if (TextUtils.isEmptyString("" + object)) {
					Toast.showShortToast(AddFriends.this, "查无此人");
				} else {
					try {
						JSONObject result = new JSONObject("" + object);
						// A "result" key marks a failure with its text in "msg". Otherwise "msg"
						// is an array and only its first entry is used. An empty array throws and
						// is reported as no match.
						if (result.has("result")) {
							Toast.showShortToast(AddFriends.this, result.getString("msg"));
						} else {
							JSONArray array = result.getJSONArray("msg");
							JSONObject obj = array.getJSONObject(0);
							objectId = "" + obj.getLong("UserId");
							name = obj.getString("TrueName");
							// The avatar address is built from the user id, for example id 12345
							// gives Prefix_Head followed by "12345.jpg".
							avatarImgUrl = UrlConst.Prefix_Head + objectId + ".jpg";
							ViewTool.jump2PersonalDetailData(AddFriends.this, name, objectId, avatarImgUrl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(AddFriends.this, "查无此人");
					}
				}
			}
		});
	}
	
	public void toast(String s) {
		android.widget.Toast.makeText(this, s, android.widget.Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Both device checks run and are logged before either is acted on. The SIM message wins when
	 * both fail, and the request is sent only when both pass.
	 */
	private void getUserAccountIsBind() {
		boolean simReady = simReady();
		boolean contactsReadPermitted = contactsReadPermitted();

		log("sim ready: " + simReady);
		log("contact read permitted: " + contactsReadPermitted);

		if (!simReady) {
			toast("请插入电话卡");
		} else if (!contactsReadPermitted) {
			toast("请允许读取通讯录");
		} else {
			RoundDialog.showRoundProcessDialog(this);
			String url = String.format(UrlConst.GET_USER_ACCOUNT_IS_BIND, MyApplication.getInstance().getCurrentUser().getToken());
			HttpRequest httpRequest = new HttpRequest(this);
			httpRequest.setShowMessage(false);
			httpRequest.get(url, null, new RequestResultCallBack() {
				@Override
				public void onResult(int code, Object object) {
					RoundDialog.cancelRoundDialog();
					if (object == null) {
						Toast.showShortToast(AddFriends.this, "网络错误，请稍后再试。");
					} else {
						try {
							Intent intent;
							JSONObject obj = new JSONObject((String) object);
							// A result of 1 opens the contacts list; any other number opens the
							// phone-binding screen. A malformed response is only logged and opens
							// nothing.
							if (obj.getInt("result") == 1) {
								intent = new Intent(AddFriends.this, PhoneContacts.class);
							} else {
								intent = new Intent(AddFriends.this, BindingTelNum.class);
							}
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Reports whether this app itself, or the process calling it, holds READ_CONTACTS.
	 */
	private boolean contactsReadPermitted() {
		String permission = "android.permission.READ_CONTACTS";
		int res = checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	private void log(String s) {
		Log.d("rrt", s);
	}

	/**
	 * The switch only logs the known states and logs nothing for others. The return value reads
	 * the state again and is true only for SIM_STATE_READY.
	 */
	private boolean simReady() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();

		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			log("sim unknown");
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			log("sim absent");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			log("pin required");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			log("puk required");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			log("sim network locked");
			break;
		case TelephonyManager.SIM_STATE_READY:
			log("sim ready");
			break;
		}

		Log.d("rrt", "" + telephonyManager.getSimState());
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
