package cn.norrozo.rrt.ui.im;

import org.apache.mina.core.session.IoSession;

/**
 * Holds the MINA session of the old (G1) IM connection: set when the server accepts the login,
 * cleared when the session closes.
 */
public class Connection {

	private static final Connection instance = new Connection();
	private static IoSession session;

	public static Connection getInstance() {
		return instance;
	}

	public static synchronized IoSession getSession() {
		return session;
	}

	public static synchronized void setSession(IoSession ioSession) {
		session = ioSession;
	}

	/**
	 * Closes the held session, if any, before a new connection is made.
	 */
	public void reliseSession() {
		IoSession old;
		synchronized (Connection.class) {
			old = session;
			session = null;
		}
		if (old != null) {
			old.closeNow();
		}
	}
}
