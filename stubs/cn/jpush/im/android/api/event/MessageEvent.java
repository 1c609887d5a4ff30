// Stand-in for the JMessage SDK's MessageEvent: posted to the registered receivers when a message
// arrives from the stand-in server.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }
}
