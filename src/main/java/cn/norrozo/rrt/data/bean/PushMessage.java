/*
 * Serializable custom payload of a push notification, naming a message type, id, count and url.
 * PushMessageResult is the full notification, holding the display fields and this payload in
 * custom_content.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 推送消息类
 */
public class PushMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/** 分享直播 */
	public static final int TYPE_DIANDIAN = 102;
	/** 分享成绩报告 */
	public static final int TYPE_SCORE_REPORT = 103;
	/** 初始值（没有推送消息） */
	public static final int TYPE_NO = -10;
	
	/** url */  
	public String url;
	/** 用于分享和跳转 */
	public int MessageType;  
	/** 用于分享和跳转 */
	public int MessageId;
	/** 消息数量 */
	public int MessageCount;
	
	public class PushMessageResult{
		public int notification_basic_style;  
		public int open_type;  
		public String url;  
		public int user_confirm;  
		/**
		 * This nested payload is where MessageType is read from, and its value is compared against
		 * the TYPE constants above.
		 */
		public PushMessage custom_content;  
		public String pkg_content;  
		public String title;  
		public String description;  
		public int notification_builder_id;  
	}
}
