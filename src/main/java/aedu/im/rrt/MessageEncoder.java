/*
 * Frames each outgoing Packet.Base as an 8-byte length header followed by its protobuf bytes, then
 * writes and flushes them as one buffer.
 */
package aedu.im.rrt;

import com.norrozo.app.message.packet.Packet;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception {
		if (message != null) {
			byte[] msgbytes = ((Packet.Base) message).toByteArray();
			// Example: a 300-byte body gives the header 2C 01 00 00 00 00 00 00.
			byte[] lengthbytes = toByteArray(msgbytes.length,8);
			IoBuffer buff = IoBuffer.allocate(msgbytes.length+lengthbytes.length);
			buff.setAutoExpand(true);
			buff.setAutoShrink(true);
			buff.put(lengthbytes);
			buff.put(msgbytes);
			buff.flip();
			out.write(buff);
			out.flush();
		}
		// Printed on every call, including when the message is null.
		System.err.println("编码完成 .... ");
	}
	
	// Writes the int little-endian into the first 4 bytes; remaining bytes stay zero.
	public byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];
		// Stops at four bytes because an int holds only 32 bits.
		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
		}
		return bLocalArr;
	}
}
