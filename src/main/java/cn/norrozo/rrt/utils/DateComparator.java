/*
 * Orders chat history newest first by the parsed time of each entry; an empty time counts as 0 and
 * so sorts as the oldest.
 */
package cn.norrozo.rrt.utils;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.ChatHistory;

import java.util.Comparator;

/**
 * 聊天记录时间排序
 */
public class DateComparator implements Comparator<ChatHistory> {

	@Override
	public int compare(ChatHistory lhs, ChatHistory rhs) {// 排序，最新的消息放在上面
		long lhsTime = 0;
		if (!TextUtils.isEmpty(lhs.time)) {
			lhsTime = DateUtil.formatStringToDateLong(lhs.time);
		}

		long rhsTime = 0;
		if (!TextUtils.isEmpty(rhs.time)) {
			rhsTime = DateUtil.formatStringToDateLong(rhs.time);
		}
		// The comparison is reversed: times 5 and 9 give 1, putting the later entry first.
		return (lhsTime < rhsTime ? 1 : (lhsTime == rhsTime ? 0 : -1));
	}
}
