/*
 * Lists numbered user roles with display names; ids 3 to 9 are teacher roles, and each role can
 * hold one receiver row.
 */
package cn.norrozo.rrt.ui.notice;

public enum TeacherRole {

    student(1, "学生"),
    parent(2, "家长"),
    subjectTeacher(3, "科任教师"),
    classTeacher(4, "班主任"),
    gradeTeacher(5, "年级主任"),
    principal(6, "校领导"),
    prepLeader(7, "备课组长"),
    researchLeader(8, "教研主任"),
    staff(9, "教职工");

    public int id;
    public String name;

    /**
     * Mutable and shared through the enum constant; teacherJ overwrites it on each load.
     */
    public Receiver receiver;

    TeacherRole(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }
}
