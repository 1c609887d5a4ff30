/*
 * Runs the client side of the chat connection as a MINA IoHandler. When a session opens, it stores
 * the session in a static field and sends an auth request with the current user's id. Incoming
 * Packet.Base objects are sorted by which field is set: an auth response leads to a contact query,
 * messages go to Connecter.receive, and heartbeats are logged. Outgoing packets go through
 * sendPacket, which writes to the stored session or falls back to reconnect. Thrown errors also
 * end in a reconnect.
 */
package aedu.im.rrt;

import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.TimeUtils;

import com.norrozo.app.message.packet.AuthReqPacket;
import com.norrozo.app.message.packet.Packet;

import java.util.List;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientHandler implements IoHandler {

	/**
	 * Static, so it is shared by every ClientHandler instance. sessionOpened sets it and
	 * closeSession clears it, so a newer connection's session replaces an older one.
	 */
	public static IoSession session;

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		ClientHandler.session = session;
		Log.rrt("session opened");

		String userId = "" + MyApplication.getInstance().getCurrentUser().getId();
		String password = "hello";
		AuthReqPacket.AuthReq req = AuthReqPacket.AuthReq.newBuilder().setUserId(userId).setPassword(password).build();
		Packet.Base base = Packet.Base.newBuilder().setAuthReq(req).build();
		String log = String.format("login chat:\nid:%s", userId);
		Log.rrt(log);
		// The auth request is sent right away; if the session is not connected, sendPacket starts
		// a reconnect instead.
		sendPacket(base);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		String time = TimeUtils.bugTime(System.currentTimeMillis());
		String log = String.format("session closed\ntime:%s", time);
		FileUtil.log(log);
	}

	public void closeSession() {
		Log.rrt("close session");
		if (session != null) {
			session.closeNow();
			session = null;
		}
	}

	public boolean sendPacket(Packet.Base packet) {
		boolean result = false;
		// Copied to a local first, so a concurrent closeSession that nulls the field between the
		// check and the write cannot cause a NullPointerException. True means only that the write
		// was queued.
		IoSession current = session;
		if (current != null && current.isConnected()) {
			current.write(packet);
			result = true;
		}
		else {
			// Connecter.reconnect limits attempts to one every five seconds, so repeated failed
			// sends do not open a flood of connections.
			reconnect();
		}
		return result;
	}

	/**
	 * Locks this handler instance; Connecter.reconnect additionally locks on its own class.
	 */
	synchronized void reconnect() {
		closeSession();
		Connecter.reconnect();
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		try {
			Packet.Base base = (Packet.Base) message;
			Log.rrt("chat receive message begin");
			if (base.hasAuthResp()) {
				// The response body is ignored; the presence of authResp alone counts as a
				// successful login.
				base.getAuthResp();
				Log.rrt("login chat success");
				DBManager.queryContacts(new DBManager.DataCallback() {
					@Override
					public void call(Object o) {
						List<Contact> items = (List<Contact>) o;
						// Offline messages are fetched only when the local contact list is
						// non-empty.
						if (!items.isEmpty()) {
							MessageManager.retrieveOfflineMessage();
						}
					}
				});
			}
			else if (base.hasMessage()) {
				Connecter.receive(base.getMessage());
			}
			else if (base.hasHeartBeat()) {
				String time = TimeUtils.bugTime(System.currentTimeMillis());
				String log = String.format("heartbeat\nreceive time:%s\n", time);
				FileUtil.log(log);
			}
			else {
				Log.rrt("chat unknown message: \n" + message.toString());
			}
			Log.rrt("chat receive message end");
		} catch (Exception e) {
			Log.rrt("chat receive message exception: " + e.toString());
			// Rethrown so MINA reports it through exceptionCaught, which logs it and reconnects.
			throw e;
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		String log = String.format("client handler exception caught\ntime:%s\nexception:%s", TimeUtils.bugTime(System.currentTimeMillis()), cause.toString());
		FileUtil.log(log);
		// Every caught exception ends in a reconnect attempt, which Connecter may skip under its
		// rate limit.
		reconnect();
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
	}

	@Override
	public void inputClosed(IoSession ioSession) throws Exception {
	}

}
