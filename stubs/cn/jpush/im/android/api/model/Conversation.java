// Stand-in for the JMessage SDK's Conversation: the messages exchanged with one user or group, as
// this client received them from the stand-in server.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;

public class Conversation {

    final boolean group;
    final String targetId;
    private final Object targetInfo;
    final List<Message> messages = new ArrayList<>();
    int unreadCount;

    Conversation(boolean group, String targetId, Object targetInfo) {
        this.group = group;
        this.targetId = targetId;
        this.targetInfo = targetInfo;
    }

    /** Null while no user is logged in. */
    public static Conversation createSingleConversation(String userName) {
        return JMessageCore.conversation(false, userName, true);
    }

    public static Conversation createGroupConversation(long groupId) {
        return JMessageCore.conversation(true, String.valueOf(groupId), true);
    }

    /** A message from the logged-in user, kept in this conversation until sent with JMessageClient.sendMessage. */
    public Message createSendMessage(MessageContent content) {
        return JMessageCore.createSendMessage(this, content);
    }

    /** Newest first: skips the offset newest messages and returns at most limit older ones. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> result = new ArrayList<>();
        for (int i = messages.size() - 1 - offset; i >= 0 && result.size() < limit; i--) {
            result.add(messages.get(i));
        }
        return result;
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public boolean resetUnreadCount() {
        unreadCount = 0;
        return true;
    }

    public boolean deleteMessage(int messageId) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message message = it.next();
            if (message.getId() == messageId) {
                it.remove();
                JMessageCore.forget(message);
                return true;
            }
        }
        return false;
    }

    public boolean deleteAllMessage() {
        for (Message message : messages) {
            JMessageCore.forget(message);
        }
        messages.clear();
        return true;
    }

    Object getTargetInfo() {
        return targetInfo;
    }
}
