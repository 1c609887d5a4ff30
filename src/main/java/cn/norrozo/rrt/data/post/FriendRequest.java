/*
 * Log item for a friend request: the target user's id, a message and the user name.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class FriendRequest extends LogItem {

    /**
     * UserId : 0
     * Message : string
     * UserName : string
     */

    public long userId;
    public String message;
    public String userName;
}
