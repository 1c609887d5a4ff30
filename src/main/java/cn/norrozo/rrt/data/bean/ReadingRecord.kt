/*
 * Reading-record bean for the home-school feed, holding book details, counts and a split month and
 * day; parseFromChild fills it from a BookItem, and bookId alone decides equality and hashing.
 */
package cn.norrozo.rrt.data.bean

/**
 * ReadingRecord
 *
 *
 * 家校圈-阅读记录
 */
class ReadingRecord : LogItem() {

    /** * Name */
    var name = ""
    var isReadCount: Int = 0    //<阅读次数
    var starLevel: Int = 0      //<评分
    var comment: BookComment = BookComment()
    var day = ""
    var wantReadCount: Int = 0      //<想读次数
    /**
     * Cover
     */
    var cover = ""
    /**
     * Remark
     */
    var remark = ""
    /**
     * Author
     */
    var author = ""
    /**
     * CreatTime
     */
    var creatTime = ""
    var month = ""
    var bookId: String = ""
    var book: BookItem = BookItem()

    /**
     * Copies creation time, name, author, cover, remark and star level from the book; the book
     * property itself is not assigned here.
     */
    fun parseFromChild(book: BookItem) {
        creatTime = book.creatTime
        // A value of ten or more characters is split: indices 5 and 6 plus 月 give month, indices 8
        // and 9 give day; anything shorter leaves both as they were.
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
     * Only bookId is compared, matching hashCode, so two records for the same book count as one in
     * sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReadingRecord

        if (bookId != other.bookId) return false

        return true
    }

    override fun hashCode(): Int {
        return bookId.hashCode()
    }

}
