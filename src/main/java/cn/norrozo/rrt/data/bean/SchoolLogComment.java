package cn.norrozo.rrt.data.bean;

/**
 * A comment on a school log; parentUserName names the user replied to.
 */
public class SchoolLogComment extends LogItem {
    public long commentId;
    public String userName;
    public String commentText;
    public long parentCommentId;
    public String parentUserName;
    public long userId;
    public String createTime;
}
