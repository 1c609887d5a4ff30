package cn.norrozo.rrt.data.bean

/**
 * Description 发布书籍阅读评论实体
 */
class BookReadCommentPublishModel : LogItem() {
    /**
     * 书籍名称
     */
    var bookName: String = ""

    /**
     * 作者
     */
    var author: String = ""

    /**
     * 书籍封面
     */
    var bookCover: String = ""

    /**
     * 书籍评论星级
     */
    var starLevel: Int = 0

    /**
     * 是否推荐
     */
    var isRecommand: Boolean = false

    /**
     * 书籍评论
     */
    var bookRemark: String = ""

    /**
     * 作业id
     */
    var taskId: String = ""

    /**
     * 书籍id
     */
    var bookId: String = ""

    /**
     * 精彩片段
     */
    var wonderfulContent: String = ""

    /**
     * 读后感
     */
    var readFeel: String = ""

    /**
     * 书籍阅读评论图片
     */
    var images: String = ""
}
