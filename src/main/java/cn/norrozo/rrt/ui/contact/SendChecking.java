/*
 * Sends one request chosen by the "Type" intent extra: for "AddFriends" it posts a follow of the
 * user in "object_id", with the typed text as note name, and for "BindingParents" it posts a
 * binding request with the token and the typed text. The server reply is shown as a toast. The
 * add-friend path closes the screen after most parsed replies; the binding path always leaves it
 * open. The "object_id" and "Type" extras and the current user's token are read once in onCreate,
 * and both click paths use them.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChecking extends BaseUMActivity {
	private EditText et;
	private MyTitler myTitler;
	private String objectId;
	private String type;
	private String myToken;

	/**
	 * Reapplies the title background when the activity comes back, so a theme changed on another
	 * screen shows here too.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		myTitler.setImageResource(((MyApplication) getApplication())
				.getTitleBackground());
	}
	@Override
	protected void onCreate() {
		setContentView(R.layout.sendchecking);
		objectId = getIntent().getStringExtra("object_id");
		type = getIntent().getStringExtra("Type");
		// Assumes a logged-in user; the token is captured once here and reused for every binding
		// request made from this screen.
		myToken = ((MyApplication) getApplication()).getCurrentUser().getToken();
		myTitler = (MyTitler) findViewById(R.id.mytitler_sendchecking);
		myTitler.setTextViewText(getResources().getString(R.string.send_checking));
		myTitler.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et = (EditText) findViewById(R.id.et_sendchecking);
		findViewById(R.id.btn_sendchecking).setOnClickListener(sendClickListener);
	}

	/**
	 * A "Type" value that is null or matches neither string makes the button do nothing, with no
	 * request and no message.
	 */
	View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (type!=null&&type.equals("AddFriends")) {
				submitChecking();
			}else if (type!=null&&type.equals("BindingParents")) {
				// The typed text is sent as ValidTxt, while objectId fills ParUserAccount; see
				// getParams.
				String accountNumber=et.getText().toString();
				RequestParams params=getParams(myToken, objectId, accountNumber);
				bindingParents(params);
			}
		}
	};

	/**
	 * Shows a progress dialog that the callback closes before looking at the result. GroupIds is
	 * always "0". The ids are turned into strings by concatenating an empty string.
	 */
	private void submitChecking() {
		String url = UrlConst.POSTADDFOLLOW;
		RoundDialog.showRoundProcessDialog(SendChecking.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", MyApplication.getInstance()
				.getCurrentUser().getId() + "");
		params.addBodyParameter("FollowUserId", objectId);
		// Appending "" turns the Editable into a String, so an empty field sends an empty note
		// name, not null.
		params.addBodyParameter("NoteName", et.getText() + "");
		params.addBodyParameter("GroupIds", "0");
		HttpRequest httpRequest = new HttpRequest(SendChecking.this);
		httpRequest.post(url, params, new RequestResultCallBack() {

			@Override
			public void onResult(int f, Object result) {
				RoundDialog.cancelRoundDialog();
				// A null result means no usable reply: only a failure toast, and the screen stays
				// open.
				if (null == result) {
					Toast.showShortToast(SendChecking.this, "验证发送失败");
				} else {
					try {
						JSONObject res = new JSONObject(result + "");
						// The server message is shown when st is 0. A nonzero st shows the error and
						// leaves the screen open. Other responses that parse close the screen. A parse
						// failure leaves it open.
						if (res.has("st")
								&& res.getInt("st") == 0) {
							Toast.showShortToast(SendChecking.this,
									res.getString("msg"));
						} else if (res.has("st")) {
							Toast.showShortToast(SendChecking.this,
									res.optString("msg", "验证发送失败"));
							return;
						}
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}
	/**
	 * Builds the binding request body; the arguments map in order to Token, ParUserAccount and
	 * ValidTxt.
	 */
	protected RequestParams getParams(String token, String objectId,String accountNumber) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("Token", token);
		rp.addBodyParameter("ParUserAccount", objectId);
		rp.addBodyParameter("ValidTxt", accountNumber);
		return rp;

	}
	/**
	 * Unlike submitChecking, no progress dialog is shown and the screen is never closed; only the
	 * reply's "msg" is toasted. A reply without "msg" or one that is not JSON is only logged.
	 */
	protected void bindingParents(RequestParams params) {

		HttpRequest httpRequest = new HttpRequest(SendChecking.this);
		httpRequest.post(UrlConst.POSTBINDINGPARENTS, params, new RequestResultCallBack() {
			@Override
			public void onResult(int f, Object result) {
				// result + "" turns a null result into the text "null" before the emptiness check.
				if (!TextUtils.isEmptyString(result + "")) {
					try {
						JSONObject jb = new JSONObject(result + "");
						Toast.showShortToast(SendChecking.this,
								jb.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		});
	}

	/**
	 * Closes this screen whenever an activity it started returns RESULT_CANCELED, whatever the
	 * request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_CANCELED){
			finish();
		}
	}
}
