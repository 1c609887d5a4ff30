/*
 * Serializable chat message with id, content and target; the inner Wrap extends OKResponse to
 * carry a list of them beside the result fields.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ChatMessage implements Serializable {
	/**
	 * 消息id，可能为 null
	 */
	public String messageId;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 群聊则 to为组id，个人聊天则 to为目标用户id
	 */
	public String to;

	public class Wrap extends OKResponse {
		public List<ChatMessage> data;
	}
}
