/*
 * Describes one user in a follow list, with three follow flags, a role and a school name. Equality
 * and hashing rest on userId alone.
 */
package cn.norrozo.rrt.data.bean

class FollowUser : LogItem() {

    /**
     * 相互关注
     */
    var following: Boolean = false

    /**
     * 老师
     */
    var followt: Boolean = false

    /**
     * 关注
     */
    var followed: Boolean = false

    /**
     * 用户id
     */
    var userId: Long = 0

    var userName: String = ""

    /**
     * 用户角色 1学生、2家长、3老师
     */
    var userRole: Int = 0

    var schoolName: String = ""

    /**
     * Roles 1 and 2 map to their own labels. Any other value, including the default 0, falls
     * through to the teacher label.
     */
    fun roleName(): String {
        return when (userRole) {
            1 -> "学生"
            2 -> "家长"
            else -> "老师"
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FollowUser

        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        return userId.hashCode()
    }


}
