/*
 * Holds one group member's ids, name, spelling, role and source, plus an isCheck flag;
 * GroupMemberResult wraps a result code and a list of them.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 讨伐 选手实体
 */
public class GroupMemberModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long ClassId;
    public String CreateTime;
    public long GroupId;
    public long SchoolId;
    public String Spell;
    public long UserId;
    public String UserName;
    public int UserRole;
    public int UserService;

    public boolean isCheck;

    public class GroupMemberResult {
        public int result;
        public List<GroupMemberModel> msg;
    }


}
