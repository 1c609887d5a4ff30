/*
 * Checks that a chat message from the peer, arriving while the home screen is open, posts a
 * notification, and that tapping it opens ChatActivity for that peer. The home screen is opened
 * and its started services run before the peer sends, so the app is connected when the message
 * arrives. The notification's content intent is then sent, and started activities before
 * ChatActivity are skipped. The ChatAite in the chat intent must carry the sender's id, chat user
 * name and display name.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.tab.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ImChatNotificationTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void tappingAChatNotificationOpensThatConversation() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        ImTests.open(HomeActivity.class, null);
        ImTests.runStartedServices();
        ImTests.Peer parent = new ImTests.Peer("usr10002");
        // The extras JSON names the sender as from 10002 and gives a fromUserName. The ChatAite
        // checked below must match these, and its chat user name must match the sending account
        // usr10002.
        parent.send("single", "usr10001", "在吗", "{\"uid\":\"n1\",\"from\":\"10002\",\"to\":\"10001\",\"type\":101,"
                + "\"body\":\"在吗\",\"sendTime\":" + System.currentTimeMillis() + ",\"fromUserName\":\"Zhao Min\"}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ImTests.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification text is the message body.
        assertEquals("在吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        // Tapping may start other activities first, so each started intent that is not
        // ChatActivity is consumed until one is next; the wait repeats the scan until it finds it.
        ImTests.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            while (next != null && !ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            }
            return next != null;
        });
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChatAite aite = (ChatAite) chat.getSerializableExtra(GroupManager.Key_Group);
        assertEquals("10002", aite.id);
        assertEquals("usr10002", aite.jmUserName);
        assertEquals("Zhao Min", aite.name);
    }
}
