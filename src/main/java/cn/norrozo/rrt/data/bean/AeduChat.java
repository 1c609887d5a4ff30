/*
 * Chat message record that packs two facts into type: type / 100 is the group kind and type % 100
 * the content kind, which setContentType() stores in contentType. The isText to isFile and
 * isRecall checks read only contentType, so they return false until it has been set. Equality and
 * hash use uid alone.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.manager.UserManager;

public class AeduChat extends LogItem {
	/**
	 * aedu_chat.to 消息的接收人
	 * aedu_chat.from 消息的发送人
	 */

	public Long sendTime;
	/**
	 * 消息的内容
	 */
	public String body;
	/**
	 * 发送人的用户名称
	 */
	public String fromUserName;
	/**
	 * 接收人的用户名称
	 */
	public String toUserName;
	/**
	 * 群组名称
	 */
	public String groupName;
	/**
	 * 消息的发送状态
	 */
	public int status;
	public String to;
	public String from;
	/**
	 * 消息的区分状态值
	 */
	public int type;
	public int contentType;
	public String fileName; // 名称(带后缀名)
	public String uid;// 消息唯一标识,用于比较

	public long id;

	public AeduChat() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AeduChat aeduUser = (AeduChat) o;

		// Throws NullPointerException when this uid is null, as hashCode does.
		return uid.equals(aeduUser.uid);
	}

	@Override
	public int hashCode() {
		return uid.hashCode();
	}

	public void setContentType() {
		// For type 203, contentType becomes 3, so isImage() is true, and groupType() returns 2.
		contentType = type % 100;
	}

	public boolean isText() {
		return contentType == 1;
	}

	public boolean isAudio() {
		return contentType == 2;
	}

	public boolean isImage() {
		return contentType == 3;
	}

	public boolean isVideo() {
		return contentType == 4;

	}
	public boolean isRecall(){
		return contentType == 11;
	}

	public boolean isFile() {
		return contentType == 5;
	}

	public int groupType() {
		return type / 100;
	}

	public String getAite() {
		if (isSingle())
			return TextUtils.equals(from, UserManager.INSTANCE.getMyIdString()) ? to : from;
		else
			return to;
	}

	public boolean isSingle() {
		return MessageManager.isSingleChat(type);
	}

	public boolean valid() {
		// Accepts types 100 to 499 only, and a target that is non-empty and has no '-'.
		boolean groupChat = type >= 100 && type < 500;
		boolean targetValid = !TextUtils.isEmpty(to) && !to.contains("-");
		return groupChat && targetValid;
	}
}
