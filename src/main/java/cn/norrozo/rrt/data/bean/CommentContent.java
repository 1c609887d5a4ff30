/*
 * Gives comments from several sources one common shape. Each of the four copying constructors maps
 * a SchoolLogComment, ClassDynamicComment, SdkCommentOutput or SchoolPhotoComment onto the same
 * author, body, parent, user and time fields. Equality and hashing use commenId only, so one
 * comment id arriving from two sources counts as one item. The constructors leave temp, type,
 * sourceType, photoId and the log fields at their defaults for callers to fill.
 */
package cn.norrozo.rrt.data.bean;

public class CommentContent extends LogItem {
    public long commenId;
    /**
     * 赞的记录
     */
    public boolean temp;

    public String author;  //评论作者

    public String body; //评论内容

    public long parentId;

    public String toUserDisplayName;

    public String dateCreated;

    public long userId;

    public int type; //赞还是评论

    public String sourceType;// 活动的类型:班级

    public String photoId;

    public long logId;

    public long logUserId;

    public String logTitle;

    public String logUserName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommentContent that = (CommentContent) o;

        return commenId == that.commenId;
    }

    @Override
    public int hashCode() {
        // XOR-folds the 64-bit id into an int, consistent with equals.
        return (int) (commenId ^ (commenId >>> 32));
    }

    //以下是实例化该实体类的几个构造方法

    public CommentContent() {
    }

    /**
     * Maps userName, commentText, parentCommentId, parentUserName and createTime onto author,
     * body, parentId, toUserDisplayName and dateCreated.
     */
    public CommentContent(SchoolLogComment comment) {

        this.commenId = comment.commentId;

        this.author = comment.userName;

        this.body = comment.commentText;

        this.parentId = comment.parentCommentId;

        this.toUserDisplayName = comment.parentUserName;

        this.userId = comment.userId;

        this.dateCreated = comment.createTime;
    }

    /**
     * Field names already match on this source, so each value is copied straight across.
     */
    public CommentContent(ClassDynamicComment comment) {

        this.commenId = comment.commentId;

        this.author = comment.author;

        this.body = comment.body;

        this.parentId = comment.parentId;

        this.toUserDisplayName = comment.toUserDisplayName;

        this.userId = comment.userId;

        this.dateCreated = comment.dateCreated;


    }

    /**
     * Same mapping as the school log constructor, except that the reply target is read from
     * toUserDisplayName instead of parentUserName.
     */
    public CommentContent(SdkCommentOutput comment) {

        this.commenId = comment.commentId;

        this.author = comment.userName;

        this.body = comment.commentText;

        this.parentId = comment.parentCommentId;

        this.toUserDisplayName = comment.toUserDisplayName;

        this.userId = comment.userId;

        this.dateCreated = comment.createTime;


    }

    /**
     * Uses the same mapping as the SdkCommentOutput constructor, read from a school photo comment.
     */
    public CommentContent(SchoolPhotoComment mComment) {

        this.commenId = mComment.commentId;

        this.author = mComment.userName;

        this.body = mComment.commentText;

        this.parentId = mComment.parentCommentId;

        this.toUserDisplayName = mComment.toUserDisplayName;

        this.userId = mComment.userId;

        this.dateCreated = mComment.createTime;
    }
}
