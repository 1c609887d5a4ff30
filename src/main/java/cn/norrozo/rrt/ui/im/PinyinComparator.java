/*
 * Orders ContactModel by its pinYin string, always placing "#" entries last. With by 0 the order
 * is ascending, and with any other value it is descending.
 */
package cn.norrozo.rrt.ui.im;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

	/**
	 * 0 means ascending, and any other value means descending.
	 */
	int by = 0;

	public PinyinComparator() {
	}

	public PinyinComparator(int by) {
		this.by = by;
	}

	@Override
	public int compare(ContactModel lhs, ContactModel rhs) {
		// With by=0, "a" against "#" gives -1 and "#" against "b" gives 1. Other keys use
		// String.compareTo, swapped when sorting descending.
		int result = -1;
		String rhsPinYin = rhs.pinYin;
		String lhsPinYin = lhs.pinYin;
		if (by == 0) {
			if ("#".equals(lhsPinYin) && "#".equals(rhsPinYin)) {
				result = 0;
			} else if ("#".equals(rhsPinYin)) {
				result = -1;
			} else if ("#".equals(lhsPinYin)) {
				result = 1;
			} else {
				result = lhsPinYin.compareTo(rhsPinYin);
			}
		} else {
			// rhs在前面，则降序
			if ("#".equals(lhsPinYin) && "#".equals(rhsPinYin)) {
				result = 0;
			} else if ("#".equals(rhsPinYin)) {
				result = 1;
			} else if ("#".equals(lhsPinYin)) {
				result = -1;
			} else {
				result = rhsPinYin.compareTo(lhsPinYin);
			}
		}
		return result;
	}
}
