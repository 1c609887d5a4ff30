/*
 * Groups app lists for one role, with identity based only on the role number.
 */
package cn.norrozo.rrt.data.bean

class UserRole:LogItem() {
    var allApps:ArrayList<WebApp> = ArrayList()
    var homeAppCats:ArrayList<WebAppCategory> = ArrayList()
    var disabledApps: List<WebApp> = ArrayList()
    var yaxuetangAppCats:ArrayList<WebAppCategory> = ArrayList()
    var userRole = 0

    /**
     * App lists are ignored, so equal role numbers mean equal objects; hashCode returns that
     * number to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserRole

        if (userRole != other.userRole) return false

        return true
    }

    override fun hashCode(): Int {
        return userRole
    }

}
