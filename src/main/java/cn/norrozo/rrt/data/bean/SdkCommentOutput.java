package cn.norrozo.rrt.data.bean;

/**
 * A comment as the comment service returns it.
 */
public class SdkCommentOutput extends LogItem {
    public long commentId;
    public String userName;
    public String commentText;
    public long parentCommentId;
    public String toUserDisplayName;
    public long userId;
    public String createTime;
}
