// Stand-in for Baidu Cloud Push's com.baidu.android.pushservice.PushManager (push SDK, not served by
// any registry): a plain local push service. startWork binds this device at once: it keeps a user id
// and channel id of its own (made once, kept in the app's preferences) and reports them to the app's
// PushMessageReceiver, as the SDK reports a successful bind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "baidu_push_standin";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L));
            channelId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000000L));
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_EVENT, PushMessageReceiver.EVENT_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
