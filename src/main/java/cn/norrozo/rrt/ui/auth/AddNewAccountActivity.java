/*
 * Lets a user sign in to an additional account from a name and password form. doLogin rejects
 * empty fields, and login posts the credentials to the login URL behind a loading dialog. On
 * status 0 it builds a UserModel from the "msg" payload, marks it logged in and clears a stored
 * preference. initUserinfo then fetches the profile with the returned token, copies avatar, points
 * and counts when the reply's st is 0, adds the user through ViewTool.addUser and finishes. The
 * IObserver update methods handle a separate path that maps result tags to toasts or adds a
 * UserModel directly.
 */
package cn.norrozo.rrt.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserMessageModel.UserMessageResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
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

/**
 * 添加新账号页面
 *
 */
public class AddNewAccountActivity extends BaseActivity implements
              OnClickListener,IObserver {

	private EditText inputPwd, inputName;
	private MyTitle myTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_new_account);
		myTitle = (MyTitle) findViewById(R.id.title_login);
		myTitle.setOnBackListener(this);
		myTitle.setTextViewText("添加新账号");
		inputName = (EditText)findViewById(R.id.input_username);

		inputPwd = (EditText)findViewById(R.id.input_pwd);
		((TextView)findViewById(R.id.click_to_login)).setText("添加");
		findViewById(R.id.click_to_login).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.click_to_login:

			doLogin();

			break;
		}
	}

	/**
	 *
	 * 提交登陆
	 */
	private void doLogin() {

		// Concatenating with an empty string converts the Editable text to a String.
		String userName = inputName.getText() + "";
		String passWord = inputPwd.getText() + "";
		// Only exactly empty fields show the notice; whitespace-only input is passed on to login.
		if (("").equals(userName) || "".equals(passWord)) {
			Toast.showShortToast(this, R.string.notice_username_null);
			return;
		} else {
			login(userName, passWord);
		}
	}

	/**
	 *
	 * 登陆
	 *
	 * @param userName
	 * @param passWord
	 */
	private void login(final String userName, final String passWord) {
		// The dialog is dismissed first in the callback, whatever the outcome.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userName);
		params.addBodyParameter("pwd", passWord);
		HttpRequest request = new HttpRequest(this);
		request.post(UrlConst.LOGINURL, params, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				dialog.dismissDialog();
				// A null response returns silently, with the dialog already closed and no toast.
				if (object != null) {
					try {
						// Prefixing "" turns whatever object the callback delivers into its string
						// form before parsing.
						JSONObject jsonObject = new JSONObject("" + object);
						int status = 0;
						// The server reports the code under "result" or under "status", and 0
						// means success. If neither key is present, getInt throws and the
						// user is told the server is unavailable.
						if (jsonObject.has("result")) {
							status = jsonObject.getInt("result");
						} else {
							status = jsonObject.getInt("status");
						}
						if (status == 0) {
							String msg = jsonObject.getString("msg");
							UserModel newUser = JasonParsons.getCurrentUser(msg);
							// The typed password and account are stored on the model along with
							// loginType 0 and the logged-in flag, before the profile fetch.
							newUser.setPassword(passWord);
							newUser.setAccount(userName);
							newUser.setLoginType(0);
							newUser.setLogin(true);
							// Removes the stored "supersholar_user" entry before the new account's
							// profile is requested.
							SharedPreferences.clearSimpleString(
									AddNewAccountActivity.this, "supersholar_user");
							initUserinfo(newUser);

						} else {
							// 用户名密码错误或无权限
							String msg = jsonObject.getString("msg");
							Toast.showShortToast(AddNewAccountActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(AddNewAccountActivity.this, getString(R.string.message_server_unavailable));
					}
				}
			}
		});
	}

	/**
	 *
	 * 获取用户信息
	 *
	 * @param model
	 */
	private void initUserinfo(final UserModel model) {
		HttpRequest request = new HttpRequest(this);
		request.setShowMessage(false);
		// The token fills the GetUserByToKen format with "0" as the second argument, and the reply
		// is parsed into UserMessageResult.
		request.get(String.format(UrlConst.GetUserByToKen, model.getToken(), "0"), UserMessageResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				if (object == null) {
					Toast.showShortToast(AddNewAccountActivity.this,"获取信息失败，请重新登录！");
				} else {
					UserMessageResult userMessageResult = (UserMessageResult) object;
					// If st is non-zero or msg is missing, no profile fields are copied, but the
					// model is still added below with its login fields.
					if (object != null && userMessageResult.st == 0 && userMessageResult.msg != null) {
						String userHead = userMessageResult.msg.PictureUrl;
						model.setUserface(userHead);
						// The cast narrows ExperiencePoints to int; the same value is recorded
						// against the user id through UserModel.writeScore and set on the model.
						int socre = (int) userMessageResult.msg.ExperiencePoints;
						UserModel.writeScore(userMessageResult.msg.UserId, socre);
						model.setIntegral(socre);
						model.setBlogCount(userMessageResult.msg.BlogCount);
						model.setWeiboCount(userMessageResult.msg.WeiboCount);
						model.setContactCount(userMessageResult.msg.ContactCount);
					}
					// Reached whenever a reply object arrives, so the account is added and the
					// screen closes even when the profile was not copied.
					ViewTool.addUser(model);
					finish();
				}
			}
		});
	}

	@Override
	public void update(Vector<?> vec, int tag) {

	}

	@Override
	public void update(Object o, int tag) {
		// Any open RoundDialog is cancelled before the tag is checked.
		RoundDialog.cancelRoundDialog();
		// Tag -100 means o is a ready message string to show.
		if (tag == -100) {//自定义
			Toast.showShortToast(getApplicationContext(),(String)o);
			return;
		}
		// Tags of 400 or more are failures: 401 and 403 show the bad-credentials message, any
		// other, e.g. 404 or 500, shows server unavailable.
		if (tag >= 400) {
			if( tag == 401 || tag == 403){
				Toast.showShortToast(getApplicationContext(), getString(R.string.message_invalid_username_password));
			}
			else {
				Toast.showShortToast(getApplicationContext(), getString(R.string.message_server_unavailable));
			}
			return;
		}
		// A null object with a lower tag is reported as a network problem.
		if (o == null) {
			Toast.showShortToast(this, getResources().getString(R.string.checknetwrok));
			return;
		}

		// Otherwise o must be a UserModel; it is added and the screen closes, as at the end of
		// initUserinfo.
		UserModel user = (UserModel) o;
		ViewTool.addUser(user);
		finish();
	}

}
