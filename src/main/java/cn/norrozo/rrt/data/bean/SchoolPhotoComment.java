/*
 * Same seven fields, names and types as SdkCommentOutput, where SchoolLogComment has
 * parentUserName in place of toUserDisplayName.
 */
package cn.norrozo.rrt.data.bean;

/**
 * A comment on a school photo.
 */
public class SchoolPhotoComment extends LogItem {
    public long commentId;
    public String userName;
    public String commentText;
    public long parentCommentId;
    public String toUserDisplayName;
    public long userId;
    public String createTime;
}
