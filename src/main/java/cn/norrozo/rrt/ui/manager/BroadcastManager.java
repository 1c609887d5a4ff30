/*
 * Static helpers that send system broadcasts through the application instance. The action
 * constants are built by prefixing names with this class's full name, and send(String) wraps the
 * action in a bare Intent.
 */
package cn.norrozo.rrt.ui.manager;

import android.content.Intent;

import cn.norrozo.rrt.ui.MyApplication;

public final class BroadcastManager {

    private final static String className = BroadcastManager.class.getName();
    public final static String Action_Logout       = className + ".Action_Logout";
    public final static String Action_Internet     = className + "Action_Internet";
    public final static String Action_Wechat_Code  = className + "Action_Wechat_Code";

    private BroadcastManager() {
    }

    public final static void send(String action) {
        send(new Intent(action));
    }

    public final static void send(Intent intent) {
        MyApplication.Companion.getInstance().sendBroadcast(intent);
    }
}
