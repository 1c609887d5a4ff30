/*
 * Uploads form fields and files by HTTP POST, one multipart request per start command, and shows a
 * progress notification for each upload. onStartCommand reads the target URL and a serialized
 * parameter list from the intent extras and passes them to upload. upload uses the current
 * position counter as that upload's notification id, and the counter then advances. The HttpUtils
 * callbacks write the shared message field, then refresh the notification through
 * createNotification. A status-0 reply also triggers a profile refresh that may broadcast a new
 * avatar URL, and the service stops itself when no tracked notifications remain.
 */
package cn.norrozo.rrt.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UploadParams;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 文件上传
 */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class UploadFileService extends Service {
	// Extra key for the ArrayList<UploadParams> of body parameters, which the intent must carry as
	// a Serializable.
	public static final String PARAMS = "params";
	// Extra key for the POST target; when it is absent the URL read below is the empty string.
	public static final String URL = "url";
	public static final String CORP_DEL = "corp_del";
	// Sent in two cases: with a "message" extra when the server answers status -98, and with a
	// "userHead" extra when the avatar changes, so receivers must check which extra is present.
	public static final String UPLOAD_SUCCESS = "intent.action.upload_success";
	// Advanced once per start command, even when nothing is uploaded; its value when an upload
	// starts becomes that upload's notification id and map key.
	int position = 0;
	// Status text the callbacks set just before each notification refresh, read there for the
	// progress text view; one field serves every running upload.
	String message;
	// Built lazily per position on the first refresh and removed when that upload ends; an empty
	// map is the signal to stop the service.
	HashMap<Integer, Notification> notifications = new HashMap<Integer, Notification>();
	private MyBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		// Bound clients reach this instance through MyBinder.getService.
		return binder;
	}

	@Override
	public void onCreate() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		super.onCreate();
	}

	Bundle bundle;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		ArrayList<UploadParams> params = null;
		String url = null;
		// A restarted service can receive a null intent, so extras are read only when one exists.
		bundle = intent != null ? intent.getExtras() : null;
		if (bundle != null) {
			url = bundle.getString(URL, "");
			try {
				@SuppressWarnings("unchecked")
				ArrayList<UploadParams> tempList  = (ArrayList<UploadParams>) bundle.getSerializable(PARAMS);
				params = tempList;
			} catch (ClassCastException e) {
				// Rethrown with a message naming the expected ArrayList<UploadParams> type, so a
				// wrong extra fails with a clear cause.
				throw new ClassCastException(
						"传入参数类型为  arraylist<UploadParams>类型");
			}
		}
		// With no parameter list nothing is sent, but position still advances below.
		if (params != null)
			upload(url, params);
		position++;
		return super.onStartCommand(intent, flags, startId);
	}

	private void upload(final String url, ArrayList<UploadParams> params) {
		final HttpUtils http = new HttpUtils();
		// Held in a final local so the callbacks keep this upload's id after later start commands
		// change position.
		final int sendPosition = position;
		RequestParams requestParams = new RequestParams();
		UploadParams uploadParams;
		int count = params.size();
		for (int i = 0; i < count; i++) {
			uploadParams = params.get(i);
			// File entries are attached as file bodies from the path in getValues; the others go
			// as plain string fields.
			if (uploadParams.isFile())
				requestParams.addBodyParameter(uploadParams.getKey(), new File(
						uploadParams.getValues()));
			else
				requestParams.addBodyParameter(uploadParams.getKey(),
				uploadParams.getValues());
		}
		// The send is asynchronous; the callbacks below report back to this service later.
		http.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showNotification(0, sendPosition, false);
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						if (isUploading) {
							// Percent of bytes sent, rounded down by integer division; for example
							// 512 of 2048 gives 25.
							int progress = (int) (current * 100 / total);
							// Below 100 the text is cleared, so createNotification hides the
							// progress text while the bar moves.
							if (progress != 100) {
								message = "";
							}
							updateNotification(progress, sendPosition, false);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResultModel resultModel = JasonParsons
									.parseToObject(
											responseInfo.result,
											ResultModel.class);
							// Status 0 counts as success and starts a profile refresh; -98 also
							// broadcasts the server's msg; anything else is a plain error.
							if (resultModel.getSt() == 0) {
								initUserInfo();
								message = getString(R.string.upload_success);
							} else if (resultModel.getSt() == -98) {
								message = getString(R.string.upload_error);
								Intent intent = new Intent();
								intent.setAction(UPLOAD_SUCCESS);
								intent.putExtra("message",
										resultModel.getMsg());
								UploadFileService.this.sendBroadcast(intent);
							} else {
								message = getString(R.string.upload_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = getString(R.string.upload_error);
						}
						// The final refresh fills the bar and shows the outcome text.
						updateNotification(100, sendPosition, false);
						notifications.remove(sendPosition);
						if (notifications.size() == 0) {
							UploadFileService.this.stopSelf();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The bar drops to 0 with the error text; if this was the last tracked
						// upload, its notification is cancelled and the service stops.
						message = getString(R.string.upload_error);
						updateNotification(0, sendPosition, true);
						notifications.remove(sendPosition);
						if (notifications.size() == 0)
							removeNotification(sendPosition);
					}

				});

	}

	// Fetches the current user by token; when the returned picture URL is non-empty and differs
	// from the stored one, it updates the in-memory user and saved accounts and broadcasts the new
	// URL.
	private void initUserInfo() {
		final UserModel userModel = MyApplication.getInstance()
				.getCurrentUser();
		cn.norrozo.rrt.HttpRequest request = new cn.norrozo.rrt.HttpRequest(UploadFileService.this);
		request.setShowMessage(false);
		request.get(String.format(UrlConst.GetUserByToKen,
						userModel.getToken(), "0"),
				UserMessageModel.UserMessageResult.class, new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						// A null result leaves the stored user unchanged.
						if (object != null) {
							UserMessageModel.UserMessageResult userMessageResult = (UserMessageModel.UserMessageResult) object;
							if (userMessageResult.st == 0) {
								String userHead = userMessageResult.msg.PictureUrl;
								if (!TextUtils.isEmptyString(userHead)
										&& !userHead.equals(userModel
										.getUserface())) {
									userModel.setUserface(userHead);
									MyApplication.getInstance()
											.setCurrentUser(userModel);
									updateUserList(userModel);
									Intent intent = new Intent();
									intent.setAction(UPLOAD_SUCCESS);
									intent.putExtra("userHead", userHead);
									UploadFileService.this.sendBroadcast(intent);
								}
								// The response is cached as "userInfo" on every status-0 reply,
								// even when the avatar did not change.
								SharedPreferences.addChaceMainInfo(
										UploadFileService.this,
										"userInfo",
										JasonParsons
												.parseToString(userMessageResult));
							}
						}
					}
				});
	}

	/**
	 * 保存头像后更新所有用户
	 */
	protected void updateUserList(UserModel userModel) {
		// Copies the new avatar onto each saved account with the same id and stores the rebuilt
		// list; nothing happens when the list is empty or userModel is null.
		List<UserModel> temp = MyApplication.getInstance().GetAllAccount();
		if (temp != null && temp.size() > 0) {
			if (userModel != null) {
				ArrayList<UserModel> list = new ArrayList<UserModel>();
				UserModel model;
				for (Iterator<UserModel> iterator = temp.iterator(); iterator
						.hasNext();) {
					model = iterator.next();
					if (userModel.getId() == model.getId()) {
						model.setUserface(userModel.getUserface());
					}
					list.add(model);
				}
				MyApplication.getInstance().setAllAccount(list);
			}
		}
	}

	/**
	 * 显示通知栏
	 */
	public void createNotification(int progress, int position, boolean isError) {
		// Reuses the notification for this position; the first call builds it with the app icon,
		// auto-cancel, and the custom layout, with the progress text hidden.
		mNotification = notifications.get(position);
		if (mNotification == null) {
			mNotification = new Notification();
			notifications.put(position, mNotification);
			PackageInfo packageInfo = Tools.getPackageInfo(this);
			// 设置任务栏中上传进程图标
			mNotification.icon = packageInfo.applicationInfo.icon;
			// 点击后自动清除
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			mNotification.contentIntent = pendingIntent;
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.upload_notification_layout);
			if (contentView != null) {
				contentView.setImageViewResource(R.id.icon_image,
						packageInfo.applicationInfo.icon);
				mNotification.contentView = contentView;
				mNotification.contentView
						.setViewVisibility(R.id.progress_text, View.GONE);
				mNotification.contentView.setTextViewText(R.id.app_name,
						getString(R.string.app_name));
			}
		}

		// The bar's maximum is fixed at 100, so progress is a percentage.
		mNotification.contentView.setProgressBar(R.id.progress_bar, 100,
				progress, false);
		// Errors always show the text; otherwise 0% hides it, and higher values show it only when
		// message is non-empty.
		if (isError) {
			mNotification.contentView
					.setViewVisibility(R.id.progress_text, View.VISIBLE);
			mNotification.contentView.setTextViewText(R.id.progress_text,
					message);
		} else {
			if (progress == 0) {
				mNotification.contentView.setViewVisibility(R.id.progress_text,
						View.GONE);
			} else {
				if (!android.text.TextUtils.isEmpty(message)) {
					mNotification.contentView.setViewVisibility(
							R.id.progress_text, View.VISIBLE);
					mNotification.contentView.setTextViewText(
							R.id.progress_text, message);
				} else {
					mNotification.contentView.setViewVisibility(
							R.id.progress_text, View.GONE);
					mNotification.contentView.setTextViewText(
							R.id.progress_text, message);
				}
			}
		}
		// Posting again under the same id replaces this upload's earlier notification.
		notificationManager.notify(position, mNotification);
	}

	private Notification mNotification;
	NotificationManager notificationManager;

	// Same as updateNotification; both delegate to createNotification.
	private void showNotification(int progress, int position, boolean isError) {
		createNotification(progress, position, isError);
	}

	private void updateNotification(int progress, int position, boolean isError) {
		createNotification(progress, position, isError);
	}

	// Cancels the notification and stops the whole service, not just one upload.
	public void removeNotification(int position) {
		notificationManager.cancel(position);
		UploadFileService.this.stopSelf();
	}

	// Returned from onBind to give bound clients direct access to the running service.
	public class MyBinder extends Binder {
		public UploadFileService getService() {
			return UploadFileService.this;
		}
	}
}
