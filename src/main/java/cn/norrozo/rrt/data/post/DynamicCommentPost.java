/*
 * Log item for a comment on a dynamic: the target id, its archive source type, pId, the comment id
 * and the comment text.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class DynamicCommentPost extends LogItem {


    /**
     * id : 0
     * archiveSourceType : string
     * cP_ObjectId : 0
     * commentId : 0
     * commentText : string
     */

    public long id;
    public String archiveSourceType;
    public long pId;
    public long commentId;
    public String commentText;
}
