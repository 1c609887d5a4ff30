/*
 * Describes a discussion group with its members. toModel turns it into a ContactGroupModel, and
 * from that a Groups database row. Equality and hashing use groupGID and treat two null ids as
 * equal.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.green.Groups;

import java.util.List;

public class DiscussionGroup extends LogItem {
    public String groupGID;
    public String groupName;
    public long createUserID;
    public List<DiscussionGroupMember> discussionGroupMemberList;
    public boolean isSystemGroup;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscussionGroup that = (DiscussionGroup) o;

        return groupGID != null ? groupGID.equals(that.groupGID) : that.groupGID == null;
    }

    @Override
    public int hashCode() {
        return groupGID != null ? groupGID.hashCode() : 0;
    }


    public ContactGroupModel toModel() {
        ContactGroupModel model = new ContactGroupModel();
        model.GroupId = groupGID;
        model.GroupName = groupName;

        // A system group becomes type 4 (notice) and any other group type 3 (discussion), so this
        // conversion never yields types 1 or 2.
        if (isSystemGroup) {
            model.notice();
        } else {
            model.discussion();
        }

        return model;
    }

    public Groups toGroupsInDB() {
        // Goes through toModel, so the row carries only the id, name and chosen type; the member
        // list is not written.
        return toModel().toGroupsInDB();
    }
}
