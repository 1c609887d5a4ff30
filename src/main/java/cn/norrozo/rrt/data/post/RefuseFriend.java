/*
 * Request body for refusing a friend application: apply id, status id and message.
 */
package cn.norrozo.rrt.data.post;

public class RefuseFriend {

    /**
     * applyId : 0
     * statusId : 0
     * message : string
     */

    public long applyId;
    public int statusId;
    public String message;
}
