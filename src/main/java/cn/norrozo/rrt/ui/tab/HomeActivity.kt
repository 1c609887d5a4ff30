package cn.norrozo.rrt.ui.tab

import android.content.Intent
import android.os.Bundle
import cn.norrozo.rrt.data.transfer.ChatAite
import cn.norrozo.rrt.jpush.JPushMessage
import cn.norrozo.rrt.jpush.NotificationReceiver
import cn.norrozo.rrt.ui.manager.GroupManager

/**
 * The signed-in main screen: the guest home's tabs, with the contact tab showing the contacts and
 * the app tab the user's own apps. A chat (GroupManager.Key_Group) or push message handed over by
 * the launcher is opened once the screen is up.
 */
class HomeActivity : EntryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route(intent)
    }

    override fun contactTab() {
        startActivity(Intent(activity, ContactActivity::class.java))
    }

    private fun route(intent: Intent) {
        val aite = intent.getSerializableExtra(GroupManager.Key_Group)
        if (aite != null) chat(aite as ChatAite)
        val jPush = intent.getSerializableExtra(JPushMessage_Key)
        if (jPush != null) {
            // The push router opens the message's screen now that home is alive.
            sendBroadcast(Intent(activity, NotificationReceiver::class.java).putExtra(JPushMessage_Key, jPush as JPushMessage))
        }
    }

    companion object {
        private const val JPushMessage_Key = "cn.norrozo.rrt.jpush.JPushMessage.key"
    }
}
