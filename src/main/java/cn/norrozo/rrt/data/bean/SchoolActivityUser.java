package cn.norrozo.rrt.data.bean;

/**
 * A user who joined a school activity.
 */
public class SchoolActivityUser extends LogItem {
    public long userId;
    public String userName;
}
