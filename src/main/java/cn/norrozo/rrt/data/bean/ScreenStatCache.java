package cn.norrozo.rrt.data.bean;

/**
 * A page visit kept until it is reported: the page url and when it was shown.
 */
public class ScreenStatCache extends LogItem {
    public String url;
    public long time;
}
