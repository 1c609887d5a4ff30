/*
 * Orders chat histories with group chats ahead of single chats. Within the same kind, newer time
 * comes first. Times are parsed through DateUtil, and an empty time counts as 0, so it sorts last.
 */
package cn.norrozo.rrt.utils;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.ChatHistory;

import java.util.Comparator;

public class ChatComparator implements Comparator<ChatHistory> {


    @Override
    public int compare(ChatHistory lhs, ChatHistory rhs) {

        // Starts as -1 (lhs first) and changes only when lhs must go later or the times are equal.
        int x = -1;
        if(isGroup(lhs)^isGroup(rhs)) {
            if(!isGroup(lhs))
                x=1;
        }else {
            long lhsLong=0l;
            if(!TextUtils.isEmpty(lhs.time))
                lhsLong = DateUtil.formatStringToDateLong(lhs.time);
            long rhsLong=0l;
            if(!TextUtils.isEmpty(rhs.time))
                rhsLong = DateUtil.formatStringToDateLong(rhs.time);
            if(lhsLong < rhsLong)
                x = 1;
            else if(lhsLong == rhsLong)
                x = 0;
        }
        return x;
    }

    boolean isGroup(ChatHistory chatHistory){
        return !chatHistory.singleChat;
    }
}
