// Stand-in for the JMessage SDK's NotificationClickEvent: posted when the user taps the notification
// the stand-in showed for an incoming message.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {

    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
