package cn.norrozo.rrt.ui.tab

import aedu.im.rrt.Connecter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.norrozo.rrt.data.bean.Weibo
import cn.norrozo.rrt.data.transfer.ChatAite
import cn.norrozo.rrt.jpush.JPushMessage
import cn.norrozo.rrt.jpush.NotificationReceiver
import cn.norrozo.rrt.ui.auth.MyQRCodeActivity
import cn.norrozo.rrt.ui.contact.MyProfileActivity
import cn.norrozo.rrt.ui.manager.GroupManager
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.manager.WebAppManager
import cn.norrozo.rrt.ui.notice.NoticeCreateActivity
import cn.norrozo.rrt.ui.setting.ChangeAccountActivity
import cn.norrozo.rrt.ui.social.DynamicArticleActivity
import cn.norrozo.rrt.ui.social.DynamicImageActivity
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.v1.ui.R

/**
 * The signed-in main screen: the guest home's tabs, with the contact tab showing the contacts,
 * the app tab the user's own apps and the 我的 tab the user; the guest's login prompts open what
 * they stand for. A chat (GroupManager.Key_Group) or push message handed over by the launcher is
 * opened once the screen is up, and the G2 chat connects.
 */
class HomeActivity : EntryActivity() {

    override val popClick = View.OnClickListener { v ->
        dismissPop()
        when (v.id) {
            R.id.add_new_log -> startActivity(Intent(activity, DynamicArticleActivity::class.java).putExtra("fromHome", true))
            R.id.add_new_image -> startActivity(Intent(activity, DynamicImageActivity::class.java).putExtra("fromHome", true))
            // Only a teacher sends notices and homework; for others the tap closes the popup.
            R.id.action_notice -> if (UserManager.isTeacherOrLeader()) startActivity(Intent(activity, NoticeCreateActivity::class.java).putExtra("message_type", 11))
            R.id.action_homework -> if (UserManager.isTeacherOrLeader()) startActivity(Intent(activity, NoticeCreateActivity::class.java).putExtra("message_type", 8))
        }
    }

    override var dynamicClick = View.OnClickListener { v ->
        if (R.id.action_dynamic_class == v.id) {
            WebAppManager.open(activity, WebAppManager.localApps().first { it.applicationId == -1001L })
        } else {
            super.dynamicClick.onClick(v)
        }
    }

    override val weiboClick = View.OnClickListener { v -> (v.getTag(R.id.tag_second) as Weibo).toDetail(activity) }

    override val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.container_user -> startActivity(Intent(activity, MyProfileActivity::class.java))
            R.id.action_me_qrcode -> startActivity(Intent(activity, MyQRCodeActivity::class.java))
            R.id.action_me_account -> startActivityForResult(Intent(activity, ChangeAccountActivity::class.java), 2028)
            else -> super.onClickListener.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.fragment_home).findViewById<View>(R.id.action_login).visibility = View.GONE
        val me = findViewById<View>(R.id.fragment_me)
        me.findViewById<View>(R.id.action_login).visibility = View.GONE
        val user = UserManager.getSignedInUser()
        me.findViewById<View>(R.id.container_user).visibility = View.VISIBLE
        me.findViewById<View>(R.id.container_user).setOnClickListener(onClickListener)
        GlideTools.avatar(glide, me.findViewById(R.id.avatar), user.id, user.userface)
        me.findViewById<TextView>(R.id.label_username).text = user.username
        // Connects in the background, to im.host/im.port.
        Connecter.connect()
        route(intent)
    }

    override fun initList() {
        super.initList()
        val layout = findViewById<LinearLayout>(R.id.container_list)
        layout.addView(getDivider())
        layout.addView(initItem(R.drawable.icon_me_qrcode, "我的二维码", R.id.action_me_qrcode))
        layout.addView(getDivider())
        layout.addView(initItem(R.drawable.icon_account, "切换账号", R.id.action_me_account))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The account switch answers 1 once it left this user: it restarts the app or logs in.
        if (requestCode == 2028 && resultCode == 1) finish()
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
