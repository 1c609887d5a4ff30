package cn.norrozo.rrt.data.bean

/**
 * A numbered option from the server's lists (wrong-book subjects and sources).
 */
class KeyValue : LogItem() {
    var key: Int = 0
    var value: String = ""
}
