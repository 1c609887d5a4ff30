/*
 * User record equal by userId alone; hashCode XORs the id's high and low 32 bits, matching
 * Long.hashCode.
 */
package cn.norrozo.rrt.data.bean;

public class AeduUser extends LogItem {
	public String phone;
	public String userName;
	public long userId;
	public boolean isFollowed;

	public AeduUser() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AeduUser aeduUser = (AeduUser) o;

		return userId == aeduUser.userId;

	}

	@Override
	public int hashCode() {
		return (int) (userId ^ (userId >>> 32));
	}
}
