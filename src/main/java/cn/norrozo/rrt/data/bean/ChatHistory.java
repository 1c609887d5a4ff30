/*
 * Entry in the conversation list, either a fixed message-category row or a chat thread. Category
 * rows come from the static factories with an itemId beginning 'message_', which isMessage() and
 * isChat() test; chat rows come from the AeduChat constructor, which keys the row by the partner
 * or group from getAite(). Equality and hash use itemId only, so a set keeps one row per partner
 * or category. compareTo puts category rows first, ordered by itemId, then chat rows newest first.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.im.UIMessage;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

public class ChatHistory extends UIMessage implements Comparable<ChatHistory> {
	public String groupName;
	public String aiteName;
	public boolean blockHead;
	public boolean blockFoot;
	public int unread;
	public String time;
	public String itemId;
	public int icon;
	public long jmGroupId;
	public String jmUserName;
	public int groupType;
	public String groupId;
	public String objectId;

	public boolean singleChat;
	public String title;
	public String avatar;
	public int messageType;
	public int unReadNum;
	public String objectHead;
	public String objectName;

	private static final long serialVersionUID = 1L;

	/**
	 * compareTo orders category rows by these ids as strings, so the letter after 'message_' sets
	 * their order: a, b, c_a, c_b, d, e, f, g.
	 */
	private static final String type_notice = "message_a_notice";//发布通知
	private static final String type_homework = "message_b_homework";//布置作业
	private  static final String type_text_response = "message_d_text";
	private static final String type_resource = "message_g_resource";
	private static final String type_receive_notice = "message_c_a_notice";//收到通知
	private static final String type_receive_homework = "message_c_b_homework";//家庭作业
	private static final String type_dynamic = "message_f_dynamic";//动态消息
	private static final String type_system = "message_e_system";//系统消息

	public ChatHistory() {
	}

	/////////////////////////验证 是否是消息类型条目

	public boolean isMessage() {
		// Throws NullPointerException if itemId is null.
		return itemId.startsWith("message_");
	}


	////////////////////////发布通知
	public static ChatHistory notice() {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_notice;
		chat.title = "发布通知";
		chat.unread = 0;
		// content is formatted from unread once here, so later changes to unread do not update the
		// text.
		chat.content = StringUtils.format("最新收到%d条反馈", chat.unread);
		chat.icon = R.drawable.message_notice;
		return chat;
	}

	public boolean isNotice() {
		return TextUtils.equals(itemId, type_notice);
	}


	//////////////////////////布置作业
	public static ChatHistory homework() {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_homework;
		chat.title = "布置作业";
		chat.icon = R.drawable.message_homework;
		chat.unread = 0;
		chat.blockFoot = true;

		// Same one-time formatting as notice(), so content stays at zero until rebuilt.
		chat.content = StringUtils.format("最新收到%d条反馈", chat.unread);
		return chat;
	}

	public boolean isHomework() {
		return TextUtils.equals(itemId, type_homework);
	}

	//////////////////////////短信回复
	public static ChatHistory textResponse() {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_text_response;
		chat.title = "短信回复";
		chat.icon = R.drawable.message_text;
		return chat;
	}

	public boolean isTextResponse() {
		return TextUtils.equals(itemId, type_text_response);
	}


	/////////////////////////资源中心
	public static ChatHistory resource() {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_resource;
		chat.title = "资源中心";
		chat.icon = R.drawable.app_resource;
		return chat;
	}


	//////////////////////////收到通知
	public static ChatHistory receiveNotice(boolean isChild) {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_receive_notice;
		chat.title = "收到通知";
		chat.icon = R.drawable.message_receive;
		chat.blockHead = true;
		// Replaces the icon chosen above when isChild is true; dynamic() and system() follow the
		// same pattern.
		if (isChild) chat.icon = R.drawable.message_receive_child;
		return chat;
	}

	///////////////////////////家庭作业
	public static ChatHistory receiveHomework() {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_receive_homework;
		chat.title = "家庭作业";
		chat.icon = R.drawable.message_homework_receive;
		return chat;
	}

	public boolean isReceiveHomework() {
		return TextUtils.equals(itemId, type_receive_homework);
	}

	public boolean isReceiveNotice() {
		return TextUtils.equals(itemId, type_receive_notice);
	}

	//////////////////////////////动态消息
	public static ChatHistory dynamic(boolean isChild) {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_dynamic;
		chat.title = "动态消息";
		chat.blockFoot = true;
		chat.icon = R.drawable.message_dynamic;
		if (isChild) chat.icon = R.drawable.message_dynamic_child;
		return chat;
	}

	public boolean isdynamic() {
		return TextUtils.equals(itemId, type_dynamic);
	}


	//////////////////////////////系统消息
	public static ChatHistory system(boolean isChild) {
		ChatHistory chat = new ChatHistory();
		chat.itemId = type_system;
		chat.title = "系统消息";
		chat.icon = R.drawable.message_system;
		if (isChild) chat.icon = R.drawable.message_system_child;
		return chat;
	}

	public boolean issystem() {
		return TextUtils.equals(itemId, type_system);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatHistory that = (ChatHistory) o;

		return itemId.equals(that.itemId);
	}

	/**
	 * 是否是通知群聊消息
	 */
	public boolean isNoticeGroupChat() {
		// groupType is type / 100 of the source message, so 4 here means a message type from 400
		// to 499.
		return groupType == 4;
	}

	/**
	 * 是否是讨论组消息
	 */
	public boolean isDiscussionGroupChat() {
		return groupType == 3;
	}

	public boolean isSystemGroupChat() {
		return groupType == 2;
	}

	public boolean isChat() {
		return !isMessage();
	}


	@Override
	public int hashCode() {
		return itemId.hashCode();
	}

	/**
	 * content and contentType are assigned before MessageManager.displayInHistory(this) is called,
	 * so that call sees them; its result then replaces the raw body.
	 */
	public ChatHistory(AeduChat newd) {
		this.itemId = newd.getAite();
		this.singleChat = newd.isSingle();
		//create from new data ,history from new data
		timemili = newd.sendTime;
		contentType = newd.contentType;
		content = newd.body;
		content = MessageManager.displayInHistory(this);
		groupType = newd.groupType();
		if (singleChat) {
			//one by one chat
			if (StringUtils.isDigits(itemId)) {
				avatar = StringUtils.getAvatar(StringUtils.parseLong(itemId));
				// If the sender is the current user the title is the receiver's name, otherwise
				// the sender's, the same side getAite() chose for itemId.
				title = UserManager.INSTANCE.isMyself(StringUtils.parseLong(newd.from)) ? newd.toUserName : newd.fromUserName;
			} else {
				avatar = "";
				title = "error message";
			}
			aiteName = title;
		} else {
			//group chat
			avatar = "";
			groupName = newd.groupName;
			// Falls back to the group id when the group has no name.
			title = TextUtils.isEmpty(groupName) ? itemId : groupName;
			// A body "hi" from sender A becomes "A : hi".
			content = newd.fromUserName + " : " + content;
		}
	}

	@Override
	public int compareTo(ChatHistory another) {
		// A category row against a chat row gives -1 for the category, so categories lead; chats
		// at times 2000 and 1000 give -1 for the 2000 one, putting newer first.
		if (isMessage() || another.isMessage()) {
			if (isMessage() && another.isMessage()) return itemId.compareTo(another.itemId);
			return isMessage() ? -1 : 1;
		} else {
			return -Long.valueOf(timemili).compareTo(another.timemili);
		}
	}

}
