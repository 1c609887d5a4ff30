package cn.norrozo.rrt.data.bean;

/**
 * An image of the image wall.
 */
public class GankBeauty extends LogItem {
    public String createdAt;
    public String url;
}
