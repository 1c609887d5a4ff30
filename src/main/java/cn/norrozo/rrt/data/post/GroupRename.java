/*
 * Log item giving a group's GID and the new name for that group.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class GroupRename extends LogItem {

    /**
     * GroupGID : string
     * GroupNewName : string
     */

    public String groupGID;
    public String groupNewName;
}
