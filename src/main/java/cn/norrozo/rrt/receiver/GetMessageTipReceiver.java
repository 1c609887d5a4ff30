/*
 * Handles events from the Baidu push service. On a successful bind it stores the channel and user
 * ids and registers them with the app server, retrying a few times. When a notification arrives,
 * it bumps the app badge if the app is in the background and fetches the message by its Guid so it
 * can be cached. When a notification is clicked, it fetches that message again, caches it with
 * status 3, and then either launches WelcomeActivity (app in background) or broadcasts the message
 * to the running UI. A click payload with JumpType 0 can instead open a URL through LoginWebTask.
 */
package cn.norrozo.rrt.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.utils.BadgeUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageTipReceiver extends PushMessageReceiver {

	/**
	 * Ids from the last successful bind; registerPushUser sends them as ChannelId and Token, so
	 * they must be set before it runs.
	 */
	private String pushChannelId;
	private String pushUserId;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A nonzero errorCode means the bind failed, so nothing is stored or registered.
		if (errorCode != 0) {
			return;
		}
		pushChannelId = channelId;
		pushUserId = userId;
		SharedPreferences.writePushChannelId(context, pushChannelId, pushUserId);
		// Registration starts with retry count 0; each retry passes the count on, incremented.
		registerPushUser(0);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// Only the custom content carries the JSON that identifies the message, so a click with
		// empty content does nothing.
		if (!TextUtils.isEmptyString(customContentString)) {
			updateContent(context, customContentString);
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * A MessageType key takes precedence over JumpType, and a payload with neither key is ignored.
	 * Malformed JSON or a missing Guid, JumpType, CanOpenUrl or Url key raises a JSONException,
	 * which is only printed.
	 */
	private void updateContent(Context context, String customContentString) {
		JSONObject obj;
		String type;
		try {
			obj = new JSONObject(customContentString);
			if (obj.has("MessageType")) {//新通知
				type = obj.getString("MessageType");
				String id = obj.getString("Guid");
				getMessageByGuid(id, type, context);
			} else if (obj.has("JumpType")) {
				 type = obj.getString("JumpType");
				 // Only JumpType 0 opens a URL, and only when CanOpenUrl reads "true" (ignoring
				 // case, as Boolean.parseBoolean does); any other text counts as false.
				 if(Integer.parseInt(type) == 0){
					 if(Boolean.parseBoolean(obj.getString("CanOpenUrl"))){
						 String url = obj.getString("Url");
						 if(!TextUtils.isEmptyString(url)){
							 UserModel userModel = MyApplication.getInstance().getCurrentUser();
							 new LoginWebTask(UrlConst.LOGINURL, url, LoginWebTask.OTHER , context).execute(userModel.getAccount(),userModel.getPassword());
						 }
					 }
				 }
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the message with a GET to GETMESSAGEFROMIM followed by the guid. Only the first
	 * message of the parsed result is used, and only if it is addressed to the current user's id.
	 */
	private void getMessageByGuid(String guid, final String type, final Context context) {
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.get(UrlConst.GETMESSAGEFROMIM + guid, null, new RequestResultCallBack() {

			@Override
			public void onResult(int id, Object object) {
				if (object != null) {
					try {
						ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = JasonParsons.parseToObject(object + "", ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class);
						if (result != null && result.count > 0) {
							ReceiveNoticeRecordModel message = result.messages.get(0);
							if (message.RecieveUser.UserId == MyApplication.getInstance().getCurrentUser().getId()) {
								// Status 3 is set on the model and also passed to the cache
								// insert. The raw response text is then stored under the message's
								// Type for the activity that opens next.
								message.StatusId = 3;
								RecentContactsHelper.getInstance().insertMessageChace(message, 3);
								SharedPreferences.addStartToActivity(context, message.Type, object + "");
								if (message.RecieveUser.UserId == MyApplication.getInstance().getCurrentUser().getId()) {
									// In the background, WelcomeActivity is started with the raw
									// response and the push type as an int. In the foreground, the
									// first message is broadcast with the notification-click
									// action.
									if (Tools.isBackground(context)) {
										Log.e("", "后台");
										startToWelcome(context, object + "", Integer.parseInt(type));
									} else {
										sendToMain(context, result, "com.baidu.android.pushservice.action.notification.CLICK");
									}
								} else {
									loginToRecieveUser();
								}
							}
						} else {
							Log.e("getMessage:", "null");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

	}
	
	protected void loginToRecieveUser(){
		
	}
	
	/**
	 * Runs only when a current user exists. A retry happens only when the response is not JSON
	 * with a boolean "result" key, and counts 0 to 4 post, so there are at most five attempts. A
	 * null response or "result" false ends without a retry.
	 */
	private void registerPushUser(final int retryTimes){
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if(model != null){
			if(retryTimes > 4){
				Log.i("GetMessageTipReceiver", "初始化失败");
			}else{
				RequestParams params = new RequestParams();
				params.addBodyParameter("Token",  pushUserId);
				params.addBodyParameter("UserId",  model.getId()+"");
				params.addBodyParameter("DeviceType",  "1");
				params.addBodyParameter("ChannelId",  pushChannelId);
				
				HttpRequest httpRequest = new HttpRequest(MyApplication.context);
				httpRequest.post(UrlConst.REGISTER_PUSH_USER, params, new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						try {
							if(object!=null && new JSONObject(object+ "").getBoolean("result")){
								Log.i("GetMessageTipReceiver", "初始化成功");
							}
						} catch (JSONException e) {
							Log.i("GetMessageTipReceiver", "初始化失败，重新注册");
							registerPushUser(retryTimes+1);
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Broadcasts the first message as the "messageTipData" extra, together with the action type. A
	 * null or empty message list sends nothing.
	 */
	public void sendToMain(Context context, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult message, String actionType) {
		if (message.messages != null && message.messages.size() > 0) {
			Intent intent = new Intent("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
			intent.putExtra("messageTipData", message.messages.get(0));
			intent.putExtra("actionType", actionType);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver context
	 * rather than an activity.
	 */
	private void startToWelcome(Context context, String message, int type) {
		Intent startIntent = new Intent(context, WelcomeActivity.class);
		startIntent.setAction("MAIN");
		startIntent.putExtra("message", message);
		startIntent.putExtra("type", type);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);
	}
	
	/**
	 * The badge is updated first, then the message is fetched and cached without opening any
	 * screen.
	 */
	@Override
	public void onNotificationArrived(Context context,
			String title, String description, String customContentString) {
		Log.e("onNotificationArrived", title + "\n"+ description + "\n"+customContentString );
		saveBadge(context);
		updateNoticeContent(context, customContentString);
	}

	/**
	 * The badge changes only while the app is in the background, and it is capped at 99: a count
	 * of 98 becomes 99, and 99 stays 99. The stored count and the launcher badge are set to the
	 * same value.
	 */
	private void saveBadge(Context context) {// 角标处理
		if (Tools.isBackground(context)) {
			// 更新角标
			int badgeCount = ShareValueUtils.getBadgeCount(context);
			if (badgeCount < 99) {
				badgeCount = badgeCount + 1;
			}
			ShareValueUtils.setBadgeCount(context, badgeCount);
			BadgeUtil.setBadgeCount(context, badgeCount);
		}

	}

	/**
	 * Unlike click handling, only MessageType payloads are handled here; JumpType payloads are
	 * ignored on arrival.
	 */
	private void updateNoticeContent(Context context, String customContentString) {
		JSONObject obj;
		String type;
		try {
			obj = new JSONObject(customContentString);
			if (obj.has("MessageType")) {
				type = obj.getString("MessageType");
				String id = obj.getString("Guid");
				getNoticeMessageByGuid(id, type, context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same fetch and user check as getMessageByGuid, but the message is cached with its own
	 * StatusId. No status change, launch or broadcast follows.
	 */
	private void getNoticeMessageByGuid(String guid, final String type, final Context context) {
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.get(UrlConst.GETMESSAGEFROMIM + guid, null, new RequestResultCallBack() {

			@Override
			public void onResult(int id, Object object) {
				if (object != null) {
					try {
						ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = JasonParsons.parseToObject(object + "", ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class);
						if (result != null && result.count > 0) {
							ReceiveNoticeRecordModel message = result.messages.get(0);
							if (message.RecieveUser.UserId == MyApplication.getInstance().getCurrentUser().getId()) {
								RecentContactsHelper.getInstance().insertMessageChace(message, message.StatusId);
							}
						} else {
							Log.e("getMessage:", "null");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

	}

}
