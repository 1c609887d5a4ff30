/*
 * Holds one membership of a user in a group, with the member's avatar, pinyin, name and role, the
 * group's id and name, and a not_login flag. All fields are plain getters and setters over the
 * combined key user_group_id.
 */
package cn.norrozo.rrt.data.green;

/**
 * Entity mapped to table GROUP__MEMBER.
 * A member of a group, keyed by group id + "_" + user id.
 */
public class Group_Member {

    /**
     * Example: group "g5" and user 12 give "g5_12", so one user in two groups takes two rows.
     */
    private String user_group_id;
    private long user_id;
    private String avatar;
    private String pinyin;
    private String user_name;
    private String group_id;
    private String group_namee;
    private int role;
    /**
     * A primitive boolean, so it defaults to false and cannot be null, unlike the flags in
     * Contact.
     */
    private boolean not_login;

    public Group_Member() {
    }

    /**
     * Sets all nine fields in parameter order; user_group_id, avatar, pinyin, user_name and
     * group_id are all Strings, so swapped arguments still compile.
     */
    public Group_Member(String user_group_id, long user_id, String avatar, String pinyin, String user_name, String group_id, String group_namee, int role, boolean not_login) {
        this.user_group_id = user_group_id;
        this.user_id = user_id;
        this.avatar = avatar;
        this.pinyin = pinyin;
        this.user_name = user_name;
        this.group_id = group_id;
        this.group_namee = group_namee;
        this.role = role;
        this.not_login = not_login;
    }

    public String getUser_group_id() {
        return user_group_id;
    }

    public void setUser_group_id(String user_group_id) {
        this.user_group_id = user_group_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_namee() {
        return group_namee;
    }

    public void setGroup_namee(String group_namee) {
        this.group_namee = group_namee;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean getNot_login() {
        return not_login;
    }

    public void setNot_login(boolean not_login) {
        this.not_login = not_login;
    }
}
