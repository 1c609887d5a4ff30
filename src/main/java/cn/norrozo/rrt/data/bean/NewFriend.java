/*
 * Holds one friend request and lets the user answer it. statusId 0 means not yet answered. agree()
 * sets 1 with the label "agreed", and disagree() sets -1 with the label "rejected", so isNew()
 * turns false after either call. Identity rests only on applyId.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class NewFriend implements Serializable {
    public long applyId;
    public long applyUserId;
    public int statusId;
    public String statusDescription;
    public String applyUserName;

    public boolean isNew() {
        return statusId == 0;
    }

    public void agree() {
        statusId = 1;
        statusDescription = "已同意";
    }

    public void disagree() {
        statusId = -1;
        statusDescription = "已拒绝";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewFriend newFriend = (NewFriend) o;

        // Status is ignored here, so a request before and after agree() still counts as the same
        // entry.
        return applyId == newFriend.applyId;
    }

    @Override
    public int hashCode() {
        return (int) (applyId ^ (applyId >>> 32));
    }
}
