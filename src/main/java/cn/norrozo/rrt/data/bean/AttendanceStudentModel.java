package cn.norrozo.rrt.data.bean;

/**
 * Attendance of one student.
 */
public class AttendanceStudentModel extends LogItem {
}
