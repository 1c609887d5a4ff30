/*
 * Logs a user in by posting either an account alone or an account with a password. Creating the
 * object starts the request, and both forms share loginCallBack. On success it builds the current
 * user, starts push registration and a profile refresh, and notifies the caller. initUserinfo
 * later writes more profile fields into the same currentUser and stores it again. Push retries
 * post the thread field to the handler as a Runnable, so they run on the handler's looper and not
 * as a started thread.
 */
package cn.norrozo.rrt.data.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.OrdinaryAndPhoneLogin;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.ViewTool;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集团身份登录
 */
public class LoginTask {
	private Context context;
	private RequestResultCallBack callBack;
	private UserModel currentUser = null;
	private String userName;
	private String password;
	/**
	 * Counts push registrations that failed with a JSON error. It is never reset, so the retry
	 * limit covers the object's whole life.
	 */
	private int pushFailures = 0;
	private String errorMsg;
	private Handler handler = null;
	/**
	 * Only ever posted to the handler, never started, so run() re-runs initPush with whatever
	 * currentUser holds at that moment.
	 */
	private Thread thread = new Thread() {
		@Override
		public void run() {
			initPush(currentUser);
		}
	};
	private HttpRequest httpRequest;
	/**
	 * Shared setup. The Handler binds to the calling thread's looper, so the object must be built
	 * on a thread that has one.
	 */
	private LoginTask(Context context, RequestResultCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		httpRequest = new HttpRequest(context);
		httpRequest.setShowMessage(false);
		handler = new Handler();
	}

	/**
	 * 新版登陆逻辑
	 * @param context
	 * @param userName
	 * @param callBack
	 */
	public LoginTask(Context context, String userName, RequestResultCallBack callBack) {
		this(context, callBack);
		this.userName = userName;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userAccount", userName);

		// Only userAccount is sent, so password stays null and is stored that way on the user.
		httpRequest.post(UrlConst.POST_LOGIN_INFO_FOR_QIDI, params, loginCallBack);
		handler = new Handler();
	}

	/**
	 * 旧版登陆逻辑
	 * 集团验证用户登陆信息
	 * 
	 * @param context
	 *            activity
	 * @param userName
	 *            用户账号
	 * @param password
	 *            密码
	 * @param callBack
	 *            回调函数
	 */
	public LoginTask(Context context, String userName, String password, RequestResultCallBack callBack) {
		this(context, callBack);
		this.userName = userName;
		this.password = password;
		String url = UrlConst.LOGINURL;
		RequestParams params = new RequestParams();

		// The password form posts the credentials as uid and pwd.
		params.addBodyParameter("uid", userName);
		params.addBodyParameter("pwd", password);
		httpRequest.post(url, params, loginCallBack);
	}

	RequestResultCallBack loginCallBack = new RequestResultCallBack() {
		@Override
		public void onResult(int code, Object object) {
			// The session time is reset to 0 before the reply is examined, whatever the outcome.
			SharedPreferences.writeSessionTime(MyApplication.getInstance().getApplicationContext(), 0L);
			if (object != null) {
				int status = -1;
				String msg = "";
				try {
					currentUser = new UserModel();
					JSONObject jsonObject = new JSONObject((String)object);
					// The status may come under result or under status. msg holds either the user
					// JSON or an error text. If parsing fails, status stays -1 and msg becomes a
					// fixed failure text.
					if(jsonObject.has("result")){
						status = jsonObject.getInt("result");
					}else{
						status = jsonObject.getInt("status");
					}
					msg = jsonObject.getString("msg");
				} catch (Exception e) {
					msg = "登陆失败!";
					e.printStackTrace();
				}

				// On status 0 the callback receives a UserModel instead of a String, so callers
				// must check the object's type.
				if (status == 0) {
					currentUser = JasonParsons.getCurrentUser(context, msg);
					currentUser.setPassword(password);
					currentUser.setAccount(userName);
					
					currentUser.setLoginType(0);
					currentUser.setLogin(true);
					currentUser.setLoginTime(System.currentTimeMillis());
					// Push registration and the profile refresh finish later; the callback below
					// can fire before either completes.
					initPush(currentUser);
					initUserinfo(currentUser.getToken(), currentUser.getUserface());
					MyApplication.getInstance().setCurrentUser(currentUser);
					BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);
					 //大数据统计 app 点击
					new CountAppClickTask().execute(context,"39");
					
					SharedPreferences.addUnReadAdv(context);

					if (callBack != null) {
						callBack.onResult(code, currentUser);
					}
					return;
				} else if (status == -2) {
					if(callBack==null){
						context.startActivity(new Intent(context, OrdinaryAndPhoneLogin.class));
					}
				}
				errorMsg = msg;
			} else {
				// A null reply means the request itself failed.
				errorMsg = "网络请求失败,请检测网络后重新登录";
			}

			if (callBack != null) {
				callBack.onResult(code, errorMsg);
			}
		}
	};

	/**
	 * 集团登陆验证成功后再次验证用户资料跟错号信息
	 * 
	 * @param token
	 *            用户标识
	 * @param userFace
	 *            用户头像
	 */
	private void initUserinfo(String token, final String userFace) {
		HttpRequest request = new HttpRequest(context);
		request.setShowMessage(false);
		// Fetches the profile by token with "0" as the second argument. Only st 0 with a non-null
		// msg updates the user.
		request.get(String.format(UrlConst.GetUserByToKen, token, "0"), UserMessageModel.UserMessageResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (object != null) {
					UserMessageModel.UserMessageResult userMessageResult = (UserMessageModel.UserMessageResult) object;
					if (userMessageResult.st == 0 && userMessageResult.msg != null) {
						String userHead = userMessageResult.msg.PictureUrl;
						Log.e("userHead", String.valueOf(userHead));

						// These setters change the same currentUser object, which is then set as
						// current again and added through ViewTool.
						currentUser.setUserface(userHead);
						currentUser.setIntegral((int) userMessageResult.msg.ExperiencePoints);
						currentUser.setBlogCount(userMessageResult.msg.BlogCount);
						currentUser.setWeiboCount(userMessageResult.msg.WeiboCount);
						currentUser.setContactCount(userMessageResult.msg.ContactCount);
						MyApplication.getInstance().setCurrentUser(currentUser);
						ViewTool.addUser(currentUser);

						userMessageResult.msg.PictureUrl = userHead;
						// The whole result is cached as JSON under userInfo.
						SharedPreferences.addChaceMainInfo(context, "userInfo", JasonParsons.parseToString(userMessageResult));
					}
				}
			}
		});
	}

	/**
	 * 注册推送用户，失败时重试
	 * @param user
	 */
	private void initPush(final UserModel user) {
		String[] ids = SharedPreferences.getPushChannelId(context);
		// Registration needs at least two stored push ids, the token at index 0 and the channel id
		// at index 1. Otherwise nothing is sent and no retry is scheduled.
		if (ids != null && ids.length >= 2) {
			if (user != null) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("Token", ids[0]);
				params.addBodyParameter("UserId",""+ user.getId());
				params.addBodyParameter("DeviceType", "1");
				params.addBodyParameter("ChannelId", ids[1]);
				HttpRequest request = new HttpRequest(MyApplication.context);
				// The application context is used here instead of the login context.
				request.post(UrlConst.REGISTER_PUSH_USER, params, new RequestResultCallBack() {

					@Override
					public void onResult(int code, Object object) {

						JSONObject st;
						try {
							if (object != null) {
								st = new JSONObject(""+ object);
								boolean res = st.getBoolean("result");
								if (res) {
									Log.i("GetMessageTipReceiver", "初始化成功");
								}
							}
						} catch (JSONException e) {
							// Only a JSONException retries. A false result or a null reply does
							// not. Failures at pushFailures = 0..4 retry after 1 s, so there are at most 6
							// attempts before giving up.
							if (pushFailures > 4) {
								Log.i("GetMessageTipReceiver", "初始化失败");
								// On giving up, any pending retry is removed and the field is
								// cleared.
								handler.removeCallbacks(thread);
								thread = null;
							} else {
								Log.i("GetMessageTipReceiver", "初始化失败，重新注册");
								handler.postDelayed(thread, 1000);
							}

							pushFailures++;

							e.printStackTrace();
						}
					}
				});
			}
		}
	}
}
