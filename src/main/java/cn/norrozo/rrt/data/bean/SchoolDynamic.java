package cn.norrozo.rrt.data.bean;

/**
 * A collected dynamic: a class dynamic (objectType 1) or a user dynamic (objectType 2);
 * detail() makes the feed item shown for it.
 */
public class SchoolDynamic extends LogItem {
    public int objectType;
    public ClassDynamic classDynamic;
    public UserDynamic userDynamic;
    public Weibo weibo;

    public void detail() {
        weibo = classDynamic != null ? new Weibo(classDynamic) : new Weibo(userDynamic);
    }
}
