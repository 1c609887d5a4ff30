/*
 * Log item carrying a discussion group's name, the id of the creating user and the list of member
 * user ids.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

import java.util.List;

public class DiscussionGroup extends LogItem {

    /**
     * UserIDs : [0]
     * GroupName : string
     * CreateUserID : 0
     */

    public String groupName;
    public long createUserID;
    public List<Long> userIDs;
}
