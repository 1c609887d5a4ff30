/*
 * The first test opens a one-to-one chat with user 10002 and sends a text through the stub server.
 * It checks the stored message and its nested payload, lets a peer answer, and then reopens the
 * chat to see both messages again. The second test puts a directory where a chat database file
 * goes and expects DBHelper to fail with an SQLiteException.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.db.DBHelper;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {

    /**
     * A new stub server per test, so jm_messages starts empty and the size check below can expect
     * exactly one row.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private ActivityController<ChatActivity> open(ChatAite aite) throws Exception {
        // BaseActivity.chat(aite) sends this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(GroupManager.Key_Group, aite);
        // setup() runs the screen through create, start and resume before the services it started
        // are run.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Services started by the chat are not run by Robolectric on their own, so they are run
        // here before waiting.
        ImTests.runStartedServices();
        // The screen counts as ready only once the list has an adapter and the error panel is
        // hidden, so a failed load cannot pass.
        ImTests.waitFor(() -> controller.get().findViewById(R.id.pull_chat_list) != null
                && list(controller.get()).getAdapter() != null
                && controller.get().findViewById(R.id.container_error).getVisibility() != android.view.View.VISIBLE);
        Drawn.check(controller.get());
        return controller;
    }

    private static ListView list(ChatActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView();
    }

    @Test
    public void textIsSentThroughTheServerTheAnswerShowsAndBothStayAfterReopening() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        ImTests.Peer parent = new ImTests.Peer("usr10002");

        // 10002 is the parent's numeric id. The stub stores both sides with a "usr" prefix.
        ActivityController<ChatActivity> controller = open(ChatAite.singleInstance(10002));
        ChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.chat_dialog_edit)).setText("明天带作业本");
        chat.findViewById(R.id.chat_dialog_send_btn).performClick();

        List<JsonObject> stored = server.store().table("jm_messages");
        ImTests.waitFor(() -> stored.size() == 1);
        JsonObject sent = stored.get(0);
        assertEquals("usr10001", sent.get("from").getAsString());
        assertEquals("usr10002", sent.get("target").getAsString());
        // The app's own message is a JSON string held inside extras.extras, so it is parsed a
        // second time.
        JsonObject aeduChat = JsonParser.parseString(sent.getAsJsonObject("extras").get("extras").getAsString()).getAsJsonObject();
        assertEquals("明天带作业本", aeduChat.get("body").getAsString());
        assertEquals(101, aeduChat.get("type").getAsInt());

        // The reply uses the same nested payload shape as the app's own message, sent from 10002
        // to 10001.
        parent.send("single", "usr10001", "好的", "{\"uid\":\"a1b2\",\"from\":\"10002\",\"to\":\"10001\",\"type\":101,"
                + "\"body\":\"好的\",\"sendTime\":" + System.currentTimeMillis() + ",\"fromUserName\":\"Zhao Min\"}");
        ImTests.waitFor(() -> ImTests.listShows(list(chat), "好的"));
        // The sent text must still be listed after the reply arrives, not replaced by it.
        assertTrue(ImTests.listShows(list(chat), "明天带作业本"));

        controller.pause().stop().destroy();
        // A fresh screen for the same chat must list both messages, so they have to outlive the
        // first screen.
        ActivityController<ChatActivity> again = open(ChatAite.singleInstance(10002));
        ChatActivity reopened = again.get();
        ImTests.waitFor(() -> ImTests.listShows(list(reopened), "好的"));
        assertTrue(ImTests.listShows(list(reopened), "明天带作业本"));
        again.pause().stop().destroy();
    }

    @Test
    public void aChatDatabaseThatCannotOpenReportsItsOwnError() {
        // A directory where the user's database file belongs: SQLite cannot open it.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("rrt-green-384-7").mkdirs());
        assertThrows(android.database.sqlite.SQLiteException.class,
                () -> new DBHelper(RuntimeEnvironment.getApplication(), 7).getSession(false));
    }
}
