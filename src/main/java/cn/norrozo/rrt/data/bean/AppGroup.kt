/*
 * Named group of web apps; equality and hashing use groupId only, so groups with the same id match
 * whatever their contents.
 */
package cn.norrozo.rrt.data.bean

class AppGroup : LogItem() {
    var groupId = 1L
    var groupName = ""
    var apps = ArrayList<WebApp>()
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AppGroup
        return groupId == other.groupId
    }

    override fun hashCode(): Int {
        return groupId.hashCode()
    }
}
