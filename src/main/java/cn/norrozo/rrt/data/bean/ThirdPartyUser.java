package cn.norrozo.rrt.data.bean;

/**
 * A user signed in through another service, handed on to bind an account.
 */
public class ThirdPartyUser extends LogItem {
    public String uid;
    public String name;
    public String avatar;
    public Type type;

    public enum Type {
        wechat
    }
}
