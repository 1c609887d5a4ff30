/*
 * Lets the user add another account by logging in with a username and password. It reuses the
 * login layout, relabelled as an add screen. Tapping the submit button runs doLogin, which rejects
 * empty fields. login then posts the credentials, and on a successful reply builds a user from the
 * reply's msg, stamps it with the typed credentials and passes it to initUserinfo. That method
 * fetches profile details by the user's token and copies them onto the model when the reply is
 * valid, then registers the account through ViewTool.addUser and closes the screen. The observer
 * update methods show errors by status code, or register a ready UserModel directly.
 */
package cn.norrozo.rrt.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAccount extends BaseUMActivity implements View.OnClickListener,
		IObserver {

	private EditText inputName;
	private EditText inputPwd;
	private MyTitler myTitler;

	@Override
	protected void onCreate() {
		setContentView(R.layout.login);

		myTitler = (MyTitler) findViewById(R.id.title_login);
		myTitler.setOnBackListener(this);
		myTitler.setTextViewText("添加新账号");

		inputName = (EditText) findViewById(R.id.input_username);
		inputPwd = (EditText) findViewById(R.id.input_pwd);
		((TextView) findViewById(R.id.click_to_login)).setText("添加");
		findViewById(R.id.click_to_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.click_to_login:
			doLogin();
			break;
		}
	}

	private void doLogin() {
		// Concatenating with an empty string turns the editable text into a String, so an empty
		// field yields "" and the check below catches it.
		String userName = "" + inputName.getText();
		String passWord = "" + inputPwd.getText();
		if ("".equals(userName) || "".equals(passWord)) {
			Toast.showShortToast(this, R.string.notice_username_null);
			return;
		}
		login(userName, passWord);
	}

	private void login(final String userName, final String passWord) {
		final LoadingDialog dialog = new LoadingDialog(this);
		// The dialog is dismissed first thing in the callback, so it closes whatever the reply is.
		dialog.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userName);
		params.addBodyParameter("pwd", passWord);
		HttpRequest request = new HttpRequest(this);
		request.post(UrlConst.LOGINURL, params, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				dialog.dismissDialog();
				// When the reply is null, this screen returns without showing any message of its
				// own.
				if (object == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(object + "");
					int status = 0;
					// The reply carries its status under either result or status, and 0 means
					// success. For example, {"status":0,"msg":...} takes the else branch and
					// succeeds.
					if (jsonObject.has("result")) {
						status = jsonObject.getInt("result");
					} else {
						status = jsonObject.getInt("status");
					}
					if (status == 0) {
						String msg = jsonObject.getString("msg");
						UserModel u = JasonParsons.getCurrentUser(
								AddNewAccount.this, msg);
						// The user is parsed from the reply's msg, but the account name, the
						// password and login type 0 come from this screen's inputs.
						u.setPassword(passWord);
						u.setAccount(userName);
						u.setLoginType(0);
						u.setLogin(true);
						// The value stored under this key is removed before the new account's
						// details are fetched.
						SharedPreferences.clearSimpleString(
								AddNewAccount.this, "supersholar_user");
						initUserinfo(u);
					} else {
						String msg = jsonObject.getString("msg");
						Toast.showShortToast(AddNewAccount.this, msg);
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing status or msg field, lands here and shows the
					// server-unavailable message.
					e.printStackTrace();
					Toast.showShortToast(AddNewAccount.this,
							getString(R.string.message_server_unavailable));
				}
			}
		});
	}

	private void initUserinfo(final UserModel model) {

		HttpRequest request = new HttpRequest(this);
		request.setShowMessage(false);
		// The token fills the first placeholder of the URL template and "0" fills the second.
		String url = String.format(UrlConst.GetUserByToKen, model.getToken(),
				"0");
		request.get(url, UserMessageModel.UserMessageResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				if (object == null) {
					// setShowMessage(false) was set above, so a null reply is reported by this
					// toast instead.
					Toast.showShortToast(AddNewAccount.this, "获取信息失败，请重新登录！");
				} else {
					UserMessageModel.UserMessageResult userMessageResult = (UserMessageModel.UserMessageResult) object;
					// Profile fields are copied only when st is 0 and msg is present. Otherwise
					// the account is still added, carrying the login data alone.
					if (object != null && userMessageResult.st == 0
							&& userMessageResult.msg != null) {
						String userHead = userMessageResult.msg.PictureUrl;
						model.setUserface(userHead);
						model.setIntegral((int) userMessageResult.msg.ExperiencePoints);
						model.setBlogCount(userMessageResult.msg.BlogCount);
						model.setWeiboCount(userMessageResult.msg.WeiboCount);
						model.setContactCount(userMessageResult.msg.ContactCount);
					}

					ViewTool.addUser(model);

					AddNewAccount.this.finish();
				}
			}
		});
	}

	@Override
	public void update(Vector<?> data, int actionFlag) {
	}

	@Override
	public void update(Object ob, int actionFlag) {

		RoundDialog.cancelRoundDialog();

		// -100 means ob holds a message string. Values of 400 and above are server failures, with
		// 401 and 403 read as bad credentials. Any other value is treated as success with a
		// UserModel in ob.
		if (actionFlag == -100) {
			Toast.showShortToast(getApplicationContext(), (String) ob);

		} else if (actionFlag >= 400) {

			// failure at the server
			if (actionFlag == 401
					|| actionFlag == 403) {
				Toast.showShortToast(getApplicationContext(),
						getString(R.string.message_invalid_username_password));
			} else {
				Toast.showShortToast(getApplicationContext(),
						getString(R.string.message_server_unavailable));
			}
		} else {
			// A null result in the success range is reported as a network problem.
			if (ob == null) {
				Toast.showShortToast(this, getResources().getString(
						R.string.checknetwrok));
				return;
			}
			UserModel user = (UserModel) ob;
			ViewTool.addUser(user);
			finish();
		}
	}
}
