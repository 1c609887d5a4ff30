package cn.norrozo.rrt.data.bean;

/**
 * A member of a notice group; only userService 0 can receive notices.
 */
public class NoticeGroupMember extends LogItem {
    public long userId;
    public String userName;
    public long classId;
    public String spell;
    public int userService;

    public boolean isValid() {
        return userService == 0;
    }
}
