/*
 * Plain record linking an app, a group and a user with a role.
 */
package cn.norrozo.rrt.data.bean

class AppS : LogItem() {
    var appId = 0L
    var groupId = 0L
    var userId = 0L
    var userRole = 0
    var groupName = ""
}
