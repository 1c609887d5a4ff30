/*
 * Constants for notice recipient kinds: long author-type codes and int member-type indexes, one of
 * which NoticeMemberActivity passes to ViewTool.getGroupMembers when it loads teachers.
 */
package cn.norrozo.rrt.ui.notice;

public class NoticePermissionManager {

    static final long NOTICE_AUTHOR_TYPE_CLASS = 8002L;
    static final long NOTICE_AUTHOR_TYPE_GROUP = 8005L;
    static final long NOTICE_AUTHOR_TYPE_TEACHER = 8004L;
    static final long NOTICE_AUTHOR_TYPE_TEACHER_GROUP = 8010L;

    /**
     * These ints are public and not final, so any code can reassign them.
     */
    public static int TYPE_CLASS = 0;          //班级
    public static int TYPE_GROUP = 1;          //  群组
    public static int TYPE_TEACHER = 2;        // 教师 （所有教师）
    public static int TYPE_GROUP_MEMBER = 3;   //群组成员
    public static int TYPE_CLASS_MEMBER = 4;   //班级成员
    public static int TYPE_TEACHER_MEMBER = 5; //教师成员（所有老师中的一个）
}
