package cn.norrozo.rrt.data.bean;

/**
 * A school notice, news item or archive entry.
 */
public class SchoolArchive extends LogItem {
    public long archiveId;
    public String archiveTitle;
    public String createTime;
    public String userName;
}
