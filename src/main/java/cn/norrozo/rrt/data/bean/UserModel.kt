/*
 * Describes a user through identity, token, school, class, role data and assorted flags. The
 * is-role checks compare userrole with UserType values. Validity and userRoleName depend on
 * curRole, so a model with no selected role counts as invalid. The companion factories build a
 * model from a contact or group member, or build an invalid placeholder with id -1. Equality and
 * hash use only id.
 */
package cn.norrozo.rrt.data.bean

import android.text.TextUtils
import cn.norrozo.rrt.enums.UserType
import cn.norrozo.rrt.ui.im.ContactModel
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.cache.XmlCache
import cn.norrozo.rrt.utils.TimeUtils

class UserModel : LogItem() {
    var id: Long = 0
    //1 学生；2 家长；3教师
    var userrole: Int = 0
    var username: String = ""
    var nickname: String = ""
    var userface: String = ""
    var account: String = ""
    var password: String = ""
    var token: String = ""
    var schoolid: Long = 0
    var classid: Long = 0

    var schoolname: String = ""
        get() = if (isValid && TextUtils.isEmpty(field)) "暂未加入任何学校" else field

    var score: Int = 0
    var phone: String = ""
    var signTime: Long = 0
    //1系统，2qq，3微信 4新浪
    var loginType: Int = 0
    //班级名称 由班级id和年级名称拼接而成
    var className: String = ""
    //是否需要完善信息
    var isNeedInfo: Boolean = false
    var infoUrl: String = ""
    var loginTime: Long = 0
    // 旧版登录状态与个人统计（积分、联系人、日志、微博数）
    var isLogin: Boolean = false
    var integral: Int = 0
    var contactCount: Int = 0
    var blogCount: Int = 0
    var weiboCount: Int = 0
    //省代码 反值
    var proviceId: String = ""
    //市代码 反值
    var cityId: String = ""
    //区代码 反值
    var areaId: String = ""
    //本地头像
    var localAvatar: String = ""
    var userInfo: UserInfo? = null
    // 应用及权限
    var webApps: List<WebApp>? = null
    // 0 未更新; 1-已更新
    var homeAppUpdated: Boolean = false
    var schoolAppUpdated: Boolean = false

    // 1-需要提示绑定微信
    var needBindWechat: Boolean = false

    var errorMessage: String = ""

    var appInfo5_0: ArrayList<UserRole> = ArrayList()

    // 当前选择的用户角色
    var curRole: UserRole? = null

    // 学段1.小学2.中学3.高中
    var learnStage: Int = 0
    fun isPrimarySchool(): Boolean {
        return learnStage == 1
    }

    fun isJuniorHighSchool(): Boolean {
        return learnStage == 2
    }

    fun isSeniorHighSchool(): Boolean {
        return learnStage == 3
    }

    // 单个聊天屏蔽 0：所有聊天,1:屏蔽系统-家长互通
    var systemGroupChatDisabled: Boolean = false
    var isMaster: Boolean = false

    // 是否有小孩: 1-有; 0-无;
    var child: Boolean = false

    //学生打卡相关
    var juniorStudent: Boolean = false
    var studentId: Long = 0
    var lastCheckinTime: Long = 0

    val testAccount: Array<String>
        get() = arrayOf("1000001", "1000002", "1000003", "1000004", "1000005", "T10001", "1000006", "1000007", "tt001")
    /**
     * True only when account exactly matches one entry of the fixed list.
     */
    val isTestAccount: Boolean
        get() = testAccount.contains(account)

    val userRoleName: String
        get() {
            var roleName = ""
            // Checks every UserType and keeps the last one whose value equals curRole's userRole.
            // The result is empty when curRole is null or nothing matches.
            for (role in UserType.values()) {
                if (curRole != null && role.value == curRole!!.userRole) {
                    roleName = role.getName()
                }
            }
            return roleName
        }

    fun isStudent(): Boolean {
        return userrole == UserType.Student.value
    }

    fun isParent(): Boolean {
        return userrole == UserType.Parent.value
    }

    fun isTeacher(): Boolean {
        return userrole == UserType.Teacher.value
    }

    fun isLeader(): Boolean {
        return userrole == UserType.Leader.value
    }

    val isInvalid: Boolean
        get() = id == -1L || null == curRole

    val isValid: Boolean
        get() = !isInvalid

    val is66NotInitiated: Boolean
        get() = (userrole == 1 || userrole == 2) && learnStage == 0

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || javaClass != other.javaClass)
            return false
        val userModel = other as UserModel?
        return id == userModel!!.id
    }

    fun checkedInToday(): Boolean = TimeUtils.isToday(lastCheckinTime)

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids give
        // equal hashes.
        return (id xor id.ushr(32)).toInt()
    }

    /**
     * An id of -1 makes isInvalid true.
     */
    private fun setInvalidId() = run { id = -1 }

    fun hasManyRoles(): Boolean = appInfo5_0.size > 1

    var preschool: Boolean = false //学前班

    companion object {
        private const val serialVersionUID = -5772990299816632796L

        fun generateInvalidInstance(): UserModel {
            val user = UserModel()
            // Returned in place of a real user. setInvalidId makes it invalid, and token and
            // avatar are cleared.
            user.errorMessage = "请稍候再试!"
            user.setInvalidId()
            user.token = ""
            user.localAvatar = ""
            return user
        }

        fun fromContact(contact: ContactModel): UserModel {
            val user = UserModel()
            // The contact holds userId as text, so it is parsed here. What happens on non-numeric
            // input depends on StringUtils.parseLong.
            user.id = StringUtils.parseLong(contact.userId)
            user.username = contact.userName
            return user
        }

        /**
         * Keeps the user's points (experience) on the device, under the user's id.
         */
        @JvmStatic
        fun writeScore(userId: Long, score: Int) {
            // The key is the id followed by _score_; for example, user 42 is stored under
            // 42_score_.
            XmlCache.getInstance().putInt(userId.toString() + "_score_", score)
        }

        fun fromGroupMember(contact: ContactGroupMemberModel): UserModel {
            val user = UserModel()
            // Only id and username are copied. curRole stays null, so the result reads as invalid.
            user.id = contact.UserId
            user.username = contact.UserName
            return user
        }
    }
}
