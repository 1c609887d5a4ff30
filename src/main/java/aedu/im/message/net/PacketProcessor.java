/*
 * Dispatches each decoded packet by the first part it finds, in a fixed order: an error is only
 * logged, then IQ, then message. A qkxb battle payload is handled only when no presence part
 * exists, and packets matching none of these are dropped.
 */
package aedu.im.message.net;

import aedu.im.packet.BasePacket;

import android.util.Log;

import org.apache.mina.core.session.IoSession;

public class PacketProcessor {

	public static void process(BasePacket.Packet packet, IoSession session) {

		// Because the error check comes first, an error packet that also carries an IQ or message
		// part is never processed further.
		if (packet.hasError()) {
            Log.e("packet.getError()", packet.getError());
        } else if (packet.hasIq()) {
			IqProcess.process(packet, session);
		} else if (packet.hasMessage()) {
            System.err.println(packet.toString());
			MessageProcess.process(packet, session);

		} else if (!packet.hasPresence() && packet.hasQkxb()) {
			BattleProcess.process(packet, session);
		}
	}
}
