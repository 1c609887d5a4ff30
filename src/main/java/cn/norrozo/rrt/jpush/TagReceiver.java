/*
 * Logs the error code JPush reports after each alias or tag operation, and does nothing else.
 */
package cn.norrozo.rrt.jpush;

import android.content.Context;

import cn.norrozo.rrt.utils.Echo;
import cn.jpush.android.service.JPushMessageReceiver;

public class TagReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, cn.jpush.android.api.JPushMessage jPushMessage) {
        Echo.INSTANCE.jpush("onAliasOperatorResult: %d", jPushMessage.getErrorCode());
    }

    @Override
    public void onTagOperatorResult(Context context, cn.jpush.android.api.JPushMessage jPushMessage) {
        Echo.INSTANCE.jpush("onTagOperatorResult: %d", jPushMessage.getErrorCode());
    }
}
