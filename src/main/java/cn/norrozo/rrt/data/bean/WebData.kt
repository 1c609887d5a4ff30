/*
 * Holds learn stage and user role as integers, both defaulting to 0.
 */
package cn.norrozo.rrt.data.bean

class WebData : LogItem() {
    var learnStage: Int = 0
    var userRole: Int = 0
}
