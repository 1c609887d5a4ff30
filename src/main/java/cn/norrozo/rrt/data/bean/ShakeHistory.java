package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A page of shake check-in history, grouped by day.
 */
public class ShakeHistory extends LogItem {
    public List<ShakeDay> list;
    public int totalCount;
}
