/*
 * Holds one class's progress on a task: submitted versus total students, its member list and a
 * lastOne flag.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.ui.notice.ClassMember

import java.util.ArrayList

class TaskClass : LogItem(){
    var classId : Long=0
    var classAlias=""
    var totalNum   =0
    var submitNum =0
    var studentItems:List<ClassMember> = ArrayList()
    var lastOne=false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskClass

        if (classId != other.classId) return false

        return true
    }

    /**
     * The hash truncates the Long classId to Int, which stays consistent with equals on classId.
     */
    override fun hashCode(): Int {
        return classId.toInt()
    }

}
