/*
 * An event object posted on EventBus: an action string names the event and a Bundle carries extra
 * data. The constants are prefixed with Bus's own class name, so Bus.Action_Logout and
 * BroadcastManager.Action_Logout are different strings. GroupManager and ContactManager post these
 * events.
 */
package cn.norrozo.rrt.ui.manager;

import android.os.Bundle;

public class Bus {

    private final static String className = Bus.class.getName();
    public final static String Action_Init             = className + ".Action_Init";
    public final static String Action_Apps             = className + ".Action_Apps";
    public final static String Wechat_Share            = className + "Wechat_Share";
    public final static String Action_Logout           = className + ".Action_Logout";
    public final static String Action_Internet         = className + "Action_Internet";
    public final static String Action_Wechat_Code      = className + "Action_Wechat_Code";
    public final static String Action_Local           = className + ".Action_Local";
    public final static String Action_JMessage_Login   = className + ".Action_JMessage_Login";
    public final static String Action_Resource         = className + ".Action_Resource";
    public final static String Action_Friend_Request   = className + ".Action_Friend_Request";
    public final static String Action_Friend_Agree     = className + ".Action_Friend_Agree";
    public final static String Action_Notice_Receive   = className + ".Action_Notice_Receive";

    public String action;
    public Bundle bundle;

    public Bus(String action) {
        this.action = action;
        // Every event gets its own empty Bundle, so callers can add extras without a null check.
        this.bundle = new Bundle();
    }
}
