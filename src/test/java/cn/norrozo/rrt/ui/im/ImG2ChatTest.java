/*
 * Tests the G2 chat, in which the app and a second socket client talk through the stub chat
 * server. openChatWithTheParent prepares both ends in order: teacher sign-in, a friendship row and
 * loaded contacts, and the app's own connection. Then the parent's socket peer authenticates as
 * 10002, and only after that does the chat screen open. The parent field is shared with tearDown,
 * which disconnects the app and closes the peer after each test. One test sends and receives text;
 * the other has the parent send a video and long-presses it.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import aedu.im.rrt.ClientHandler;
import aedu.im.rrt.Connecter;

import cn.norrozo.v1.ui.R;

import com.norrozo.app.message.packet.AuthReqPacket;
import com.norrozo.app.message.packet.MessagePacket;
import com.norrozo.app.message.packet.Packet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

/** The G2 chat: connect and authenticate to the chat server, send, receive. */
@RunWith(RobolectricTestRunner.class)
public class ImG2ChatTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private ImSocketPeer parent;

    /**
     * Runs even after a failure; parent is null when a test failed before the peer was made.
     */
    @After
    public void tearDown() {
        Connecter.disconnect();
        if (parent != null) parent.close();
    }

    /** Signs the teacher in, connects both ends to the chat server and opens the chat with the parent. */
    private NewChatActivity openChatWithTheParent() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        // The chat is with a friend: the parent is the teacher's, so the contacts loaded below have him.
        com.google.gson.JsonObject friend = new com.google.gson.JsonObject();
        friend.addProperty("userId", 10001);
        friend.addProperty("friendId", 10002);
        server.store().table("friends").add(friend);
        // A one-element array, so the callback can assign it. String.valueOf turns even a null
        // result into the text null, so the wait ends as soon as the callback runs, whatever it
        // returns.
        final String[] contacts = {null};
        cn.norrozo.rrt.ui.manager.ContactManager.loadFromWeb(r -> contacts[0] = String.valueOf(r));
        ImTests.waitFor(() -> contacts[0] != null);
        Connecter.connect();
        // Waits until the app's session exists and is connected before the parent peer joins.
        ImTests.waitFor(() -> ClientHandler.session != null && ClientHandler.session.isConnected());

        parent = new ImSocketPeer(Integer.getInteger("im.port"), new aedu.im.rrt.MessageCodecFactory());
        // The parent authenticates first, so its first received packet must be the auth response;
        // that is why later messages are read at index 1.
        parent.write(Packet.Base.newBuilder().setAuthReq(AuthReqPacket.AuthReq.newBuilder().setUserId("10002").setPassword("hello")).build());
        ImTests.waitFor(() -> parent.received.size() == 1);
        assertTrue(((Packet.Base) parent.received.get(0)).hasAuthResp());

        return ImTests.open(NewChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class).putExtra(NewChatActivity.Key, "10002"));
    }

    @Test
    public void connectsAuthenticatesSendsAndReceives() throws Exception {
        NewChatActivity chat = openChatWithTheParent();
        ((EditText) chat.findViewById(R.id.chat_dialog_edit)).setText("周五家长会");
        chat.findViewById(R.id.chat_dialog_send_btn).performClick();
        // Two packets now: the auth response and this message.
        ImTests.waitFor(() -> parent.received.size() == 2);
        MessagePacket.Message got = ((Packet.Base) parent.received.get(1)).getMessage();
        assertEquals("10001", got.getFrom());
        assertEquals("周五家长会", got.getBody());

        // An incoming text (type 101) from the parent, which must show in the chat list.
        parent.write(Packet.Base.newBuilder().setMessage(MessagePacket.Message.newBuilder().setUid("u2").setFrom("10002")
                .setTo("10001").setBody("收到").setType(101).setStatus(2).setSendTime(System.currentTimeMillis())).build());
        ListView list = chat.findViewById(R.id.lv_mc_xztdh);
        ImTests.waitFor(() -> ImTests.listShows(list, "收到"));
    }

    @Test
    public void longPressOnAVideoMessageOpensItsMenu() throws Exception {
        NewChatActivity chat = openChatWithTheParent();
        // the parent sends a video (single chat, type 104)
        parent.write(Packet.Base.newBuilder().setMessage(MessagePacket.Message.newBuilder().setUid("u3").setFrom("10002")
                .setTo("10001").setBody("clips/7.mp4").setType(104).setStatus(2).setSendTime(System.currentTimeMillis())).build());
        ListView list = chat.findViewById(R.id.lv_mc_xztdh);
        View[] video = {null};
        // Scans only the rows the list has laid out as children, and keeps the last visible
        // video_left view it finds.
        ImTests.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(R.id.video_left);
                if (v != null && v.getVisibility() == View.VISIBLE) video[0] = v;
            }
            return video[0] != null;
        });
        // performLongClick returns true only when the press was handled.
        assertTrue(video[0].performLongClick());
    }
}
