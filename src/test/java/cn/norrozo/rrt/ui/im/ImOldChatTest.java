package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Iq;
import aedu.im.packet.Message;

import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ImSocketServer;
import stubserver.StubServerRule;

/** The old chat (G1): MINA login through the server list, send, receive, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class ImOldChatTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Only the first test sets this, so tearDown has to allow null.
     */
    private ImSocketPeer parent;

    @After
    public void tearDown() {
        if (parent != null) parent.close();
        // Connection is process-wide, so a session left open here would let a later test's wait on
        // getSession pass at once.
        Connection.getInstance().reliseSession();
    }

    @Test
    public void logsInSendsReceivesAndAnswersTheHeartbeat() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        // A one-second heartbeat lets the final heartbeat wait finish well inside waitFor's 20 s
        // limit.
        ImSocketServer.current().setHeartbeatSeconds(1);
        // The application keeps the old chat's hub registered; the old login task asks it to connect.
        BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);
        // The login task connects asynchronously, so this polls while waitFor idles the main
        // looper.
        ImTests.waitFor(() -> Connection.getSession() != null);

        ChatMain chat = openChatWithZhaoMin();
        ((EditText) chat.findViewById(R.id.chat_dialog_edit)).setText("放学见");
        // The wait below reads the same list object fetched once, so it relies on that list being
        // the store's own table, which grows as packets arrive; from is the signed-in teacher
        // 10001 and to is the contact id 10002 set in openChatWithZhaoMin.
        chat.findViewById(R.id.chat_dialog_send_btn).performClick();
        List<JsonObject> messages = server.store().table("im_messages");
        ImTests.waitFor(() -> messages.size() == 1);
        assertEquals("10001", messages.get(0).get("from").getAsString());
        assertEquals("10002", messages.get(0).get("to").getAsString());
        assertEquals("放学见", messages.get(0).get("content").getAsString());

        // The peer uses the app's own codec, so its packets are framed exactly as the app frames
        // them.
        parent = new ImSocketPeer(g1Port(), new aedu.im.message.net.MessageCodecFactory());
        // write blocks until each packet is sent, so the login packet leaves before the chat
        // packet.
        parent.write(BasePacket.Packet.newBuilder().setFrom("Client").setTo("MessageServer")
                .setIq(Iq.IqPacket.newBuilder().setType(Iq.IqType.Set).setAction(Iq.IqAction.newBuilder()
                        .setLoginaction(Iq.LoginAction.newBuilder().setAccount("parent01").setPassword("parent123")))).build());
        // This packet reverses the first message's direction, from 10002 to 10001, and carries its
        // own guid.
        parent.write(BasePacket.Packet.newBuilder().setFrom("10002").setTo("10001")
                .setMessage(Message.MessagePacket.newBuilder().setType(Message.MessageType.Single).setGuid("G1")
                        .setBody(Message.MessageBody.newBuilder().setType(Message.MessageContentType.Plain)
                                .setContent("好的").setSender("Zhao Min").setSendtime("2026-12-17 10:00:00"))).build());
        ListView list = chat.findViewById(R.id.lv_mc_xztdh);
        ImTests.waitFor(() -> ImTests.listShows(list, "好的"));

        // The table is fetched once and polled, in the same way as im_messages above.
        List<JsonObject> heartbeats = server.store().table("im_heartbeats");
        ImTests.waitFor(() -> !heartbeats.isEmpty());
        assertEquals("10001", heartbeats.get(0).get("from").getAsString());
    }

    @Test
    public void showsTheTimeOfAMessageSentAnHourLaterInTheSameMinute() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        // The two send times are an hour apart and fall in the same minute of the hour (10:05 and
        // 11:05), so only the hour tells them apart; the later one must still get its time shown.
        for (String time : new String[]{"2020-03-07 10:05:00", "2020-03-07 11:05:00"}) {
            // This writes only to the local cache, so no server is involved; building the guid
            // from the time keeps the two entries distinct.
            RecentContactsHelper.getInstance().insertMessageChace(BasePacket.Packet.newBuilder().setFrom("10002").setTo("10001")
                    .setMessage(Message.MessagePacket.newBuilder().setType(Message.MessageType.Single).setGuid("G" + time).setAutoid(1)
                            .setBody(Message.MessageBody.newBuilder().setType(Message.MessageContentType.Plain)
                                    .setContent("好的").setSender("Zhao Min").setSendtime(time))).build(), "10002", 3);
        }

        // The screen is opened after the cache is filled so that its list loads both entries.
        ChatMain chat = openChatWithZhaoMin();
        ListView list = chat.findViewById(R.id.lv_mc_xztdh);
        // This is checked at once, with no waitFor, so the list must already be filled from the
        // cache when open returns.
        assertTrue(ImTests.listShows(list, "2020-03-07 11:05"));
    }

    /** The teacher's chat with the parent Zhao Min, opened as the contact list opens it. */
    private static ChatMain openChatWithZhaoMin() {
        // The intent carries the same model the contact list would send, with id 10002 as the chat
        // partner.
        ChatIntentModel model = new ChatIntentModel();
        model.id = "10002";
        model.name = "Zhao Min";
        model.messageType = 0;
        return ImTests.open(ChatMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatMain.class).putExtra("model", model));
    }

    /**
     * Reads the service list over a plain URL stream and takes the remoteport of its first entry;
     * org.json throws if the list is missing or empty.
     */
    private static int g1Port() throws Exception {
        // the address the server list gives the app
        org.json.JSONObject list = new org.json.JSONObject(new String(readAll(
                new java.net.URL(cn.norrozo.rrt.data.UrlConst.urlSite_service_list).openStream()), "UTF-8"));
        return list.getJSONArray("list").getJSONObject(0).getInt("remoteport");
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4 KB chunks until read returns 0 or -1; the stream is closed only when the loop
        // ends normally.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }
}
