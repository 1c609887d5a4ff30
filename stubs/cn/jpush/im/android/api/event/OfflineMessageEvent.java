// Stand-in for the JMessage SDK's OfflineMessageEvent: posted after login for a conversation that
// received messages while this user was logged out.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

public class OfflineMessageEvent {

    private final Conversation conversation;

    public OfflineMessageEvent(Conversation conversation) {
        this.conversation = conversation;
    }
}
