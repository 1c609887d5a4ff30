/*
 * Chat message as the chat screen shows it, built from either a live AeduChat or a stored
 * DBMessage. The content-type checks compare against MessageManager's Type_ constants. isFromMe
 * and isRecallable compare the sender with the current user from UserManager. Equality and hashing
 * use uid alone.
 */
package cn.norrozo.rrt.ui.im;

import cn.norrozo.rrt.data.bean.AeduChat;
import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.green.DBMessage;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.StringUtils;

public class UIMessage extends LogItem{

    public String uid;
    public long senderId;
    public String senderName;
    public String senderAvatar;
    public int contentType;
    public String content;
    public String fileName;
    public long timemili;
    public String displayTime;
    /**
     * A value of zero or below means no JMessage id, and the AeduChat constructor then marks the
     * message unsent.
     */
    public int jmessageId;
    public boolean sended;

    public boolean isFromMe() {
        return senderId == UserManager.INSTANCE.getMyId();
    }

    public boolean isText() {
        return contentType == MessageManager.Type_Text;
    }

    public boolean isAudio() {
        return contentType == MessageManager.Type_Audio;
    }

    public boolean isImage() {
        return contentType == MessageManager.Type_Image;
    }

    public boolean isVideo() {
        return contentType == MessageManager.Type_Video;
    }

    public boolean isFile() {
        return contentType == MessageManager.Type_File;
    }

    public boolean isRecall() {
        return contentType == MessageManager.Type_Recall;
    }

    public UIMessage() {

    }

    public UIMessage(AeduChat msgEntity, int jmessageId) {
        // setContentType runs before contentType is copied, so the value read below is the one it
        // sets.
        msgEntity.setContentType();
        this.uid = msgEntity.uid;
        this.senderId = StringUtils.parseLong(msgEntity.from);
        this.contentType = msgEntity.contentType;
        this.content = StringUtils.convertNewLines(msgEntity.body);

        // A null body becomes "", so views can use content without null checks.
        if (content == null) {
            content = "";
        }

        this.timemili = msgEntity.sendTime;
        this.jmessageId = jmessageId;
        this.sended = jmessageId > 0;
        this.fileName = msgEntity.fileName;
    }

    /**
     * A message of the old chat as the local database keeps it.
     */
    public UIMessage(DBMessage message) {
        this.uid = message.getMessage_uid();
        this.senderId = message.getUser_from();
        this.senderName = message.getUser_from_name();
        this.senderAvatar = message.getUser_from_avatar();
        this.contentType = message.getContent_type();
        this.content = message.getContent() == null ? "" : message.getContent();
        // A record without a creation time gets 0, which isRecallable sees as far outside the
        // two-minute window.
        this.timemili = message.getCreate_time() == null ? 0 : message.getCreate_time().getTime();
        // Every status except Status_Unsend counts as sent.
        this.sended = message.getStatus() != MessageManager.Status_Unsend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UIMessage that = (UIMessage) o;

        // uid must be non-null for equals and hashCode; messages with the same uid compare equal
        // whichever constructor built them.
        return uid.equals(that.uid);

    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    public boolean isRecallable() {
        // Example: a message sent 90 seconds ago has an age of 90000 ms, which is below 120000, so
        // it is recallable if it is the user's own; at 120000 ms or more it is not.
        boolean isTimeRecallable = System.currentTimeMillis() - timemili < MessageManager.RECALL_INTERVAL;

        return isFromMe() && isTimeRecallable;
    }
}
