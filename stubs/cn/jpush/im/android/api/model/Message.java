// Stand-in for the JMessage SDK's Message: one message of a conversation, sent through and kept by
// the stand-in server.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final int id;
    private final Conversation conversation;
    private final MessageContent content;
    private final UserInfo fromUser;
    final String clientUid;
    long serverId;
    BasicCallback onSendComplete;

    Message(int id, Conversation conversation, MessageContent content, UserInfo fromUser, String clientUid) {
        this.id = id;
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
        this.clientUid = clientUid;
    }

    public int getId() {
        return id;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The other side of the conversation: a UserInfo in a single chat, a GroupInfo in a group. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendComplete = callback;
    }

    Conversation getConversation() {
        return conversation;
    }

    UserInfo getFromUser() {
        return fromUser;
    }
}
