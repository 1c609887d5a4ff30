/*
 * Orders users by pinyin using plain, case-sensitive string comparison.
 */
package cn.norrozo.rrt.ui.im

import cn.norrozo.rrt.data.transfer.User
import java.util.Comparator

object UserOrderComparator : Comparator<User> {

    override fun compare(lhs: User, rhs: User): Int {
        return lhs.pinyin.compareTo(rhs.pinyin)
    }
}
