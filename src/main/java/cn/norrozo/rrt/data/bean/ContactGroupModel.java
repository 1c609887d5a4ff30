/*
 * Models a chat group that can be built from a Groups database row and written back to one.
 * GroupType codes 1 to 4 are read by the is-methods and set by the marking methods. A GroupId of
 * "-1" marks the invalid sentinel that invalidInstance makes. Neither conversion touches members,
 * removed or jmGroupId.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.data.green.Groups;
import cn.norrozo.rrt.ui.im.ContactModel;

import java.util.List;

public class ContactGroupModel extends LogItem {
    private static final long serialVersionUID = 1L;

    public ContactGroupModel() {
    }

    public ContactGroupModel(Groups group) {
        // GroupId is held as text, so the row's id goes through String.valueOf.
        GroupId = String.valueOf(group.getGroup_id());
        GroupName = group.getGroup_name();
        GroupType = group.getGroup_type();
    }

    public Groups toGroupsInDB() {
        Groups groups = new Groups();
        groups.setGroup_id(GroupId);
        groups.setGroup_name(GroupName);
        groups.setGroup_type(GroupType);
        return groups;
    }

    public String GroupId;
    public String GroupName;
    public int GroupType;// group_type  //1.单聊 2.系统班级组 3.讨论组  4.消息（系统通知）

    // 专门用于表示无效对象的
    public static ContactGroupModel invalidInstance() {
        // Only GroupId is set, so GroupName is null and GroupType is 0, which matches none of the
        // type checks.
        final ContactGroupModel groupModel = new ContactGroupModel();
        groupModel.GroupId = "-1";
        return groupModel;
    }

    public boolean isInvalid() {
        // Puts the constant first, so a null GroupId gives false instead of throwing.
        return "-1".equals(GroupId);
    }

    // 标记为讨论组
    public void discussion() {
        // Overwrites any earlier type. Only the discussion and notice markers exist here, so types
        // 1 and 2 come only from a database row or a direct field write.
        GroupType = 3;
    }

    // 标记为消息
    public void notice() {
        GroupType = 4;
    }

    public boolean isDiscussion() {
        return this.GroupType == 3;
    }

    public boolean isSystem() {
        return this.GroupType == 2;
    }

    public boolean isNotice() {
        return this.GroupType == 4;
    }

    public boolean isSingle() {
        return this.GroupType == 1;
    }

    public List<ContactModel> members;
    // 用于标志本地的群聊在服务器端是否仍然存在
    public boolean removed;
    public long jmGroupId;

    /** Reply listing the user's groups; st 0 is success. */
    public class ContactGroupResult {
        public int st;
        public List<ContactGroupModel> msg;
    }
}
