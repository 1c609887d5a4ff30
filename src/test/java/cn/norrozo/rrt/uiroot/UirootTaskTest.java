/*
 * Checks that a student in class 8001 sees a task published for that class. The test seeds one
 * task row in the stub server, signs in as user 10003 and opens the task list. It then waits until
 * the first row's content text arrives from the server.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.ClientTaskListActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootTaskTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aStudentSeesTheTaskPublishedForTheirClass() {
        JsonObject task = new JsonObject();
        task.addProperty("planId", "7001");
        task.addProperty("title", "朗读课文");
        task.addProperty("body", "朗读第三课");
        task.addProperty("pubUserId", 10001);
        task.addProperty("pubUserName", "Wang Li");
        task.addProperty("startTime", "2026-12-01 08:00");
        task.addProperty("endTime", "2099-12-31 18:00");
        task.addProperty("feedback", 1);
        JsonArray classes = new JsonArray();
        classes.add(8001);
        task.add("classIds", classes);
        server.store().table("tasks").add(task);
        signIn(server, 10003);

        // Drawn.check is given the set-up activity and returns it, and the test keeps using the
        // returned value. Here it runs before the list has loaded, and again at the end once rows
        // are shown.
        ClientTaskListActivity tasks = Drawn.check(Robolectric.buildActivity(ClientTaskListActivity.class).setup().get());
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.list)).getRefreshableView();
        // The first row's text is null until the server's answer fills the adapter; only then does
        // the title comparison make sense.
        waitFor(() -> firstRowText(list, R.id.text_content) != null);
        assertEquals("朗读课文", firstRowText(list, R.id.text_content));
        Drawn.check(tasks);
    }
}
