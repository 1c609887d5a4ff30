/*
 * Opens the dynamic and system message lists through the UirootScreens rule, with a user signed in
 * to the StubServerRule. Each test checks that the single row shows its unread marker. It then
 * taps the title bar's action label and waits until the marker becomes INVISIBLE and the stored
 * log's isRead flag is true.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.DynamicLogListActivity;
import cn.norrozo.rrt.ui.SystemLogListActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootMessagesReadTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void dynamicMessagesAreListedUnreadAndMarkedAllRead() {
        // Seeds one unread dynamic log before sign-in, so the first load returns it.
        JsonObject log = new JsonObject();
        log.addProperty("lineId", 40001);
        log.addProperty("userId", 10001);
        log.addProperty("userName", "Wang Li");
        log.addProperty("title", "赞了你的文章");
        log.addProperty("objectTitle", "春游记");
        log.addProperty("createTime", "2026-12-01 08:00:00");
        log.addProperty("isRead", false);
        server.store().table("dynamicLogs").add(log);
        signIn(server, 10002);

        DynamicLogListActivity logs = screens.open(DynamicLogListActivity.class, null);
        // The view under R.id.list is a PullToRefreshListView, and the rows live in the ListView
        // it wraps.
        ListView list = ((PullToRefreshListView) logs.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(logs);
        View row = items(list).getView(0, null, list);
        assertEquals("赞了你的文章", text(row, R.id.label_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.label_unread).getVisibility());

        // The mark-all-read action is the action label inside the screen's title bar.
        logs.findViewById(R.id.title).findViewById(R.id.action_label).performClick();
        // Builds the row again on each poll, so the check sees the adapter's current read state.
        // The marker becomes INVISIBLE, not GONE.
        waitFor(() -> items(list).getView(0, null, list).findViewById(R.id.label_unread).getVisibility() == View.INVISIBLE);
        // The read flag has been written back to the server store as well.
        assertTrue(server.store().table("dynamicLogs").get(0).get("isRead").getAsBoolean());
    }

    @Test
    public void systemMessagesAreMarkedAllRead() {
        // No system log is seeded here, so the single row comes from the store's existing data.
        signIn(server, 10002);
        SystemLogListActivity logs = screens.open(SystemLogListActivity.class, null);
        ListView list = ((PullToRefreshListView) logs.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(logs);
        assertEquals(View.VISIBLE, items(list).getView(0, null, list).findViewById(R.id.label_unread).getVisibility());

        logs.findViewById(R.id.title).findViewById(R.id.action_label).performClick();
        waitFor(() -> items(list).getView(0, null, list).findViewById(R.id.label_unread).getVisibility() == View.INVISIBLE);
        assertTrue(server.store().table("systemLogs").get(0).get("isRead").getAsBoolean());
    }
}
