/*
 * Holds a comment id, creation time and user face. Two responses are equal exactly when commentId
 * matches, and hashCode XOR-folds that id into 32 bits.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class CommentResponse implements Serializable {
    public long commentId;
    public String dateCreated;
    public String userFace; // 新的face

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommentResponse that = (CommentResponse) o;

        return commentId == that.commentId;
    }

    @Override
    public int hashCode() {
        return (int) (commentId ^ (commentId >>> 32));
    }
}
