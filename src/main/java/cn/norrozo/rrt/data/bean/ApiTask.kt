/*
 * Task record whose identity is planId alone, so adapters deduplicate tasks by plan.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.TimeUtils

class ApiTask : LogItem() {
    var checked = false
    var color = 0
    var finished = false
    var submitNum = 0
    var totalNum = 0
    var planId = ""
    var pubUserName = ""
    var endTime = ""
    var timeSatusRemark = ""
    var startTime = ""
    var title = ""
    var content = ""
    var feedbackMethod = ""
    var image = ""
    var audio = ""
    var attachment = ""
    /**
     * Toggles selection state; calling it twice restores it.
     */
    fun check() {
        checked = !checked
    }

    /**
     * True while endTime, converted to milliseconds by TimeUtils, has not yet passed.
     */
    fun onGoing(): Boolean {
        return !TimeUtils.isExpired(TimeUtils.getTimeMiliA(endTime))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ApiTask
        return planId == other.planId
    }

    override fun hashCode(): Int {
        return planId.hashCode()
    }
}
