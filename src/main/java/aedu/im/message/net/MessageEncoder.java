/*
 * A MINA encoder that frames each outgoing BasePacket.Packet as an 8-byte length header followed
 * by the packet's serialized bytes. A null message writes nothing.
 */
package aedu.im.message.net;

import aedu.im.packet.BasePacket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder extends ProtocolEncoderAdapter {
	@Override
	public void encode(IoSession session, Object message,
					   ProtocolEncoderOutput out) throws Exception {

		if (message != null) {
			byte[] msgbytes = ((BasePacket.Packet) message).toByteArray();
			// toByteArray fills only bytes 0 to 3, low byte first, and leaves the rest zero. For
			// example, length 300 (0x12C) becomes 2C 01 00 00 00 00 00 00.
			byte[] lengthbytes = toByteArray(msgbytes.length, 8);
			IoBuffer buff = IoBuffer
					.allocate(msgbytes.length + lengthbytes.length);
			buff.setAutoExpand(true);
			buff.setAutoShrink(true);
			buff.put(lengthbytes);
			buff.put(msgbytes);
			// The buffer is flipped so the write starts at the length header.
			buff.flip();
			out.write(buff);
			out.flush();
		}
		System.err.println("编码完成 .... ");
	}

	public byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];

		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
		}

		return bLocalArr;
	}
}
