// Stand-in for Baidu Cloud Push's com.baidu.android.pushservice.PushSettings (push SDK, not served
// by any registry): the SDK's debug-log switch; the local stand-in writes no SDK log, so it only
// keeps the setting.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    private static boolean debugMode;

    public static void enableDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }
}
