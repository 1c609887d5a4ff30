/*
 * Copies a MessagePacket.Message into serializable fields and classifies it. The content kind is
 * the last two decimal digits of type, while MessageManager decides from the full type whether the
 * chat is one-to-one. That choice picks which party identifies the conversation, and so which
 * notification id is used.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.ui.im.MessageManager;

import com.norrozo.app.message.packet.MessagePacket;

import java.io.Serializable;

public class MessageContent implements Serializable{
	public long receiveTime;
	public long sendTime;
	public int type;
	public String body;
	public String from;
	public String to;
	public String uid;
	public int status;

	public int contentType;//消息内容的类型：文字/语音/图片/视频

	public MessageContent(){
	}

	public MessageContent(MessagePacket.Message message){
		this.body = message.getBody();
		this.from = message.getFrom();
		this.to = message.getTo();
		this.status = message.getStatus();
		this.type = message.getType();
		this.uid = message.getUid();
		this.setContentType();
	}

	public void setContentType(){
		// Keeps the last two digits, e.g. type 203 gives 3, which isImage matches; the no-argument
		// constructor leaves contentType 0 until this is called.
		contentType = type % 100;
	}

	public boolean isText(){
		return contentType == 1;
	}

	public boolean isAudio(){
		return contentType == 2;
	}

	public boolean isImage(){
		return contentType == 3;		
	}

	public boolean isVideo(){
		return contentType == 4;				
	}

	public String getAite(){
		// One-to-one messages are keyed by the sender, all others by the to field.
		return isSingle() ? from : to;
	}

	public long notificationId(){
		String aite = getAite();
		return MessageManager.getNotificationId(aite);
	}

	public boolean isSingle(){
		return MessageManager.isSingleChat(type);
	}
}
