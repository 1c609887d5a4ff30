/*
 * After the stranger is stored, sets the chat partner's name and starts the single chat.
 */
package cn.norrozo.rrt.ui.im

import cn.norrozo.rrt.data.db.DataCallback

class StrangerStoredCallback(private val callback: UserByIdCallback) : DataCallback<ContactModel> {

    override fun call(contactModel: ContactModel) {
        callback.chat.chatAite!!.name = contactModel.userName
        callback.chat.initSingleChat()
    }
}
