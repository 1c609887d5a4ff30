/*
 * Per-app flag of whether news exists, keyed by appId; equals and hashCode dereference appId, so
 * an instance from the no-argument constructor throws NullPointerException there until appId is
 * set.
 */
package cn.norrozo.rrt.data.bean;

public class AppNotice extends LogItem {
	public String appId;
	public boolean hasNews;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AppNotice that = (AppNotice) o;

		return appId.equals(that.appId);
	}

	@Override
	public int hashCode() {
		return appId.hashCode();
	}

	public AppNotice() {
	}

	public AppNotice(boolean hasNews, String appId) {
		this.hasNews = hasNews;
		this.appId = appId;
	}
}
