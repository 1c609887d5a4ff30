/*
 * Handles a tap on a push notification and opens the screen it refers to. onReceive reads the
 * JPushMessage extra. If there is none, it only relaunches the app when it runs in the background.
 * If there is one, it cancels that notification, and front picks a target activity from the
 * message kind. startNow opens the target directly. When no target applies, the user is not logged
 * in, or the home screen is not alive, startFromSplash restarts the launcher activity instead and
 * hands the message on under the same extra key.
 */
package cn.norrozo.rrt.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.norrozo.rrt.data.bean.NewsItem
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.contact.NewFriendsActivity
import cn.norrozo.rrt.ui.desk.WebNormalActivity
import cn.norrozo.rrt.ui.education.NewsDetailActivity
import cn.norrozo.rrt.ui.manager.LifeManager
import cn.norrozo.rrt.ui.manager.NoticeManager
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.notice.NoticeReceiveListActivity
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.Tools
import cn.norrozo.v1.ui.R

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val item = intent.getSerializableExtra("cn.norrozo.rrt.jpush.JPushMessage.key")
        if (item != null) {
            // Removes the tapped notification using the id carried in the message.
            NoticeManager.cancel(context, (item as JPushMessage).notificationId)
            //  自己来跳转
            front(context, item)
        } else {
            // 如果是后台运行的状态, 必须要做恢复应用的处理
            if (Tools.isBackground(context)) {
                startFromSplash(context, null)
            }
        }
    }

    private fun front(context: Context, jem: JPushMessage) {
        // A group change only clears the shared group notification and opens no screen.
        if (jem.isGroupChange()) {
            NoticeManager.cancel(context, R.id.notification_group_change)
        } else {
            // Stays null for kinds not listed below; that null sends the user through the
            // launcher.
            var clazz: Class<out BaseActivity>? = null
            if (jem.isLink()) {
                clazz = WebNormalActivity::class.java
            } else if (jem.isFriendRequest()) {
                clazz = NewFriendsActivity::class.java
            } else if (jem.isFriendAggree()) {
                clazz = NewFriendsActivity::class.java
            } else if (jem.isNoticeReceive()) {
                clazz = NoticeReceiveListActivity::class.java
            } else if (jem.isEducation()) {
                clazz = NewsDetailActivity::class.java
            }

            // Any of these three conditions routes through the launcher and passes the message
            // along with it.
            if (clazz == null || !UserManager.loggedIn() || !LifeManager.isHomeAlive()) {
                startFromSplash(context, jem)
            } else {
                startNow(context, clazz, jem)
            }
        }
    }

    private fun startNow(
        context: Context,
        activity: Class<out BaseActivity>,
        jpush: JPushMessage
    ) {
        val intent = Intent(context, activity)
        // The receiver's context is not an Activity, so NEW_TASK is needed to start an activity
        // from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // For education, the Kotlin literal "\\\\" matches two backslash characters. These are
        // removed from the content before it is parsed as a NewsItem, and only its newsId is
        // passed as "data".
        if (jpush.isEducation()) {
            intent.putExtra(
                "data",
                JasonParsons.parseToObject(jpush.content.replace("\\\\", ""), NewsItem::class.java).newsId
            )
        } else if (jpush.isLink()) {
            // For a link, the URL is first run through UserManager.infoForLink, and the title is
            // left empty.
            intent.putExtra("url", UserManager.infoForLink(jpush.link)).putExtra("title", "")
        }
        context.startActivity(intent)
    }

    private fun startFromSplash(context: Context, jpush: JPushMessage?) {
        val packageName = context.packageName
        val launcherIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launcherIntent != null) {
            // NEW_TASK together with CLEAR_TASK discards the existing task, so the app starts
            // fresh from its launcher activity.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            jpush?.let {
                // The same key that onReceive reads is used here, so the launched screen can pick
                // up the message.
                launcherIntent.putExtra("cn.norrozo.rrt.jpush.JPushMessage.key", it)
            }
            context.startActivity(launcherIntent)
        }
    }

}
