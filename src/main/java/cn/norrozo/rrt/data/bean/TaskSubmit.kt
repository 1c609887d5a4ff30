/*
 * Holds a task submission's text, subject, times and target class items, all defaulting to zero or
 * empty values.
 */
package cn.norrozo.rrt.data.bean

class TaskSubmit : LogItem() {
    var feedback: Int = 0
    var subjectId: Int = 0
    /**
     * Defaults to the time this object was constructed.
     */
    var startTimeBundle: TimeBundle = TimeBundle()
    var endTime: String = ""
    var startTime: String = ""
    var reciveObjectIds: MutableList<ClassItem> = ArrayList()
    var title: String = ""
    var body: String = ""
    var files: String = ""
    var subjectName: String = ""
}
