/*
 * Message group log item whose identity is its remote group id alone, because equals and hashCode
 * read only that field.
 */
package cn.norrozo.rrt.data.post;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.LogItem;

public class MessageGroup extends LogItem {

    /**
     * Members : 0
     * LocalGroupId : string
     * GroupName : string
     * Owner : 0
     * RemoteGroupId : 0
     */

    public String members;
    public String localGroupId;
    public String groupName;
    public String owner;
    public long remoteGroupId;
    public int memberCount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageGroup that = (MessageGroup) o;

        return remoteGroupId == that.remoteGroupId;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: the high 32 bits are XORed into the low 32 bits.
        return (int) (remoteGroupId ^ (remoteGroupId >>> 32));
    }

    /**
     * Returns true if this group has no remote id yet (0), or if its group name or member count
     * differs from the other group's. Other fields are not compared.
     */
    public boolean needSync(MessageGroup another) {
        if (remoteGroupId == 0) return true;
        if (!TextUtils.equals(groupName, another.groupName)) return true;
        if (memberCount != another.memberCount) return true;
        return false;
    }
}
