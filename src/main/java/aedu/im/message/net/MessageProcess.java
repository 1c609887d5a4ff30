/*
 * Incoming chat packets are cached in recent contacts and broadcast as messages. Outgoing plain,
 * picture and audio messages are built into a Packet by sendMessage and written while the caller
 * waits. getMessage converts a received packet into the UI Message model. The three send helpers
 * differ only in the content type they pass.
 */
package aedu.im.message.net;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Message;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.utils.DateUtil;

import java.util.UUID;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MessageProcess {

	public static void process(BasePacket.Packet packet, IoSession session) {

		RecentContactsHelper.getInstance().insertMessageChace(packet, packet.getFrom(), 3);
		BroadcastHelper.sendBroadcast(packet, BroadcastHelper.MESSAGE);

	}

	/**
	 * Returns 0 whatever sendMessage reports, and the same holds for sendPicture and sendAudio.
	 */
	public static int sendPlain(IoSession session, int msgType, String content, ChatIntentModel des) {
		sendMessage(session, msgType, Message.MessageContentType.Plain, content, des);
		return 0;
	}

	public static int sendPicture(IoSession session, int msgType, String uri, ChatIntentModel des) {
		sendMessage(session, msgType, Message.MessageContentType.Picture, uri, des);
		return 0;
	}

	public static int sendAudio(IoSession session, int msgType, String uri, ChatIntentModel des) {
		sendMessage(session, msgType, Message.MessageContentType.Audio, uri, des);
		return 0;
	}

	/**
	 * Returns false without sending when there is no current user or no session. Otherwise it
	 * waits for the write and returns whether it went out. des must be non-null because its fields
	 * are read directly.
	 */
	private static boolean sendMessage(IoSession session, int msgType, Message.MessageContentType type, String content, ChatIntentModel des) {
		boolean flag = false;
		UserModel usermodel = MyApplication.getInstance().getCurrentUser();
		if (usermodel == null || session == null)
			return flag;

		BasePacket.Packet.Builder packetBuilder = BasePacket.Packet.newBuilder();
		packetBuilder.setFrom(usermodel.getId() + "");
		packetBuilder.setTo(des.id + "");

		Message.MessagePacket.Builder messagePacketBuidler = Message.MessagePacket.newBuilder();
		messagePacketBuidler.setState(0);
		// msgType 0 is treated below as one-to-one and saved locally, while msgType 1 gets the
		// group fields.
		messagePacketBuidler.setType(Message.MessageType.valueOf(msgType));
		// The GUID is a random UUID with its dashes removed and then uppercased, giving 32 hex
		// characters.
		messagePacketBuidler.setGuid((UUID.randomUUID() + "").replaceAll("-", "").toUpperCase());

		Message.MessageBody.Builder messageBodyBuilder = Message.MessageBody.newBuilder();
		// Only the field that matches the content type is set: audiouri, pictureuri or content.
		if (type.equals(Message.MessageContentType.Audio)) {
			messageBodyBuilder.setAudiouri(content);
			messageBodyBuilder.setType(Message.MessageContentType.Audio);
		} else if (type.equals(Message.MessageContentType.Picture)) {
			messageBodyBuilder.setPictureuri(content);
			messageBodyBuilder.setType(Message.MessageContentType.Picture);
		} else if (type.equals(Message.MessageContentType.Plain)) {
			messageBodyBuilder.setContent(content);
			messageBodyBuilder.setType(Message.MessageContentType.Plain);
		}
		messageBodyBuilder.setSender(usermodel.getUsername());
		messageBodyBuilder.setSendtime(DateUtil.getDate(System.currentTimeMillis()));
		messageBodyBuilder.setReceiver(des.name);
		// group message
		if (msgType == 1) {
			// For a group message, des.id is the group id, and des.name fills both the group name
			// and the receiver.
			messageBodyBuilder.setGroupid(des.id);
			messageBodyBuilder.setGroupname(des.name);
			messageBodyBuilder.setGrouptype(des.groupType + "");
		}
		messagePacketBuidler.setBody(messageBodyBuilder);
		packetBuilder.setMessage(messagePacketBuidler);
		BasePacket.Packet packet = packetBuilder.build();
		WriteFuture writeFuture = session.write(packet);
		// Blocks the calling thread until the write finishes, so that isWritten below reflects the
		// outcome.
		writeFuture.awaitUninterruptibly();

		// Only msgType 0 is stored in recent contacts here; group sends are not.
		if (msgType == 0) {
			// save to local contact
			RecentContactsHelper.getInstance().insertMessageChace(packet, des.id + "");
		}
		flag = writeFuture.isWritten();
		return flag;
	}

	/**
	 * 根据服务器返回的消息包封装成Message
	 */
	public static cn.norrozo.rrt.ui.im.Message getMessage(BasePacket.Packet packet) {
		// Every converted message gets type 1, whatever the packet holds.
		cn.norrozo.rrt.ui.im.Message mine = new cn.norrozo.rrt.ui.im.Message();
		mine.type = 1;
		mine.from = packet.getFrom();
		mine.to = packet.getTo();
		mine.error = packet.getError();

		if (packet.hasMessage()) {
			Message.MessagePacket msg = packet.getMessage();
			mine.autoId = msg.getAutoid();
			mine.guid = msg.getGuid();
			mine.state = msg.getState();
			mine.msgType = msg.getType().getNumber();// plain type or group ...
			// Body fields are copied only for message type 0 or 1 when a body is present; anything
			// else keeps just the envelope fields.
			if ((msg.getType().getNumber() == 0 || msg.getType().getNumber() == 1) && msg.hasBody()) {
				Message.MessageBody body = msg.getBody();
				mine.pushMsgType = body.getPushmsgtype().getNumber();
				mine.msgBodyType = body.getType().getNumber();// content type,
				// picture
				mine.sendtime = body.getSendtime();
				mine.sender = body.getSender();
				mine.receivetime = body.getReceivetime();
				mine.receiver = body.getReceiver();
				int type = body.getType().getNumber();
				// Body type 0 copies the text, 2 the picture URI and 1 the audio URI; any other
				// value copies no payload.
				if (type == 0) {
					mine.content = body.getContent();
				} else if (type == 2) {
					String path = body.getPictureuri();
					// Picture paths are prefixed with SEND_NOTICE_PICTURE_PRE unless they already
					// start with it. So "a.jpg" becomes the prefix followed by "a.jpg", while an
					// already prefixed path stays unchanged.
					if(!path.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)){
						path = UrlConst.SEND_NOTICE_PICTURE_PRE + path;
					}
					mine.pictureUri = path;
				} else if (type == 1) {
					mine.audioUri = body.getAudiouri();
				}
				// Group id, name and type are copied only for message type 1.
				if (msg.getType().getNumber() == 1) {
					mine.groupId = body.getGroupid();
					mine.groupName = body.getGroupname();
					mine.groupType = body.getGrouptype();
				}

			}
		}
		return mine;
	}
}
