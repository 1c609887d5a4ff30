/*
 * Extends the comment with reply target fields and switches identity from the inherited commentId
 * to replyId.
 */
package cn.norrozo.rrt.data.bean;

public class NewsCommentReply extends NewsComment {
    public long replyId;
    public int replyType;
    public long toUserId;
    public String toUserName;
    public String replyObjectContent;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsCommentReply that = (NewsCommentReply) o;

        return replyId == that.replyId;
    }

    /**
     * True only when replyType is 2; any other value gives false.
     */
    public boolean replyToReply() {
        return replyType == 2;
    }

    /**
     * Hashes replyId to stay consistent with the overridden equals.
     */
    @Override
    public int hashCode() {
        return (int) (replyId ^ (replyId >>> 32));
    }
}
