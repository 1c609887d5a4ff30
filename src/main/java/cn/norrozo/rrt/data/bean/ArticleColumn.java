/*
 * Article category record, equal by categoryId alone, with hashCode folding the 64-bit id into an
 * int. The SingleChoiceItem constructor copies id, label and privacy status, leaving itemCount at
 * zero and both removed and newCreated false.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.ui.social.SingleChoiceItem;

public class ArticleColumn extends LogItem {
	public boolean removed;
	public long categoryId;
	public String categoryName;
	public int itemCount;
	public boolean newCreated;
	public int privacyStatus;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ArticleColumn that = (ArticleColumn) o;
		return categoryId == that.categoryId;
	}

	public ArticleColumn() {
	}

	public ArticleColumn(SingleChoiceItem item) {
		categoryId = item.getId();
		categoryName = item.getLabel();
		privacyStatus = item.getPrivacyStatus();
	}

	@Override
	public int hashCode() {
		return (int) (categoryId ^ (categoryId >>> 32));
	}
}
