/*
 * Praise entry equal by the praising user's id; unlike the other class-activity records here, it
 * does not extend LogItem.
 */
package cn.norrozo.rrt.data.bean;

public class ClassDynamicPraise {
	public String userFace;
	public long userId;//点赞人
	public String userName;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassDynamicPraise that = (ClassDynamicPraise) o;

		return userId == that.userId;

	}

	@Override
	public int hashCode() {
		return (int) (userId ^ (userId >>> 32));
	}
}
