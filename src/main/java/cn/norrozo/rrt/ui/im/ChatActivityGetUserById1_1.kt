package cn.norrozo.rrt.ui.im

import cn.norrozo.rrt.data.db.DataCallback

class ChatActivityGetUserById1_1(private val callback: ChatActivityGetUserById1) : DataCallback<ContactModel> {

    override fun call(contactModel: ContactModel) {
        // chatAite must be non-null here. It takes the stored user name before the single chat is
        // set up.
        callback.chat.chatAite!!.name = contactModel.userName
        callback.chat.initSingleChat()
    }
}
