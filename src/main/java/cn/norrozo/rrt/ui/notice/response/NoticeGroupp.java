/*
 * Describes one group attached to a notice: its users, with their feedback state, how many have
 * and have not given feedback, and the class the group belongs to, by id and alias.
 */
package cn.norrozo.rrt.ui.notice.response;

import cn.norrozo.rrt.data.bean.LogItem;

import java.util.List;

public class NoticeGroupp extends LogItem {
    public String groupId;
    public String groupName;
    public int groupType;
    public List<NoticeUser> users;
    public int feedbackCount;// 已反馈人数
    public int notFeedbackCount;// 未反馈人数
    public long classId;
    public String classAlias;
    public boolean isAllTeacher;
}
