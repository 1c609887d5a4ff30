package cn.norrozo.rrt.ui.im;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

	int by = 0;

	public PinyinComparator() {
	}

	public PinyinComparator(int by) {
		this.by = by;
	}

	@Override
	public int compare(ContactModel lhs, ContactModel rhs) {
		int result = -1;
		String str2 = rhs.pinYin;
		String str1 = lhs.pinYin;
		if (by == 0) {
			if ("#".equals(str1) && "#".equals(str2)) {
				result = 0;
			} else if ("#".equals(str2)) {
				result = -1;
			} else if ("#".equals(str1)) {
				result = 1;
			} else {
				result = str1.compareTo(str2);
			}
		} else {
			// rhs在前面，则降序
			if ("#".equals(str1) && "#".equals(str2)) {
				result = 0;
			} else if ("#".equals(str2)) {
				result = 1;
			} else if ("#".equals(str1)) {
				result = -1;
			} else {
				result = str2.compareTo(str1);
			}
		}
		return result;
	}
}
