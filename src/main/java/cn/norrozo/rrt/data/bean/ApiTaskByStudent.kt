/*
 * One student's submission, identified by userId, whose enclosure text may hold a serialized
 * FileBundle.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.JasonParsons

class ApiTaskByStudent : LogItem() {
    var userId: Long = 0
    var userName = ""
    var body = ""
    var enclosure = ""
    var fileBundle = FileBundle()
    /**
     * Parses enclosure only when it mentions audios; otherwise fileBundle keeps its previous
     * value, which is empty by default.
     */
    fun parseFiles() {
        if (enclosure.contains("audios")) {
            val bundle = JasonParsons.parseToObject(enclosure, FileBundle::class.java) as FileBundle?
            this.fileBundle = bundle!!
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ApiTaskByStudent
        return userId == other.userId
    }

    override fun hashCode(): Int {
        return userId.hashCode()
    }
}
