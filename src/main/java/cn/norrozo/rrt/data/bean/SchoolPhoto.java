package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A photo of the school space with its praises and comments.
 */
public class SchoolPhoto extends LogItem {
    public long userId;
    public String userName;
    public String praiseType;
    public String praiseObjectId;
    public int goodCount;
    public boolean isPraise;
    public List<ClassPhotoPraise> praisers;
    public List<SchoolPhotoComment> comments;
    public String shareUrl;
    public String path;
    public String createTime;
    public String photoId;
    public String photoName;
}
