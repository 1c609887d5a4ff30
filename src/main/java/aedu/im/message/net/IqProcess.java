/*
 * Handles IQ packets in two cases. A Get with a heartbeat request is answered on the same session
 * with a heartbeat response. A Result with a login response whose state code is 1 refreshes the
 * stored session time, makes this session the one Connection holds and broadcasts the response
 * message as a login event. Other IQ types and actions are ignored, and any other state code is
 * only logged.
 */
package aedu.im.message.net;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Iq;

import android.util.Log;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.utils.SharedPreferences;

import org.apache.mina.core.session.IoSession;

public class IqProcess {

	public static void process(BasePacket.Packet packet, IoSession session) {
		Iq.IqPacket iq = packet.getIq();
		System.out.println(packet);

		if (iq.getType() == Iq.IqType.Get) {
			if (iq.hasAction()) {
				Iq.IqAction iqAction = iq.getAction();
				if (iqAction.hasHeartbeatRequest()) {
					heartbeatProcess(session);
				}
			}
		} else if (iq.getType() == Iq.IqType.Result) {
			if (iq.hasActionresponse()) {
				Iq.IqActionResponse iqActionResponse = iq.getActionresponse();
				if (iqActionResponse.hasLoginresponse()) {
					Iq.LoginResponse loginResponse = iqActionResponse.getLoginresponse();
					if (loginResponse.hasStatecode()) {
						if (loginResponse.getStatecode() == 1) {
							// The session time is refreshed and the session stored in Connection
							// before the login broadcast goes out.
							SharedPreferences.writeSessionTime(
									MyApplication.getInstance()
											.getApplicationContext(),
									System.currentTimeMillis());
							Connection.setSession(session);
							Log.i("success:", loginResponse.getResponsemsg());
							handleResult(loginResponse.getResponsemsg());
						} else {
							Log.i("erro:", loginResponse.getResponsemsg());
						}
					}
				}
			}
		}
	}

	private static void handleResult(String responsemsg) {
		BroadcastHelper.sendBroadcast(responsemsg, BroadcastHelper.LOGIN);
	}

	/**
	 * Each heartbeat request refreshes the stored session time, then replies with a Result IQ
	 * whose action response is Heartbeat.Response, addressed from "Client" to "MessageServer".
	 */
	public static void heartbeatProcess(IoSession session) {
		SharedPreferences.writeSessionTime(MyApplication.getInstance()
				.getApplicationContext(), System.currentTimeMillis());

		BasePacket.Packet.Builder packetBuilder = BasePacket.Packet.newBuilder();
		packetBuilder.setFrom("Client");
		packetBuilder.setTo("MessageServer");

		Iq.IqPacket.Builder iqpackectBuilder = Iq.IqPacket.newBuilder();
		Iq.IqActionResponse.Builder actionResponseBuilder = Iq.IqActionResponse.newBuilder();
		actionResponseBuilder.setHeartbeatResponse(Iq.Heartbeat.Response);
		iqpackectBuilder.setActionresponse(actionResponseBuilder);
		iqpackectBuilder.setType(Iq.IqType.Result);
		packetBuilder.setIq(iqpackectBuilder);
		BasePacket.Packet heartbeatPacket = packetBuilder.build();
		// The write is queued without waiting for it to complete.
		session.write(heartbeatPacket);
	}

}
