/*
 * Orders NoticeObjectMemberModel items for sorting, by first letter when sortType is 0 or by
 * member number when it is 1.
 */
package cn.norrozo.rrt.utils;

import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;

import java.util.Comparator;

/**
 * 实现自定义对比
 *
 */
public class GroupMemberComparator implements Comparator<NoticeObjectMemberModel> {

	int sortType = 0;
	
	public GroupMemberComparator(int sortType){
		this.sortType = sortType;
	}
	
	@Override
	public int compare(NoticeObjectMemberModel beforeSortItem, NoticeObjectMemberModel afterSortItem) {

		int compareResult = 1;
		
		if(sortType == 0) {
			String afterStr = afterSortItem.getFirstLetter();
			String beforeStr = beforeSortItem.getFirstLetter();
			// Entries whose first letter is "#" sort after all others; the remaining entries
			// compare with String.compareTo.
			if("#".equals(afterStr) && "#".equals(beforeStr)) {
				compareResult = 0;
			}else if("#".equals(afterStr)) {
				compareResult = -1;
			}else if("#".equals(beforeStr)) {
				compareResult = 1;
			}else {
				compareResult = beforeStr.compareTo(afterStr);
			}
		} else if(sortType == 1) {
			String afterStr = afterSortItem.getMemberNumber();
			String beforeStr = beforeSortItem.getMemberNumber();
			// Member numbers compare as strings, so "10" sorts before "9".
			compareResult = beforeStr.compareTo(afterStr);
		} else {
			// Any other sortType reports every pair as equal, so a stable sort keeps the input
			// order.
			compareResult = 0;
		}
		
		
		return compareResult;
	}

}
