package cn.norrozo.rrt.data.bean

/**
 * The count arrives as text in content, not as a number.
 */
class CounterDetail : LogItem() {
    /**
     * 处理类型：11收到的赞 12赠送的小红花 13提高原创作品评分
     */
    var objectType = 0


    var objectId = ""


    /**
     * 数量
     */
    var content = ""
}
