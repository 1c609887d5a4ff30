package cn.norrozo.rrt.data.bean;

/**
 * A teacher a notice can be sent to.
 */
public class TeacherModel extends LogItem {
    public long teacherId;
    public String teacherName;
    public int teacherRole;
    public int userService;
}
