/*
 * Version info record compared only by versioncode, which also serves directly as the hash, so two
 * entries with the same code are equal whatever their url or forceUpdate.
 */
package cn.norrozo.rrt.data.bean;

public class AppInfoContent extends LogItem {
	public String version;
	public String url;
	public boolean forceUpdate;
	public int versioncode;
	/**
	 * 描述
	 */
	public String description;
	public String message;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AppInfoContent that = (AppInfoContent) o;

		return versioncode == that.versioncode;

	}

	@Override
	public int hashCode() {
		return versioncode;
	}


}
