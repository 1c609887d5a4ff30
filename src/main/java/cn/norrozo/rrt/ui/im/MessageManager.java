/*
 * Static helpers for chat messages. It holds constants for broadcast actions, message states,
 * content types and chat types, builds outgoing AeduChat entities and MessagePacket messages, and
 * turns packets into DBMessage rows. A message's wire type packs the chat type and the content
 * type into one number (chat type times 100 plus content type): transferTypeFromLocal builds it,
 * and contentTypeFromTransfer and the isXxxChat checks split it. Class group ids carry a p, t or s
 * prefix, which drives group detection and notification ids. It also removes JMessage
 * conversations and builds list and recall display texts.
 */
package cn.norrozo.rrt.ui.im;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.AeduChat;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.green.DBMessage;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import android.content.Intent;

import com.norrozo.app.message.packet.MessagePacket;

import java.util.Date;
import java.util.UUID;

public final class MessageManager {

    private static final String className = MessageManager.class.getName();
    /**
     * Action names are prefixed with this class's name so they stay distinct from action strings
     * defined elsewhere.
     */
    public static final String Action_Message_Update = className + ".Action_Message_Update";
    public static final String Action_History_Update = className + ".Action_History_Update";
    public static final String Action_Message_Login_Success = className + ".Action_Message_Login_Success";
    public static final String Action_Chat_UI = className + ".Action_Chat_UI";
    // An online chat message goes straight to the open chat screen.
    public static final String Action_Message_Online = Action_Chat_UI;
    public static final String Key_Message_Online = className + ".Key_Message_Online";
    public static final String Key_Message_Online_Background = className + ".Key_Message_Online_Background";
    public static final String ACTION_CHAT_ONLINE_BACKGROUND = "cn.norrozo.v1.ui.intent.ACTION_CHAT_ONLINE_BACKGROUND";
    public static final String Action_Notice_Update = className + ".Action_Notice_Update";
    public static final String Action_Class_Dynamic_Update = className + ".Action_Class_Dynamic_Update";
    public static final String Action_Community_Dynamic_Update = className + ".Action_Community_Dynamic_Update";

    private static final String Group_Prefix_Parent = "p";
    private static final String Group_Prefix_Teacher = "t";
    private static final String Group_Prefix_Student = "s";

    /**
     * Delivery states stored in DBMessage status: sent records get Status_Send, messages read on
     * arrival get Status_Read, and UIMessage treats only Status_Unsend as unsent.
     */
    public static final int Status_Unsend = 1;
    public static final int Status_Send = 2;
    public static final int Status_Unread = 3;
    public static final int Status_Read = 4;

    /**
     * Content types fill the low two digits of a wire type; Type_Recall is 11, so a recall in a
     * chat_group_system chat encodes as 211.
     */
    public static final int Type_Text = 1;
    public static final int Type_Audio = 2;
    public static final int Type_Image = 3;
    public static final int Type_Video = 4;
    public static final int Type_File = 5;
    public static final int Type_Share = 6;
    public static final int Type_Recall = 11;

    /**
     * Chat types fill the hundreds digit of a wire type.
     */
    public static final int chat_group_notice = 4;
    public static final int chat_single = 1;
    public static final int chat_group_discussion = 3;
    public static final int chat_group_system = 2;

    private static final int offline_max = 100;
    private static final int max_cache_days = 2;
    /**
     * Cap applied by unreadDisplay.
     */
    private static final int unread_count_max = 99;
    /**
     * Two minutes in milliseconds (2 × 60 × 1000 = 120000); UIMessage.isRecallable compares a
     * message's age against it.
     */
    public static final long RECALL_INTERVAL = 2 * 60 * 1000;

    /**
     * Person 42 gives "usr42".
     */
    public static String jmessageUserId(long personId) {
        return StringUtils.format("usr%d", personId);
    }

    /**
     * The prefix checks lower-case the id first, so "P12" and "p12" both count as parent groups; a
     * null id throws.
     */
    public static boolean isParentGroup(String targetId) {
        return targetId.toLowerCase().startsWith(Group_Prefix_Parent);
    }

    public static boolean isTeacherGroup(String targetId) {
        return targetId.toLowerCase().startsWith(Group_Prefix_Teacher);
    }

    public static boolean isStudentGroup(String targetId) {
        return targetId.toLowerCase().startsWith(Group_Prefix_Student);
    }

    /**
     * Class groups carry a p/t/s prefix; user ids are plain numbers.
     */
    public static boolean isContactGroup(String targetId) {
        return isParentGroup(targetId) || isTeacherGroup(targetId) || isStudentGroup(targetId);
    }

    /**
     * Turns a chat id into a number by appending a digit for the group kind: "p12" gives 121,
     * "s12" gives 122 and "t12" gives 123, while a plain "12" gives 12.
     */
    public static long getNotificationId(String targetId) {
        long id;

        if (isParentGroup(targetId)) {
            targetId = targetId.substring(1);
            id = StringUtils.parseLong(targetId) * 10 + 1;
        } else if (isStudentGroup(targetId)) {
            targetId = targetId.substring(1);
            id = StringUtils.parseLong(targetId) * 10 + 2;
        } else if (isTeacherGroup(targetId)) {
            targetId = targetId.substring(1);
            id = StringUtils.parseLong(targetId) * 10 + 3;
        } else {
            id = StringUtils.parseLong(targetId);
        }

        return id;
    }

    /**
     * Counts above 99 show as "99": for example 150 gives "99", while 5 gives "5".
     */
    public static String unreadDisplay(int unreadCount) {
        String display = String.valueOf(unreadCount);

        if (unreadCount > unread_count_max) {
            display = String.valueOf(unread_count_max);
        }

        return display;
    }

    /**
     * Builds an outgoing chat entity with a fresh 32-character uid (a UUID without dashes), the
     * current user as sender and the current time. type supplies the hundreds digit of the wire
     * type and contentType the low two digits, and sendText passes Type_Text. Nothing is
     * transmitted here.
     */
    public static AeduChat send(String content, int type, int contentType, String to) {

        AeduChat chatEntity = new AeduChat();
        chatEntity.uid = UUID.randomUUID().toString().replaceAll("-", "");
        chatEntity.body = content;
        chatEntity.from = UserManager.INSTANCE.getMyId() + "";
        chatEntity.to = getToId(to);
        chatEntity.sendTime = System.currentTimeMillis();
        chatEntity.type = transferTypeFromLocal(type, contentType);
        chatEntity.setContentType();
        chatEntity.fileName = "";

        return chatEntity;
    }

    public static AeduChat sendText(String content, int chatType, String to) {
        return send(content, chatType, Type_Text, to);
    }

    public static MessagePacket.Message createTextTransfer(String content, boolean single, String aite) {
        return createTransfer(content, single, aite, Type_Text);
    }

    public static MessagePacket.Message createImageTransfer(String content, boolean single, String aite) {
        return createTransfer(content, single, aite, Type_Image);
    }

    public static MessagePacket.Message createAudioTransfer(String content, boolean single, String aite) {
        return createTransfer(content, single, aite, Type_Audio);
    }

    public static MessagePacket.Message createVideoTransfer(String content, boolean single, String aite) {
        return createTransfer(content, single, aite, Type_Video);
    }

    /**
     * The chat-server packet of an outgoing message; a group message goes to its class group.
     */
    private static MessagePacket.Message createTransfer(String content, boolean single, String aite, int contentType) {
        // A single chat encodes with chat_single and any other chat with chat_group_system, so a
        // single text becomes 101 and a group image 203. The status is always Status_Send.
        return MessagePacket.Message.newBuilder()
                .setUid(UUID.randomUUID().toString().replaceAll("-", ""))
                .setFrom(UserManager.INSTANCE.getMyId() + "")
                .setTo(getToId(aite))
                .setBody(content)
                .setType(transferTypeFromLocal(single ? chat_single : chat_group_system, contentType))
                .setStatus(Status_Send)
                .setSendTime(System.currentTimeMillis())
                .build();
    }

    /**
     * The local record of a message I sent.
     */
    public static DBMessage sendMessage(long myId, MessagePacket.Message message) {
        // The chat (aite) of a sent message is its recipient, and user_from is set to myId
        // whatever the packet carried.
        DBMessage dbMessage = toDBMessage(message, message.getTo());
        dbMessage.setUser_from(myId);
        dbMessage.setStatus(Status_Send);
        return dbMessage;
    }

    /**
     * The local record of a received message that is read at once (its chat is open); the chat is
     * the sender in a single chat and the group otherwise.
     */
    public static DBMessage receiveMessageRead(long myId, MessagePacket.Message message) {
        boolean single = isSingleChat(message.getType());
        DBMessage dbMessage = toDBMessage(message, single ? message.getFrom() : message.getTo());
        // user_to is replaced with myId in every case, including group messages, where the
        // packet's to holds the group id.
        dbMessage.setUser_to(myId);
        dbMessage.setStatus(Status_Read);
        return dbMessage;
    }

    /**
     * Shared by sendMessage and receiveMessageRead, which then set the current user's side and the
     * status. The stored content type is the low two digits of the packet type, so 203 stores 3.
     */
    private static DBMessage toDBMessage(MessagePacket.Message message, String aite) {
        DBMessage dbMessage = new DBMessage(message.getUid());
        dbMessage.setSingle_chat(isSingleChat(message.getType()));
        dbMessage.setUser_from(StringUtils.parseLong(message.getFrom()));
        dbMessage.setUser_to(StringUtils.parseLong(message.getTo()));
        dbMessage.setAite(aite);
        dbMessage.setContent_type(contentTypeFromTransfer(message.getType()));
        dbMessage.setContent(message.getBody());
        dbMessage.setCreate_time(new Date(message.getSendTime()));
        return dbMessage;
    }

    /**
     * Called when the chat server accepted the login; the server then hands over the messages
     * kept while offline, and the screens are told the chat is logged in.
     */
    public static void retrieveOfflineMessage() {
        // Only broadcasts Action_Message_Login_Success; whatever follows is up to the receivers of
        // that action.
        MyApplication.getInstance().sendBroadcast(new Intent(Action_Message_Login_Success));
    }

    /**
     * Returns the id unchanged; every outgoing builder passes its target through here.
     */
    private static String getToId(String s) {
        return s;
    }

    public static void removeSingleConversion(String targetId) {
        // The messages are deleted through the conversation before the conversation itself is
        // removed; a target without a conversation goes straight to the delete call.
        Conversation conversation = JMessageClient.getSingleConversation(targetId);

        if (conversation != null) {
            conversation.deleteAllMessage();
        }

        JMessageClient.deleteSingleConversation(targetId);
    }

    public static void removeGroupConversation(String groupId) {
        // Maps the app's group id to a JMessage group id; a result of 0 or below removes nothing.
        long jmessageGroupId = GroupManager.jmessageGroupId(groupId);
        if (jmessageGroupId > 0) removeGroupConversation(jmessageGroupId);
    }

    public static void removeGroupConversation(long jmessageGroupId) {
        Conversation c = JMessageClient.getGroupConversation(jmessageGroupId);
        if (c != null) {
            c.deleteAllMessage();
        }

        JMessageClient.deleteGroupConversation(jmessageGroupId);
    }

    /**
     * Joins the chat type with the content type padded to two digits and parses the result, so
     * chat 1 with content 3 gives "103", which is 103. Content types must stay below 100, or
     * dividing by 100 no longer recovers them.
     */
    private static int transferTypeFromLocal(int chatType, int messageType) {
        String typeStr = StringUtils.format("%d%02d", chatType, messageType);
        return Integer.parseInt(typeStr);
    }

    public static int contentTypeFromTransfer(int transfer) {
        return transfer % 100;
    }

    /**
     * The chat kind is the hundreds part of the wire type: 103 / 100 = 1, a single chat.
     */
    public static boolean isSingleChat(int transfer) {
        int chatType = transfer / 100;
        return chatType == chat_single;
    }

    public static boolean isNoticeGroupChat(int transfer) {
        int chatType = transfer / 100;
        return chatType == chat_group_notice;
    }

    public static boolean isDiscussionGroupChat(int transfer) {
        int chatType = transfer / 100;
        return chatType == chat_group_discussion;
    }

    public static boolean isSystemGroupChat(int transfer) {
        int chatType = transfer / 100;
        return chatType == chat_group_system;
    }

    private static HandlerThread handlerThread;

    private static Handler handler;

    /**
     * Text shows its content, and images, audio, video and files show a bracketed tag; any other
     * type, such as a share or a recall, shows an empty string.
     */
    public static String displayInHistory(ChatHistory messageEntity) {
        String display = "";

        if (messageEntity.isText()) {
            display = messageEntity.content;
        } else if (messageEntity.isImage()) {
            display = "[图片]";
        } else if (messageEntity.isAudio()) {
            display = "[语音]";
        } else if (messageEntity.isVideo()) {
            display = "[视频]";
        } else if (messageEntity.isFile()) {
            display = "[文件]";
        }

        return display;
    }

    public static void playNoticeSound(Context context) {
        // The helper is built without a context, and the two-argument playMedia takes the caller's
        // context instead.
        new MediaPlayHelper().playMedia(context, R.raw.diamond);
    }

    /**
     * With a null target the text is the bare recall sentence; the prefix is "你" for the current
     * user and the quoted username for anyone else.
     */
    public static String getRecallDisplay(UserModel target) {
        String name = "";

        if (target != null) {
            if (UserManager.INSTANCE.isMyself(target.getId())) {
                name = "你";
            } else {
                name = StringUtils.formatChina("\"%s\"", target.getUsername());
            }
        }

        String prefix = "";

        if (!TextUtils.isEmpty(name)) prefix += name;

        return prefix + "撤回了一条消息";
    }

}
