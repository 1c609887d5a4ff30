/*
 * Opens the @ member picker with the valid users as JSON, but only if the input is unchanged since
 * scheduling and no picker is pending. Setting waitAt then blocks repeats.
 */
package cn.norrozo.rrt.ui.im

import android.content.Intent
import android.text.TextUtils
import cn.norrozo.rrt.ui.manager.RequestCode

class OpenAtPickerRunnable(private val watcher:InputTextWatcher,private val input: String) : Runnable {

    override fun run() {
        if (TextUtils.equals(input, watcher.chat.lastInput) && !watcher.chat.waitAt) {
            val intent = Intent(watcher.chat.activity, ChatAtActivity::class.java)
            intent.putExtra("data", watcher.chat.validUsersJson())
            watcher.chat.startActivityForResult(intent, RequestCode.Chat_At)
            watcher.chat.waitAt = true
        }
    }
}
