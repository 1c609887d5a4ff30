/*
 * Book record with counts, rating and metadata, plus two separate ReadingComment lists for
 * recommendations and reading records.
 */
package cn.norrozo.rrt.data.bean

class BookItem : LogItem() {
    var isReadCount: Int = 0
    var starLevel: Int = 0
    var wantReadCount: Int = 0
    var creatTime = ""
    var name = ""
    var author = ""
    var bookId = ""
    var remark = ""
    var cover = ""
    //书籍推荐
    var commentList = ArrayList<ReadingComment>()
    //书籍记录
    var isComment = true
    var readCommentList = ArrayList<ReadingComment>()
}
