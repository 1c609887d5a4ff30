package cn.norrozo.rrt.data.bean;

import java.util.List;

/**
 * A personal article as the article service returns it.
 */
public class SdkArticle extends LogItem {
    public long articleId;
    public String subject;
    public String summary;
    public String body;
    public String pubTime;
    public List<String> featuredImageList;
    public long ownerId;
    public String ownerName;
    public String shareUrl;
    public long cP_ObjectId;
    public String cP_Subject;
}
