/*
 * Adds a single extras string to the members inherited from LogItem.
 */
package cn.norrozo.rrt.data.bean

class ChatWrap : LogItem() {
    var extras: String = ""
}
