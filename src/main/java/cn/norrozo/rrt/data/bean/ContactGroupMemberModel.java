/*
 * Represents one member of a contact group. It is built from a Group_Member database row and can
 * be turned into a ContactModel. Role checks compare UserRole with UserType values, and members
 * sort by PinYin, with getFirstLetter giving the letter of each alphabetical section.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

import android.text.TextUtils;

import cn.norrozo.rrt.data.green.Group_Member;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.ui.im.ContactModel;

public class ContactGroupMemberModel extends LogItem {

    private static final long serialVersionUID = 1L;

    public ContactGroupMemberModel() {
    }

    /**
     * Copies every column of the row, including the group id and name, so the model records which
     * group it came from.
     */
    public ContactGroupMemberModel(Group_Member member) {

        UserId = member.getUser_id();

        Photo = member.getAvatar();

        PinYin = member.getPinyin();

        UserName = member.getUser_name();

        UserRole = member.getRole();

        groupId = member.getGroup_id();

        groupName = member.getGroup_namee();

        IsNotLogin = member.getNot_login();
    }

    public long UserId;
    public String Photo;
    public String PinYin;
    public String UserName;
    public int UserRole;
    public String groupId;
    public String groupName;
    public boolean IsNotLogin;

    public boolean isStudent() {
        return UserRole == UserType.Student.getValue();
    }

    public boolean isParent() {
        return UserRole == UserType.Parent.getValue();
    }

    /**
     * Any role other than student or parent counts as teacher, including unknown or zero values.
     */
    public boolean isTeacher() {
        return !isStudent() && !isParent();
    }

    public String getFirstLetter() {
        // A null or empty pinyin falls into the "#" section; otherwise the first character is
        // upper-cased, so "zhang" gives "Z".
        if (TextUtils.isEmpty(PinYin)) return "#";

        return PinYin.substring(0, 1).toUpperCase();
    }

    public static int compareByPinyin(ContactGroupMemberModel o1, ContactGroupMemberModel o2) {
        // Uses plain lexicographic String order, so upper-case letters sort before lower-case
        // ones. A null PinYin on either side throws NullPointerException.
        return o1.PinYin.compareTo(o2.PinYin);
    }

    public ContactModel toContactModel() {
        ContactModel model = new ContactModel();
        // ContactModel keys users by string, so the numeric id is converted with String.valueOf.
        model.userId = String.valueOf(UserId);
        model.userName = UserName;
        model.userRole = UserRole;
        return model;
    }

    /** Reply listing a group's members; st 0 is success. */
    public class ContactGroupMemberResult {
        public int st;
        public List<ContactGroupMemberModel> msg;
    }
}
