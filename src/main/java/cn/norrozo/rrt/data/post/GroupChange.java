/*
 * Log item that pairs a group's GID with a list of user ids.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

import java.util.List;

public class GroupChange extends LogItem {

    /**
     * UserIDs : [0]
     * GroupGID : string
     */

    public String groupGID;
    public List<Long> userIDs;
}
