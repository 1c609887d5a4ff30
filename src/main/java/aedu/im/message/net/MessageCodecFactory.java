/*
 * Hands MINA one encoder and one decoder, each made once with the factory and returned for every
 * session.
 */
package aedu.im.message.net;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The G1 IM codec: MessageEncoder writes BasePacket.Packet packets, MessageDecoder reads them.
 */
public class MessageCodecFactory implements ProtocolCodecFactory {

	private final MessageEncoder encoder = new MessageEncoder();
	/**
	 * The decoder returns false until the 8-byte header and the whole payload are buffered, then
	 * parses one packet per frame.
	 */
	private final MessageDecoder decoder = new MessageDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
