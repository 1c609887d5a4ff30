/*
 * Holds a user's school profile, treats it as valid only when the school id is positive, and
 * copies id and name into a new Contact with blank avatar, pinyin and phone.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.data.green.Contact

class UserProfileOutput : LogItem() {
    var schoolId: Long = 0
    var userId: Long = 0
    var userName: String = ""
    var schoolName: String = ""
    var userRoleDescription: String = ""
    var criteria: Criteria? = null

    fun valid(): Boolean {
        return schoolId > 0
    }

    fun toContactInDB(): Contact {
        val contact = Contact()
        contact.user_id = userId
        contact.avatar = ""
        contact.pinyin = ""
        contact.user_name = userName
        contact.true_name = userName
        // Needs criteria set first, since the !! throws on null; the flag is true only when sex is
        // 0.
        contact.isGender = criteria!!.sex == 0
        contact.phone = ""
        contact.isFriend = false
        return contact
    }
}
