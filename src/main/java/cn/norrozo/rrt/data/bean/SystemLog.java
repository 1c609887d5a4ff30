package cn.norrozo.rrt.data.bean;

/**
 * A system message of the user's message list.
 */
public class SystemLog extends LogItem {
    public String title;
    public String content;
    public String createTime;
    public boolean isRead;
    public String link;
    public long lineId;
}
