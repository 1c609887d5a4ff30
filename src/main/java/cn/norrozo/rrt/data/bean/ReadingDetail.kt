/*
 * Reading-task bean whose integer type marks it as a task (0), record (1) or suggestion (2), with
 * helpers to set and test that value and to decide whether a comment may be submitted.
 */
package cn.norrozo.rrt.data.bean

import java.util.ArrayList

/**
 * 读书任务
 */
class ReadingDetail : LogItem() {
    var book: BookItem = BookItem()
    var taskId: String = ""
    var name: String = ""
    var author: String = ""
    var cover: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var readDay: Int = 0
    var dayMinute: Int = 0
    var description: String = ""
    var totalUserCount: Int = 0
    var submitUserCount: Int = 0
    var type: Int = 0     //0:任务 1:记录 2:推荐
    var status: Int = 0         //任务状态：0：可提交任务
    var bookId: String = ""
    var commentCount: Int = 0
    var body: String = ""
    var readCommentList: ArrayList<ReadingComment> = arrayListOf()

    //type只能有一种值
    fun setTask() {
        type = 0x00 //阅读任务
    }

    /**
     * True only when status is 0 and the attached book reports no existing comment.
     */
    fun commentAvailable(): Boolean {
        return status == 0 && !book.isComment
    }

    /**
     * No helper sets the record value 1; that needs a direct write to type.
     */
    fun setSuggestion() {
        type = 0x02
    }

    fun isTask(): Boolean {
        return type == 0
    }

    fun isRecord(): Boolean {
        return type == 1
    }

    fun isSuggestion(): Boolean {
        return type == 2
    }

    var descexpaneded = false
}
