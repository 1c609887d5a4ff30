package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * Praises of a school log: whether the signed-in user praised it, the count and the users.
 */
public class SchoolLogPraiseWrap extends LogItem {
    public boolean isPraise;
    public int count;
    public List<SchoolLogPraise> list;
}
