/*
 * Holds source and subject ids, a files string and body for one submission.
 */
package cn.norrozo.rrt.data.bean

class WrongBookSubmit : LogItem() {
    var sourceId: Int = 0
    var subjectId: Int = 0
    var files: String = ""
    var body: String = ""
}
