/*
 * Pairs a teacher's grade items with their role codes.
 */
package cn.norrozo.rrt.data.bean

class TeacherRole : LogItem() {
    // 老师所管的班级列表
    var gradeItems: ArrayList<GradeItem> = ArrayList()
    // 老师所有角色 UserRole
    var roles: ArrayList<Int> = ArrayList()
}
