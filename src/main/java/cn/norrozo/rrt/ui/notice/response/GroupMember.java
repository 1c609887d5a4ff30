/*
 * Holds one member entry of a group, identified by class, group and user ids, and the non-static
 * inner Wrap holds a list of such entries under msg.
 */
package cn.norrozo.rrt.ui.notice.response;

import java.io.Serializable;
import java.util.List;

public class GroupMember implements Serializable {

    public long ClassId;
    public long GroupId;
    public long UserId;
    public String UserName;
    public String Spell;
    public int UserService;

    public class Wrap implements Serializable {
        public List<GroupMember> msg;
    }
}
