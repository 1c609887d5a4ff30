/*
 * Describes one discussion group member, equal to another by userID, and copies itself into a
 * Group_Member database row.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.green.Group_Member;

public class DiscussionGroupMember extends LogItem {
    public long userID;
    public String userName;
    public String newUserFace;
    public String pinYin;
    public int role;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscussionGroupMember that = (DiscussionGroupMember) o;

        return userID == that.userID;
    }

    @Override
    public int hashCode() {
        return (int) (userID ^ (userID >>> 32));
    }


    public Group_Member toContactInDB() {
        Group_Member model = new Group_Member();
        model.setUser_id(userID);
        model.setAvatar(newUserFace);
        // A null pinyin is replaced by an empty string before it is written. The field on this
        // object also stays "" afterwards.
        if (pinYin == null) pinYin = "";
        model.setPinyin(pinYin);
        model.setUser_name(userName);
        model.setRole(role);
        // The not-login flag is not set here, unlike GroupMember.toContactInDB, so the row keeps
        // whatever default Group_Member has.
        return model;
    }

}
