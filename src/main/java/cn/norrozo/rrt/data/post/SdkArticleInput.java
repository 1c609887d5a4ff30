package cn.norrozo.rrt.data.post;

import java.io.Serializable;
import java.util.List;

public class SdkArticleInput implements Serializable {

    /**
     * CategoryId : 0
     * Subject : string
     * Body : string
     * CoverImage : string
     * FeaturedImageList : ["string"]
     * PrivacyStatus : string
     * IsDraft : true
     * IsAllowComment : true
     * IsAllowForward : true
     */

    public long categoryId;
    public String subject;
    public String body;
    public String coverImage;
    public String privacyStatus;
    public boolean isDraft;
    public boolean isAllowComment;
    public boolean isAllowForward;
    /**
     * isSetTop is not in the field list above; false unless the caller sets it.
     */
    public boolean isSetTop;
    public List<String> featuredImageList;
}
