/*
 * Holds a recording's duration and path, zero and empty until set.
 */
package cn.norrozo.rrt.data.bean

class AudioItem : LogItem() {
    var duration = 0
    var path = ""
}
