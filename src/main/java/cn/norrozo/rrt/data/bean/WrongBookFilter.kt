/*
 * Holds wrong-book filter fields; student and source ids stay null when unset.
 */
package cn.norrozo.rrt.data.bean

class WrongBookFilter : LogItem() {
    var studentId: Long? = null
    var subjectName: String = ""
    var timeStart: String = ""
    var timeEnd: String = ""
    var sourceId: Int? = null
}
