/*
 * Reading-note bean holding book details, read counts, a split month and day, and praise and
 * comment user lists; parseFromChild fills the book fields from a BookItem, and bookCommentId
 * alone decides equality and hashing.
 */
package cn.norrozo.rrt.data.bean

import java.util.ArrayList

/**
 * ReadingComment
 *
 *
 * 读书心得
 */
class ReadingComment : LogItem() {
    /**
     * 名称
     */
    var name = ""
    var isReadCound: Int = 0         //阅读过的次数
    var comment: BookComment = BookComment()
    var starLevel: Int = 0
    var cover = ""
    var remark = ""
    var author = ""
    var time = ""
    var enclosure = ""
    var imagePath = ""
    var readFeel = ""
    var wonderfulContent = ""
    var id: Long = 0    //"ID"
    var wantReadCound: Int = 0      //想读过的次数
    var day = ""
    var month = ""
    var bookCommentId = ""
    var userName = ""
    var classAlias = ""
    var book: BookItem = BookItem()
    var bookId: String = ""
    var isRecommand: Boolean = false
    var praiseUsers: ArrayList<BookCommentUser> = arrayListOf()
    var praiseUserLoaded: Boolean = false
    var commentUsers: ArrayList<BookCommentUser> = arrayListOf()
    var commentUserLoaded: Boolean = false
    /**
     * creatTime and createTime are separate fields; parseFromChild sets only creatTime.
     */
    var creatTime = ""
    var userId: Long = 0
    var createTime: String = ""

    /**
     * Copies creation time, name, author, cover, remark and star level from the given book; the
     * book property and all other fields keep their current values.
     */
    fun parseFromChild(book: BookItem) {
        creatTime = book.creatTime
        // Requires at least 10 characters so indices 5 to 9 exist; characters 5-6 plus 月 become
        // month and 8-9 become day. Shorter values leave month and day unchanged.
        if (creatTime.length >= 10) {
            month = creatTime.substring(5, 7) + "月"
            day = creatTime.substring(8, 10)
        }
        name = book.name
        author = book.author
        cover = book.cover
        remark = book.remark
        starLevel = book.starLevel
    }

    /**
     * Only bookCommentId is compared, and hashCode uses the same field, so hash-based collections
     * treat notes with one id as a single entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReadingComment

        if (bookCommentId != other.bookCommentId) return false

        return true
    }

    override fun hashCode(): Int {
        return bookCommentId.hashCode()
    }

}
