/*
 * Declares no members of its own and only inherits from LogItem.
 */
package cn.norrozo.rrt.data.bean

class BookAndComment : LogItem()
