package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * The shake check-ins of one day.
 */
public class ShakeDay extends LogItem {
    public String day;
    public List<ShakeItem> list;
}
