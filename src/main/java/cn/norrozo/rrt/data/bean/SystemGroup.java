package cn.norrozo.rrt.data.bean;

import java.util.List;
import cn.norrozo.rrt.data.green.Groups;

/**
 * A group the school set up (e.g. a class), with its members.
 */
public class SystemGroup extends LogItem {
    public String groupId;
    public String groupName;
    public List<GroupMember> systemSettedGroupMembers;

    /**
     * The group as stored on the device, of type 2 (system group).
     */
    public Groups toGroupsInDB() {
        return new Groups(groupId, groupName, 2);
    }
}
