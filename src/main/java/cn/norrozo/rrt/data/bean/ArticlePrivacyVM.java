/*
 * Privacy option record, equal by id alone; hashCode folds the 64-bit id into an int.
 */
package cn.norrozo.rrt.data.bean;

public class ArticlePrivacyVM extends LogItem {
	public long id;
	public String name;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ArticlePrivacyVM that = (ArticlePrivacyVM) o;
		return id == that.id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
