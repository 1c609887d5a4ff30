// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (push SDK, not served by any
// registry): the receiver base class that the app extends to hear the outcome of alias/tag
// operations. The stand-in JPushInterface broadcasts ACTION_OPERATION_RESULT to the app's package;
// a subclass declared in the manifest with that action gets the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_OPERATION_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_OPERATION_RESULT.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = new JPushMessage(intent.getIntExtra(EXTRA_SEQUENCE, 0),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        if ("alias".equals(intent.getStringExtra(EXTRA_OPERATION))) {
            onAliasOperatorResult(context, message);
        } else if ("tags".equals(intent.getStringExtra(EXTRA_OPERATION))) {
            onTagOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
