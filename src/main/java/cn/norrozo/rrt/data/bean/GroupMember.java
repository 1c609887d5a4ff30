/*
 * Describes a group member and copies all six fields into a Group_Member database row, including
 * the not-login flag. pinYin is passed on unchanged, even when null.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.green.Group_Member;

public class GroupMember extends LogItem {
    public long userId;
    public String userName;
    public String newUserFace;
    public String pinYin;
    public int userRole;
    public boolean isNotLogin;

    public Group_Member toContactInDB() {
        Group_Member member = new Group_Member();
        member.setUser_id(userId);
        member.setAvatar(newUserFace);
        member.setPinyin(pinYin);
        member.setUser_name(userName);
        member.setRole(userRole);
        member.setNot_login(isNotLogin);
        return member;
    }
}
