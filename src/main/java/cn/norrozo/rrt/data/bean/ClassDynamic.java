/*
 * Class activity log entry, equal by logId alone. logTypeId selects the kind: 1 article, 2 album,
 * 3 education, per the three checks; any other value matches none of them.
 */
package cn.norrozo.rrt.data.bean;

public class ClassDynamic extends LogItem {
	public String shareUrl;
	public ClassDynamicLogContent logContent;
	public String extObjectId;
	public long logId;
	public long userId;
	public int logTypeId;
	public String logTime;
	public String userName;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassDynamic that = (ClassDynamic) o;

		return logId == that.logId;

	}

	@Override
	public int hashCode() {
		return (int) (logId ^ (logId >>> 32));
	}

	public boolean isArticle() {
		return logTypeId == 1;
	}

	public boolean isAlbum() {
		return logTypeId == 2;
	}

	public boolean isEducation() {
		return logTypeId == 3;
	}
}
