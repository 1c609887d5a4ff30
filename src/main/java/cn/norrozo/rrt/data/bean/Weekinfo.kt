/*
 * Holds a week number with its start and end dates as strings.
 */
package cn.norrozo.rrt.data.bean

class Weekinfo : LogItem() {
    var weekNum: Int = 0
    var startDate: String = ""
    var endDate: String = ""
}
