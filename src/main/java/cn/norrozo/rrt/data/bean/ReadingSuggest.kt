/*
 * Holds one suggested book with its reader, class and rating fields, built on LogItem.
 */
package cn.norrozo.rrt.data.bean

class ReadingSuggest:LogItem(){
    var date:String=""   // for display
    var day:String=""    // for display
    var month:String=""  // for display
    var id:Long=0
    var userId:Long=0
    var bookId   :String=""
    var name     :String=""
    var author   :String=""
    var userName :String=""
    var classAlias  :String=""
    var cover    :String=""
    var createTime:String=""
    var starLevel :Int=0
    var commentCount :Int=0

    /**
     * Equality and hashCode use only bookId, so two suggestions of the same book by different
     * users count as duplicates in sets or list lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReadingSuggest

        if (bookId != other.bookId) return false

        return true
    }

    override fun hashCode(): Int {
        return bookId.hashCode()
    }


}
