package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * The head of a user's space: the name and the latest articles, shown as feed items (logs).
 */
public class SdkUserHome extends LogItem {
    public String userName;
    public List<SdkArticle> articles;
    public List<Weibo> logs;
}
