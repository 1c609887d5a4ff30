/*
 * Log record that pairs a status id (default 0) with an applicationId (default 1).
 */
package cn.norrozo.rrt.data.post

import cn.norrozo.rrt.data.bean.LogItem

class AppStatus : LogItem() {
    var statusId: Int = 0

    var applicationId = 1L
}
