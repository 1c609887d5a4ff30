package aedu.im.rrt;

import com.norrozo.app.message.packet.Packet;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Reads the framing MessageEncoder writes: an 8-byte header whose first 4 bytes are the payload
 * length (little-endian), then the protobuf bytes of one Packet.Base.
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		if (in.remaining() < 8) {
			return false;
		}
		int start = in.position();
		int length = (in.get(start) & 0xFF) | (in.get(start + 1) & 0xFF) << 8
				| (in.get(start + 2) & 0xFF) << 16 | (in.get(start + 3) & 0xFF) << 24;
		if (length < 0) {
			throw new ProtocolDecoderException("Invalid frame length: " + length);
		}
		if (in.remaining() < 8L + length) {
			return false;
		}
		in.skip(8);
		byte[] bytes = new byte[length];
		in.get(bytes);
		out.write(Packet.Base.parseFrom(bytes));
		return true;
	}
}
