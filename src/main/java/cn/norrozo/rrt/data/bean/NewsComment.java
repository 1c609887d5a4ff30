/*
 * Holds one comment on a news item, along with its review state and like state. Identity is
 * commentId alone. auditStatus 0 means pending and 2 means failed, and status() turns these into
 * display text. like() copies a like toggle's result into the comment.
 */
package cn.norrozo.rrt.data.bean;

public class NewsComment extends LogItem {

    public long commentId;
    public String createdBy;
    public long creatorId;
    public String content;
    public int likeCount;
    public String createdAt;
    public boolean currentUserIsLike;
    public int replyCount;
    public int auditStatus;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsComment that = (NewsComment) o;

        return commentId == that.commentId;

    }

    @Override
    public int hashCode() {
        return (int) (commentId ^ (commentId >>> 32));
    }

    public boolean toAudit() {
        return auditStatus == 0;
    }

    public boolean failed() {
        return auditStatus == 2;
    }

    /**
     * Returns "pending review" for 0 and "review not passed" for 2. Any other value, for example
     * 1, gives an empty string.
     */
    public String status() {
        return toAudit() ? "待审核" : failed() ? "审核未通过" : "";
    }

    /**
     * Takes both the flag and the count from the reply instead of adjusting likeCount locally.
     */
    public void like(NewsLike like) {
        currentUserIsLike = like.isLike;
        likeCount = like.newLikeCount;
    }
}
