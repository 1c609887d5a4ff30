/*
 * Plain holder for one feed post: publish-time texts, share link, praise, comment and visitor
 * counts, viewer flags, template data, and its praise and comment lists.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class UserDynamic extends LogItem {

    public String pubTime, pubTimeDescription, monthDay, shareUrl, itemKey;
    public String toObjectId;
    public int praiseCount, commentCount, visitorCount;
    public boolean isPraise, isAllowComment, userFollowing;
    public long tenantTypeId;
    public long lineId;
    public long applicationId;
    public TemplateData templateData;
    public long cP_ObjectId;
    public String cP_Subject;

    public List<SdkPraiseUser> praiseList;
    public List<SdkCommentOutput> commentList;

}
