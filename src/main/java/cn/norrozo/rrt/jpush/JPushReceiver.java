/*
 * Receives JPush broadcasts and dispatches on the intent action. Registration ids and plain
 * notifications are only logged, custom messages are classified through JPushMessage and turned
 * into a logout, a group refresh or EventBus events, opened notifications are forwarded to
 * NotificationReceiver, and connection changes are posted as an internet-access bus event. Custom
 * messages are acted on only while a valid user is signed in. Group changes update the discussion
 * group first and raise a local notification from the update callback, and tapping it again
 * reaches NotificationReceiver.
 */
package cn.norrozo.rrt.jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.norrozo.rrt.data.bean.AeduChat;
import cn.norrozo.rrt.data.bean.ChatWrap;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.NoticeManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import org.greenrobot.eventbus.EventBus;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Echo.INSTANCE.jpush("register regId:%s", regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            // Custom messages are logged even with no signed-in user, but handled only when
            // my.isValid() holds.
            UserModel my = UserManager.INSTANCE.getSignedInUser();
            JPushMessage jpushMsg = new JPushMessage(bundle);

            Echo.INSTANCE.jpush("custom: %s", jpushMsg);
            if (my.isValid()) {
                handleCustomMessage(context, jpushMsg);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String msg = bundle.getString("cn.jpush.android.ALERT");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            Echo.INSTANCE.jpush("notification received:title-%s, message-%s, extras-%s", title, msg, extra);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            openNotification(context, bundle);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
            //rich push callbacks are ignored
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            // Defaults to false when the extra is absent, which subscribers see as no internet
            // access.
            boolean connection = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

            Bus bus = new Bus(Bus.Action_Internet);
            bus.bundle.putBoolean("internet_access", connection);
            EventBus.getDefault().post(bus);
        }
    }

    private void handleCustomMessage(Context context, JPushMessage msg) {
        if (msg.isLoginElse()) {
            String deviceId = StringUtils.deviceId();
            // The logout is skipped when content equals this device's id, so a message naming this
            // device leaves the session alone.
            if (!TextUtils.equals(msg.content, deviceId)) {
                UserManager.INSTANCE.noticeLogout(msg.title);
            }
        } else if (msg.isGroupChange()) {
            groupChanged(context, msg);
        } else {
            // Types matching none of these checks leave action empty, so nothing is posted.
            String action = "";
            if (msg.isTypeResource()) {
                action = Bus.Action_Resource;
            } else if (msg.isFriendRequest()) {
                action = Bus.Action_Friend_Request;
            } else if (msg.isFriendAggree()) {
                action = Bus.Action_Friend_Agree;
            } else if (msg.isNoticeReceive()) {
                // The stored notice count is raised before the event is posted, so subscribers
                // that read it see the new value.
                addNoticeReceive();
                action = Bus.Action_Notice_Receive;
            }

            if (!TextUtils.isEmpty(action)) {
                EventBus.getDefault().post(new Bus(action));
            }
        }
    }

    private void groupChanged(Context context, JPushMessage msg) {
        // A bare "82" carries no group id and is ignored; e.g. "82456" updates group "456".
        if (msg.type.length() > 2) {
            String groupId = msg.type.substring(2);
            GroupManager.updateDiscussionGroup(groupId, jmGroupId ->
                    notice(context, msg, R.id.notification_group_change));
        }
    }

    private void openNotification(Context context, Bundle bundle) {
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        // The same extra JSON is parsed twice, as a chat wrapper and as a push message, and a
        // wrapper with non-empty extras takes precedence.
        JPushMessage jpushMsg = JasonParsons.parseToObject(extra, JPushMessage.class);
        ChatWrap chatWrap = JasonParsons.parseToObject(extra, ChatWrap.class);

        if (chatWrap != null && !chatWrap.getExtras().isEmpty()) {
            AeduChat chat = JasonParsons.parseToObject(chatWrap.getExtras(), AeduChat.class);
        } else if (jpushMsg != null) {
            Echo.INSTANCE.jpush("open notification jpush message:%s", jpushMsg);
            // The message is relayed as a broadcast extra under JPushMessage.Key rather than
            // opening a screen here.
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra(JPushMessage.Key, jpushMsg);
            context.sendBroadcast(intent);
        }
    }

    private void addNoticeReceive() {
        //通知调查数量+1
        int count = SharedPreferences.readNoticeReceive() + 1;
        // The count persists across messages, and each notice-receive push adds one.
        SharedPreferences.writeNoticeReceive(count);
    }

    private void notice(Context context, JPushMessage msg, int id) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(JPushMessage.Key, msg);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent reuses
        // the same PendingIntent and replaces its extras, so a pending tap delivers the latest
        // message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = msg.title;
        String text = msg.content;
        builder.setContentTitle(title)
                .setTicker(text)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_icon);

        // Display is left to NoticeManager, with the notification id passed in by the caller.
        NoticeManager.noticeInBackground(context, true, id, builder.build());
    }
}
