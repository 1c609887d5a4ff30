/*
 * Hides loading, then stores a valid profile as a stranger before opening the chat. Null or
 * invalid output reports a user error.
 */
package cn.norrozo.rrt.ui.im

import cn.norrozo.rrt.data.bean.UserProfileOutput
import cn.norrozo.rrt.data.db.DBManager
import cn.norrozo.rrt.data.db.DataCallback

class UserByIdCallback(val chat: ChatActivity) : DataCallback<UserProfileOutput> {

    override fun call(output: UserProfileOutput?) {
        chat.cancelLoading()
        if (output != null && output.valid()) {
            DBManager.insertStranger(output, StrangerStoredCallback(this))
        } else {
            chat.userError()
        }
    }
}
