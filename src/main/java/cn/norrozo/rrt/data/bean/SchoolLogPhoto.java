package cn.norrozo.rrt.data.bean;

/**
 * An image of a school log.
 */
public class SchoolLogPhoto extends LogItem {
    public String path;
}
