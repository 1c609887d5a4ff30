package cn.norrozo.rrt.data.bean

/**
 * A user who praised or commented on a book comment; comment is empty for a praise.
 */
class BookCommentUser : LogItem() {
    var userId: Long = 0
    var userName: String = ""
    var comment: String = ""
}
