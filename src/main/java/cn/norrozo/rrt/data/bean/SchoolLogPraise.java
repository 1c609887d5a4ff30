package cn.norrozo.rrt.data.bean;

/**
 * A user who praised a school log.
 */
public class SchoolLogPraise extends LogItem {
    public long userId;
    public String userName;
}
