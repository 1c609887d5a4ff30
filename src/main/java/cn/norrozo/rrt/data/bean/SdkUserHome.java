package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * The head of a user's space: the name, the latest articles (shown as feed items, logs) and photos.
 */
public class SdkUserHome extends LogItem {
    public String userName;
    public List<SdkArticle> articles;
    public List<Weibo> logs;
    public List<UserSpacePhoto> photos;
}
