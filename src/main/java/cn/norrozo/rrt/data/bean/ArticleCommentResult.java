/*
 * Holds one page of comments with a result code, a page count and a total count.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleCommentResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public int result;
    public int count;
    public int TotalCount;
    public List<CommentModel> items;

    /**
     * Describes a comment together with the comment it replies to, in the To fields; the items
     * list above holds CommentModel, not this type.
     */
    public class ArticleCommentModel {
        public long CommentId;
        public String UserFace;
        public long UserId;
        public String UserName;
        public String CommentText;
        public String PubTime;
        public long ToCommentId;
        public String ToCommentText;
        public long ToUserId;
        public String ToUserName;
        public String ToPubTime;
        public String ToUserFace;

    }
}
