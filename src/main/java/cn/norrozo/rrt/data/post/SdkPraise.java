package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

/**
 * Same fields as SdkComment; to_ObjectId is text while cP_ObjectId is numeric.
 */
public class SdkPraise extends LogItem {

    /**
     * CommentId : 0
     * TenantTypeId : 0
     * cP_ObjectId : 0
     * to_ObjectId : 0
     * body : string
     * subject : string
     * number : string
     * toOwnerId : 0
     * toOwnerName : string
     */

    public long commentId;
    public long tenantTypeId;
    public long cP_ObjectId;
    public String to_ObjectId;
    public String body;
    public String subject;
    public String number;
    public long toOwnerId;
    public String toOwnerName;
}
