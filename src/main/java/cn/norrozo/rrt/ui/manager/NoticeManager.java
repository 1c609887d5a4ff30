/*
 * Wraps the system NotificationManager in static helpers that post, cancel or clear notifications
 * by integer id. Each call looks the service up again from the given Context, so the class keeps
 * no state. The Action constants are action strings that start with this class's fully qualified
 * name.
 */
package cn.norrozo.rrt.ui.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.norrozo.rrt.ui.im.MessageManager;

/**
 * 用于管理所有需要在通知栏中出现的信息与处理
 */
public final class NoticeManager {
    private NoticeManager() {}

    /**
     * Prefix for the action constants: Action_Notice, for example, becomes this class name
     * followed by ".Action_Notice".
     */
    private static final String className = NoticeManager.class.getName();
    // 好友申请通知类型
    public static final String Action_Friend_Request = className + ".Action_Friend_Request";
    //好友添加成功类型
    public static final String Action_Friend_Agree = className + ".Action_Friend_Agree";
    // 公告类型
    public static final String Action_Notice = className + ".Action_Notice";
    //教育督导
    public static final String Action_Education = className + ".Action_Education";

    /**
     * Plays the notice sound through MessageManager only when playSound is true, then posts.
     * Posting again with the same id replaces the earlier notification with that id.
     */
    public static void noticeInBackground(Context context, boolean playSound, int id, Notification notification) {
        if (playSound) MessageManager.playNoticeSound(context);
        notificationManager(context).notify(id, notification);
    }

    /**
     * Removes only the notification posted under this id.
     */
    public static void cancel(Context context, int id) {
        notificationManager(context).cancel(id);
    }

    /**
     * cancelAll removes every notification this app has posted.
     */
    public static void clear(Context context) {
        notificationManager(context).cancelAll();
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Does the same as noticeInBackground but never plays a sound.
     */
    public static void notice(Context context, int id, Notification notification) {
        notificationManager(context).notify(id, notification);
    }
}
