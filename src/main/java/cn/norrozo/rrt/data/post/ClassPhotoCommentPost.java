package cn.norrozo.rrt.data.post;

public class ClassPhotoCommentPost {

    /**
     * photoId : string
     * cP_ObjectId : 0
     * commentId : 0
     * commentText : string
     */

    public String photoId;
    /**
     * Holds the value listed above as cP_ObjectId.
     */
    public long pId;
    public long commentId;
    public String commentText;
}
