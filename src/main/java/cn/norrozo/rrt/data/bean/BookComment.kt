/*
 * Reading comment fields: feelings, a recommendation flag and an excerpt.
 */
package cn.norrozo.rrt.data.bean

class BookComment : LogItem() {
    var readFeel = ""
    var bookCommentId = 0
    var isRecommand = false
    var wonderfulContent = ""
}
