package cn.norrozo.rrt.data.bean;

/**
 * A log published in the school space.
 */
public class SchoolLog extends LogItem {
    public long logId;
    public String userName;
    public String logTime;
    public String shareUrl;
    public long userId;
    public long extObjectId;
    public SchoolLogLogContent logContent;
}
