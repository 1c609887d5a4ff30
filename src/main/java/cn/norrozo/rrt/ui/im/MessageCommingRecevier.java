/*
 * Relays chat broadcasts around the app and keeps the chat server connection alive. onReceive
 * dispatches on the bundle's "type". Reconnect requests either fetch the server list or retry,
 * login and message events are re-broadcast to app-internal listeners, message events also play a
 * sound and update tips, and notify events post a status-bar notification. The server list comes
 * over HTTP, falling back to the cached copy. handleResult takes the first entry's address and
 * connectTo opens an Apache MINA socket on a background thread. The connector and isEmptyMSGServer
 * are shared across attempts, and MyApplication.start marks the last list fetch, which throttles
 * retries.
 */
package cn.norrozo.rrt.ui.im;

import aedu.im.message.net.MessageCodecFactory;
import aedu.im.packet.BasePacket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

/**
 * 监听消息广播的接收器
 */
public class MessageCommingRecevier extends BroadcastReceiver {

	/**
	 * Kept between calls so that each new connection first disposes of the previous connector in
	 * connectTo.
	 */
	private NioSocketConnector connector;
	/**
	 * Starts true, so the first StateCode 0 reply shows no toast. It becomes false after a
	 * successful list, so the toast appears only when servers go from available to empty.
	 */
	private boolean isEmptyMSGServer = true;
	/**
	 * Delay and period, in milliseconds, of the retry timer in reConnectToIm.
	 */
	private long sleep = 10000;
	private Timer timer = null;

	/**
	 * Timer ticks post what=1 with the Context, so reConnectToIm runs on this handler's thread
	 * instead of the timer thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				reConnectToIm((Context) msg.obj);
			}
		}
	};

	/**
	 * unRegisterReceiver must be called on this same instance to undo this registration.
	 */
	public void registerReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norrozo.im.UPDATE_MESSAGE_TOP");
		context.registerReceiver(this, intentFilter);
	}

	public void unRegisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The payload sits under the "data" extra, and broadcasts without a "type" key are
		// ignored.
		Bundle bundle = intent.getBundleExtra("data");
		if (bundle.containsKey("type")) {
			// The -2 default matches none of the branches below, so nothing happens.
			int type = bundle.getInt("type", -2);
			if (type == BroadcastHelper.RECONNECT) {
				// 重新登录聊天服务器
				if (bundle.containsKey("msg")
						&& "login".equals(bundle.getString("msg"))) {
					// 通知未登录
					getServiceList(context);
				} else {
					// Without msg "login" this only acts when no session exists; see
					// reConnectToIm.
					reConnectToIm(context);
				}
			} else if (type == BroadcastHelper.LOGIN) {
				sendToBase(bundle, context);
			} else if (type == BroadcastHelper.MESSAGE) {

				// The base and main listeners receive the bundle before the sound plays and the
				// tips are updated.
				sendToBase(bundle, context);
				sendToMain(bundle, context);
				new MediaPlayHelper(context).playMedia(R.raw.shake);
				sendToTips(bundle, context);
			} else if (type == BroadcastHelper.NOTIFY) {
				showMessageCommingNotifycation(context, "智慧云人人通",
						bundle.getString("msg"));
			} else if (type == BroadcastHelper.IOSESSION) {

			}
		}
	}

	/**
	 * 发送到首页消息提示
	 * 
	 * @param bundle
	 * @param context
	 */
	private void sendToTips(Bundle bundle, Context context) {
		// The "obj" extra must be a BasePacket.Packet. Types 0 and 1 send it under
		// "messageImData", and types 3 and 4 send it under "messageTipData"; other types send
		// nothing. For example, type 3 gives actionType "3".
		BasePacket.Packet sessionBean = (BasePacket.Packet) bundle.getSerializable("obj");
		int messageType = sessionBean.getMessage().getType().getNumber();

		if (messageType == 0
				|| messageType == 1) {
			Intent mainMessageIntent = new Intent(
					"com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
			mainMessageIntent.setPackage(context.getPackageName());
			mainMessageIntent.putExtra("messageImData",
					(Serializable) bundle.get("obj"));
			mainMessageIntent.putExtra("actionType", "" + messageType);
			context.sendBroadcast(mainMessageIntent);
		} else if (3 == messageType
				|| 4 == messageType) {
			// 更新消息提示
			Intent mainMessageIntent = new Intent(
					"com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
			mainMessageIntent.setPackage(context.getPackageName());
			mainMessageIntent.putExtra("messageTipData", sessionBean);
			mainMessageIntent.putExtra("actionType", "" + messageType);
			context.sendBroadcast(mainMessageIntent);
		}
	}

	/**
	 * 发送广播到消息基类
	 * 
	 * @param bundle
	 * @param context
	 */
	private void sendToBase(Bundle bundle, Context context) {
		// setPackage limits delivery to this app's receivers, and the bundle is forwarded
		// unchanged under "data".
		Intent baseIntent = new Intent();
		baseIntent.setAction("com.norrozo.im.UPDATE_MESSAGE_BASE");
		baseIntent.setPackage(context.getPackageName());
		baseIntent.putExtra("data", bundle);
		context.sendBroadcast(baseIntent);
	}

	/**
	 * 发广播给聊天界面
	 * 
	 * @param bundle
	 */
	private void sendToMain(Bundle bundle, final Context context) {
		Intent mainIntent = new Intent();
		mainIntent.setAction("com.norrozo.im.UPDATE_MESSAGE_MAIN");
		mainIntent.setPackage(context.getPackageName());
		mainIntent.putExtra("data", bundle);
		context.sendBroadcast(mainIntent);
	}

	/**
	 * Does nothing while a session exists. Within 10000 ms of the last list fetch
	 * (MyApplication.start) it schedules a timer that, every sleep ms, posts what=1 to the
	 * handler, which calls this method again. After the window it cancels the timer and fetches
	 * the list. Example: a fetch at t=0 and a call at t=3000 schedule a tick for t=13000; that
	 * tick is past the window, so getServiceList runs.
	 */
	private void reConnectToIm(final Context context) {
		IoSession session = Connection.getSession();
		if (session == null) {
			final long now = System.currentTimeMillis();

			if (now - MyApplication.start < 10000) {
				if (timer == null)
					timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						message.obj = context;
						handler.sendMessage(message);

					}
				}, sleep, sleep);
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;

				}
				if (Connection.getSession() == null)
					getServiceList(context);
			}
		}
	}

	/**
	 * 显示消息反馈
	 * */
	@SuppressWarnings("deprecation")
	private void showMessageCommingNotifycation(Context context,
			String fromobject, String cont) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fields are set directly, and the title and text go into extras. Tapping opens ChatMain,
		// and id 0 makes each notification replace the previous one.
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = cont;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = new Intent(context, ChatMain.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		// setLatestEventInfo is gone from the SDK: the same title, text and tap intent.
		notification.contentIntent = pi;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, fromobject);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, cont);
		mNotificationManager.notify(0, notification);
	}

	private void getServiceList(final Context context) {

		// Resetting the start time first means reConnectToIm calls in the next 10 s schedule
		// timers instead of fetching again.
		MyApplication.start = System.currentTimeMillis();
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.get(UrlConst.urlSite_service_list, null,
				new RequestResultCallBack() {
					@Override
					public void onResult(int actionId, Object object) {
						// A null result counts as a failed request. The cached list is used
						// instead, or, if none is cached, a RECONNECT broadcast is sent.
						if (object == null) {
							String serviceList = SharedPreferences
									.getIMServices(context);
							if (!TextUtils.isEmptyString(serviceList)) {
								handleResult(context, serviceList);
							} else {
								BroadcastHelper.sendBroadcast("",
										BroadcastHelper.RECONNECT);
							}
						} else {
							handleResult(context, "" + object);
						}
					}
				});
	}

	/**
	 * With StateCode 1, the first "list" entry supplies remoteip and remoteport, a connection
	 * starts, the JSON is cached, and it returns true. With StateCode 0, it clears the cache, may
	 * show a toast and broadcasts RECONNECT. A missing StateCode or any other value returns false
	 * and does nothing. Parse errors, including an empty list where get(0) throws, clear the cache
	 * and broadcast RECONNECT. Example: a first entry with remoteport 9000 connects to port 9000
	 * at its remoteip.
	 */
	protected boolean handleResult(Context context, String json) {
		try {
			JSONObject jsonObject = new JSONObject("" + json);
			if (jsonObject.has("StateCode")) {
				if (jsonObject.getInt("StateCode") == 1) {
					JSONObject resultInfo = (JSONObject) jsonObject
							.getJSONArray("list").get(0);
					String ip = resultInfo.getString("remoteip");
					int port = resultInfo.getInt("remoteport");
					connectTo(context, ip, port);
					isEmptyMSGServer = false;
					// The JSON is cached as soon as the connect starts, before its outcome is
					// known; connectTo clears the cache if the connect fails.
					SharedPreferences.writeIMServices(context, "" + json);
					return true;
				} else if (jsonObject.getInt("StateCode") == 0) {
					if (!isEmptyMSGServer) {
						isEmptyMSGServer = true;
						Toast.makeText(context, jsonObject.getString("Msg"),
								Toast.LENGTH_SHORT).show();
					}

					SharedPreferences.writeIMServices(context, "");
					BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
				}
			}

		} catch (Exception e) {
			Toast.makeText(context,
					"获取消息服务器解析异常:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			SharedPreferences.writeIMServices(context, "");
			BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
		}
		return false;
	}

	private void connectTo(final Context context, final String ip,
			final int port) {
		// A current user is required; without one this only logs.
		final UserModel userModel = MyApplication.getInstance()
				.getCurrentUser();
		if (userModel != null) {
			// The connect blocks for up to the timeout, so it runs on a new thread, and the
			// connector field is written from that thread.
			new Thread() {
				public void run() {
					try {
						if (connector != null) {
							connector.dispose();
							connector = null;
						}
						// The old session is released before the new connector is built.
						Connection.getInstance().reliseSession();
						connector = new NioSocketConnector();
						connector.getFilterChain().addLast("logger",
								new LoggingFilter());
						connector.getFilterChain().addLast(
								"codec",
								new ProtocolCodecFilter(
										new MessageCodecFactory()));
						String pwd = userModel.getPassword();
						// A stored password equal to this fixed value is sent as an empty string;
						// any other password is passed unchanged.
						if (!(TextUtils.isEmptyString(pwd))
								&& pwd.equals("3D2e3E2539d6474B95f9943F1d372a9F")) {
							pwd = "";
						}
						connector.setHandler(new ConnectIoHandler(userModel
								.getAccount(), pwd, userModel.getPhone()));
						connector
								.setConnectTimeoutMillis(10000L);
						ConnectFuture future = connector
								.connect(new InetSocketAddress(ip, port));
						// Waits for up to the 10000 ms timeout set above.
						future.awaitUninterruptibly();
						// On a failed connect, the connector is disposed and the cached list is
						// cleared, so a later fallback cannot reuse this server.
						if (future.isDone() && !future.isConnected()) {
							connector.dispose();
							SharedPreferences.writeIMServices(context, "");
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}.start();
		} else {
			Log.e("ConnectIoHandler", "null usermodel");
		}
	}
}
