/*
 * Comment on a class activity, compared by commentId only; parentId ties a reply to the comment it
 * answers, and hashCode folds the 64-bit id into an int.
 */
package cn.norrozo.rrt.data.bean;

public class ClassDynamicComment extends LogItem {
	public long commentId;// 评论ID
	public long parentId;// 父评论ID
	public long userId;// 回复用户ID
	public String author;// 父评论用户名
	public String userFace;

	public String dateCreated;// 评论时间
	public String body;// 评论内容
	public String toUserDisplayName;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassDynamicComment that = (ClassDynamicComment) o;

		return commentId == that.commentId;

	}

	@Override
	public int hashCode() {
		return (int) (commentId ^ (commentId >>> 32));
	}
}
