/*
 * Manages a single chat connection through static state. connect builds a MINA NioSocketConnector
 * on an AsyncTask, adds logging and codec filters plus a fresh ClientHandler, and publishes the
 * handler on the main thread. Outgoing messages and heartbeats pass through the private
 * sendPacket, which stamps lastPacketSendTime on success, so a heartbeat goes out only after three
 * minutes without a send. reconnect is rate-limited and runs only for a valid signed-in user while
 * the home flag is set. receive takes messages from ClientHandler, broadcasts them and logs them.
 */
package aedu.im.rrt;

import android.content.Intent;
import android.os.AsyncTask;

import cn.norrozo.rrt.data.bean.MessageContent;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.UserManager;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.Tools;

import com.norrozo.app.message.packet.HeartBeatPacket;
import com.norrozo.app.message.packet.MessagePacket;
import com.norrozo.app.message.packet.Packet;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Connecter {

	/**
	 * Minimum gap between reconnect attempts, in milliseconds (5000).
	 */
	static final long Connect_Interval = 5 * 1000;
	/**
	 * 180000 ms; heartbeat sends only when this much time has passed since the last successful
	 * send.
	 */
	public static final long HEARTBEAT_INTERVAL = 3 * 60 * 1000;
	/**
	 * Assigned only in onPostExecute, so it keeps the old value while a connect is in progress. It
	 * becomes null after a failed connect, and then sendPacket returns false without reconnecting.
	 */
	static ClientHandler clientHandler;
	static NioSocketConnector lastConnector;
	/**
	 * Both stamps are set together by reconnect, so a reconnect also postpones the next heartbeat.
	 */
	static long lastPacketSendTime, lastReconnectTime;

	public static void connect() {
		new AsyncTask<Object, Object, ClientHandler>() {
			@Override
			protected ClientHandler doInBackground(Object... params) {
				ClientHandler clientHandler;
				NioSocketConnector connector = null;
				try {
					// The chat server's address; the settings im.host/im.port point runs and tests elsewhere.
					String ip = System.getProperty("im.host", "203.0.113.10");
					int port = Integer.getInteger("im.port", 9527);
					// Disposes the previous connector so only the newest one stays alive.
					if (lastConnector != null) {
						lastConnector.dispose();
					}
					connector = new NioSocketConnector();
					lastConnector = connector;
					connector.getFilterChain().addLast("logger", new LoggingFilter());
					connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
					clientHandler = new ClientHandler();
					connector.setHandler(clientHandler);
					connector.setConnectTimeoutMillis(10000);
					ConnectFuture connectFuture = connector.connect(new InetSocketAddress(ip, port));
					// Blocks this background thread for at most the 10000 ms connect timeout;
					// after that, isDone is true.
					connectFuture.awaitUninterruptibly();
					if (connectFuture.isDone()) {
						if (!connectFuture.isConnected()) {
							connector.dispose();
							// Returning null makes onPostExecute clear the shared handler.
							clientHandler = null;
							Log.rrt(String.format("chat server connect always fail\nip:%s port:%d", ip, port));
						}
						else {
							Log.rrt("chat server connect success");
						}
						String log = String.format("chat server:\n%s:%d", ip, port);
						Log.rrt(log);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (connector != null) {
						connector.dispose();
					}
					clientHandler = null;
				}
				return clientHandler;
			}

			protected void onPostExecute(ClientHandler result) {
				super.onPostExecute(result);
				// Runs on the main thread and writes the static field; the local of the same name
				// in doInBackground shadows it there.
				clientHandler = result;
			}

		}.execute();
	}

	public static synchronized void reconnect() {
		boolean homeActive = SharedPreferences.readHomeActive();
		long now = System.currentTimeMillis();
		// The check is strict: with the last attempt at t=0, a call at t=5000 is skipped and one
		// at t=6000 proceeds.
		if (UserManager.getSignedInUser().isValid() && homeActive && now - lastReconnectTime > Connect_Interval) {
			lastPacketSendTime = now;
			lastReconnectTime = now;
			String time = TimeUtils.bugTime(now) + "\n";
			String log = String.format("time:%s\nreconnect chat server\n\n", time);
			FileUtil.log(log);
			connect();
		}
	}

	public static void receive(MessagePacket.Message message) {
		UserModel me = UserManager.getSignedInUser();
		if (me.isValid()) {
			// A non-numeric sender id throws NumberFormatException, which propagates back up to
			// ClientHandler.messageReceived.
			long fromUserId = Long.parseLong(message.getFrom());
			long myId = me.getId();
			if (fromUserId != myId) {
				// In the background, both broadcasts go out: first the background one with a
				// MessageContent, then the regular online one.
				if (Tools.isBackground(MyApplication.getInstance())) {
					noticeOnlineBackground(message);
				}
				noticeOnline(message);
			}
		}
		// Logging happens for every message, including the user's own and those received with no
		// valid user.
		long now = System.currentTimeMillis();
		String time = TimeUtils.bugTime(now);
		String sendTime = TimeUtils.bugTime(message.getSendTime());
		String from = message.getFrom();
		String to = message.getTo();
		String log = String.format("new\nreceiver side\nreceive time:%s\ncontent:%s\nsend time:%s\nfrom:%s\nto:%s\n\n", time, message.getBody(), sendTime, from, to);
		Log.rrt("chat:\n" + log);
		FileUtil.log(log);
	}

	private static void noticeOnline(MessagePacket.Message message) {
		Intent intent = new Intent();
		intent.setAction(MessageManager.Action_Message_Online);
		intent.putExtra(MessageManager.Key_Message_Online, message);
		// An ordered broadcast goes to receivers one at a time in priority order, and any receiver
		// can abort it.
		MyApplication.getInstance().sendOrderedBroadcast(intent, null);
	}

	private static void noticeOnlineBackground(MessagePacket.Message message) {
		Intent intent = new Intent();
		intent.setAction("cn.norrozo.v1.ui.intent.ACTION_CHAT_ONLINE_BACKGROUND");
		MessageContent messageContent = new MessageContent(message);
		intent.putExtra(MessageManager.Key_Message_Online_Background, messageContent);
		MyApplication.getInstance().sendOrderedBroadcast(intent, null);
	}

	public static boolean sendMessage(MessagePacket.Message message) {
		Packet.Base base = Packet.Base.newBuilder().setMessage(message).build();
		String time = TimeUtils.bugTime(message.getSendTime());
		String content = message.getBody();
		String from = message.getFrom();
		String to = message.getTo();
		String log = String.format("new\nsender side\nsend time:%s\ncontent:%s\nfrom:%s\nto:%s\n\n", time, content, from, to);
		FileUtil.log(log);
		// Returns false when there is no handler or no connected session, so callers can tell the
		// message was not queued.
		return sendPacket(base);
	}

	public static void heartbeat() {
		long now = System.currentTimeMillis();
		// With the last send at t=0, a call at t=179999 does nothing and one at t=180000 sends. A
		// failed heartbeat leaves the stamp unchanged, so the next call tries again.
		if (now - lastPacketSendTime >= HEARTBEAT_INTERVAL) {
			HeartBeatPacket.HeartBeat heatBeat = HeartBeatPacket.HeartBeat.newBuilder().build();
			Packet.Base base = Packet.Base.newBuilder().setHeartBeat(heatBeat).build();
			sendPacket(base);
			String time = TimeUtils.bugTime(now);
			String log = String.format("heartbeat\nsend time:%s\n", time);
			FileUtil.log(log);
		}
	}

	public static void disconnect() {
		if (clientHandler != null) {
			// Only the shared session is closed and nulled; clientHandler is kept, so a later send
			// reaches ClientHandler.sendPacket and triggers a reconnect.
			clientHandler.closeSession();
		}
	}

	private static boolean sendPacket(Packet.Base packet) {
		boolean result = false;
		if (clientHandler != null) {
			result = clientHandler.sendPacket(packet);
		}
		if (result) {
			lastPacketSendTime = System.currentTimeMillis();
		}
		return result;
	}

}
