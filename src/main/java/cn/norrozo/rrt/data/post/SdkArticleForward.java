package cn.norrozo.rrt.data.post;

import java.io.Serializable;

/**
 * Forward request; privacyStatus is text here while class requests use an int view type.
 */
public class SdkArticleForward implements Serializable {

    /**
     * ArchiveId : 0
     * CategoryId : 0
     * UserId : 0
     * UserName : string
     * ArchiveSubject : string
     * PrivacyStatus : string
     * IsDraft : true
     */

    public long archiveId;
    public long categoryId;
    public long userId;
    public String userName;
    public String archiveSubject;
    public String privacyStatus;
    public boolean isDraft;
}
