/*
 * Counters and an id that outside code can read but not assign.
 */
package cn.norrozo.rrt.data.bean

class UserInfo : LogItem() {

    var fansCount: Int = 0
        private set
    var followCount: Int = 0
        private set
    var signDay: Int = 0
        private set
    var useId: Int = 0
        private set
}
