// Stand-in for the old Umeng common library's com.umeng.common.Log (not served by any registry):
// its error log line goes to Android's log.
package com.umeng.common;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
