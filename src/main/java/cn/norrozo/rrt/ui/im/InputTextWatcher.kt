/*
 * Keeps the chat input controls in step with the text box: the send button shows only while there
 * is text. It also tracks the trimmed input so the @ member picker can be opened in group chats.
 */
package cn.norrozo.rrt.ui.im

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

class InputTextWatcher(val chat:ChatActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // 判断输入框是否有内容
        if (chat.inputContent!!.text.toString().isNotEmpty()) {
            chat.sendButton!!.setVisibility(View.VISIBLE)
            chat.plusFuntions!!.setVisibility(View.GONE)
            chat.plusArea!!.setVisibility(View.GONE)
        } else {
            chat.sendButton!!.setVisibility(View.GONE)
            chat.plusFuntions!!.setVisibility(View.VISIBLE)
        }
    }

    override fun afterTextChanged(s: Editable) {
        val input = s.toString().trim { it <= ' ' }
        if (!TextUtils.equals(input, chat.lastInput)) {
            chat.lastInput = input
        }
        //仅在群聊中输入以@结尾时弹出成员选择
        if (null == chat.chatAite!!.id || !chat.chatAite!!.isGroup() || input.isEmpty() || !input.endsWith("@")) {
            return
        }

        // The picker opens 500 ms later, and only if lastInput still equals this input, so further
        // typing cancels it.
        chat.handler!!.postDelayed(OpenAtPickerRunnable(this,input), 500)
    }
}
