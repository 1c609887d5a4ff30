/*
 * Holds the fields sent to post a reply: target id, reply type, recipient and text.
 */
package cn.norrozo.rrt.data.bean;

public class NewsCommentReplyInput extends LogItem {
    public long replyObjectId;
    public int replyType;
    public long toUserId;
    public String toUserName;
    public String content;
}
