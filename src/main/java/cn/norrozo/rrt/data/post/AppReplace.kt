/*
 * Log record that carries an old and a new applicationId, both defaulting to 1.
 */
package cn.norrozo.rrt.data.post

import cn.norrozo.rrt.data.bean.LogItem

class AppReplace : LogItem() {

    // 旧的applicationId
    var oldApplicationId = 1L

    // 新的applicationId
    var newApplicationId = 1L
}
