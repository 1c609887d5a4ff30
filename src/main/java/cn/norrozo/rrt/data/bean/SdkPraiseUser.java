package cn.norrozo.rrt.data.bean;

/**
 * A user who praised, as the praise service returns it.
 */
public class SdkPraiseUser extends LogItem {
    public long userId;
    public String userName;
}
