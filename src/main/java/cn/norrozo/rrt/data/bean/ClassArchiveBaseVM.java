/*
 * Summary record of a class activity, equal by activityId alone; hashCode folds the 64-bit id, so
 * distinct ids can still share a hash.
 */
package cn.norrozo.rrt.data.bean;

public class ClassArchiveBaseVM extends LogItem {
	public long activityId;
	public String extObjectId;
	public String title;
	public String summary;
	public String userName;
	public String pubTime;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassArchiveBaseVM that = (ClassArchiveBaseVM) o;

		return activityId == that.activityId;
	}

	@Override
	public int hashCode() {
		return (int) (activityId ^ (activityId >>> 32));
	}
}
