package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * What the school space shows: face image, notices, photos, activities, news and archives.
 */
public class SchoolHome extends LogItem {
    public String schoolFace;
    public List<SchoolArchive> announcements;
    public List<UserSpacePhoto> photos;
    public List<SchoolHuodong> activities;
    public List<SchoolArchive> news;
    public List<SchoolArchive> archives;
}
