/*
 * Handles the MINA session events for the instant-messaging connection. When a session opens it
 * writes a protobuf login Iq of type Set from "Client" to "MessageServer", then connectToQKXB may
 * write a second packet carrying a JSON login built from the getSuperSholarUser model. Each
 * received object is cast to BasePacket.Packet and dispatched to PacketProcessor.process. Closing
 * a session clears Connection's stored session and broadcasts a reconnect request and a
 * battle-dropped message; an exception closes the session immediately, which in turn triggers
 * sessionClosed.
 */
package cn.norrozo.rrt.ui.im;

import aedu.im.message.net.PacketProcessor;
import aedu.im.packet.BasePacket;
import aedu.im.packet.Iq;
import aedu.im.packet.QKXB;

import android.util.Log;

import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * IoHandler处理
 * 
 */
public class ConnectIoHandler implements IoHandler {

	/**
	 * Credentials used for the login packet on each sessionOpened; a null or empty value leaves
	 * that field unset.
	 */
	private String account = null;
	private String password = null;
	private String phone = null;

	public ConnectIoHandler(String account, String password, String phone) {
		this.account = account;
		this.password = password;
		this.phone = phone;
	}

	/**
	 * 连接启动的时候
	 *
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {

		BasePacket.Packet.Builder authBuilder = BasePacket.Packet.newBuilder();
		Iq.IqPacket.Builder authIqBuilder = Iq.IqPacket.newBuilder();
		Iq.IqAction.Builder authIqActionBuilder = Iq.IqAction.newBuilder();
		Iq.LoginAction.Builder loginBuilder = Iq.LoginAction.newBuilder();
		if (!TextUtils.isEmptyString(account)) {
			loginBuilder.setAccount(account);
		}
		if (!TextUtils.isEmptyString(password)) {
			loginBuilder.setPassword(password);
		}
		if (!TextUtils.isEmptyString(phone)) {
			loginBuilder.setPhone(phone);
		}
		authIqActionBuilder.setLoginaction(loginBuilder.build());
		authIqBuilder.setAction(authIqActionBuilder.build());
		authIqBuilder.setType(Iq.IqType.Set);
		authBuilder.setFrom("Client");
		authBuilder.setTo("MessageServer");
		authBuilder.setIq(authIqBuilder.build());
		BasePacket.Packet authPacket = authBuilder.build();
		// The login packet is written before the second packet, so the server receives the login
		// first.
		session.write(authPacket);
		// connectToQKXB writes to Connection.getSession(), not to the session passed here; if that
		// returns null, no second packet is sent.
		connectToQKXB();

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.i("ConnectIoHandler", "sessionClosed : " + session);

		// Cleared so that code reading Connection.getSession() sees no live session until a new
		// one is stored.
		Connection.setSession(null);
		// 重连
		BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
		// Besides the reconnect request, a battle-dropped value is broadcast to the in-battle
		// receiver action.
		BroadcastHelper.sendBroadcastToInBattle(
				BettalMessageType.BATTLE_DROPPED.getValue(),
				"com.norrozo.vi.ui.BATTLE_IN");
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		Log.i("ConnectIoHandler", "messageReceived  " + session + "\n"
				+ message);
		// Assumes the decoder produces Packet objects; any other object throws ClassCastException
		// here.
		BasePacket.Packet packet = (BasePacket.Packet) message;
		PacketProcessor.process(packet, session); // 分发数据协议

	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		Log.e("exceptionCaught",
				"message:" + cause.getMessage()
						+ String.valueOf(cause.getClass()));

		Log.i("ConnectIoHandler", "exceptionCaught");
		// Closing immediately leads to sessionClosed, which sends the reconnect broadcast.
		session.close(true);

	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.i("ConnectIoHandler", "messageSent");

	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.i("ConnectIoHandler", "sessionCreated");

	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.i("ConnectIoHandler", "sessionIdle");

	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		// The server closed its side: close ours too, which leads to sessionClosed.
		session.closeNow();
	}

	/**
	 * Sends JSON of the form {"Type": LOGIN value, "Content": {...}} wrapped in a QKXB packet,
	 * only when both the getSuperSholarUser model and the stored session are non-null.
	 */
	private void connectToQKXB() {

		SuperSholarUserModel userModel = MyApplication
				.getInstance().getSuperSholarUser();
		if (null != userModel) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("Type", BettalMessageType.LOGIN.getValue());
			Map<String, Object> map = new HashMap<String, Object>();
			UserModel model = MyApplication
					.getInstance().getCurrentUser();
			if (null != model) {
				// SchoolId and UserId are added only when a current user exists; the remaining
				// fields come from the getSuperSholarUser model.
				map.put("SchoolId", model.getSchoolid());
				map.put("UserId", model.getId());
			}

			map.put("QKXBUserId", userModel.UserId);
			map.put("UserFace", userModel.UserFace);
			map.put("UserName", userModel.UserName);
			map.put("Integral", userModel.Integral);

			tempMap.put("Content", map);
			IoSession session = Connection.getSession();
			if (null != session) {

				BasePacket.Packet.Builder packetbuilder = BasePacket.Packet.newBuilder();
				// The packet's sender is the current user's id as a string.
				packetbuilder.setFrom("" + model.getId());
				packetbuilder.setTo("MessageServer");
				QKXB.QKXBPacket.Builder buider = QKXB.QKXBPacket.newBuilder();
				buider.setQkxbjson(JasonParsons.parseToString(tempMap));
				packetbuilder.setQkxb(buider);
				BasePacket.Packet packet = packetbuilder.build();
				session.write(packet);

			}
		}

	}
}
