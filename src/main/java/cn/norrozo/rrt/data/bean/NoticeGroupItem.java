/*
 * Holds a notice group and its members. Equality and hashing use only groupId, so group name and
 * member list changes don't affect lookups in sets or lists.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class NoticeGroupItem extends LogItem{

    public long groupId;
    public String groupName;
    public List<NoticeGroupMember> groupMembers;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeGroupItem that = (NoticeGroupItem) o;

        return groupId == that.groupId;
    }

    @Override
    public int hashCode() {
        return (int) (groupId ^ (groupId >>> 32));
    }
}
