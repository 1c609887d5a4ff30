/*
 * Drives the parents school list and the class resource list against a stub server. Each test
 * signs in, opens the screen with an explicit intent and polls with DeskTests.waitFor until a
 * named row is laid out before tapping it. The first two tests check that the tap starts
 * WebResourceActivity, and the first also checks the WebItem URL passed under "data". The third
 * test serves a refusing JSON body for the push log request and only checks that the list stops
 * its pull refresh.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Parents school and class resources: their lists come from the server, show their rows, and a tap opens the web resource page. */
@RunWith(RobolectricTestRunner.class)
public class DeskParentsSchoolTest {

    /**
     * A fresh stub server for each test; the third test replaces one of its responses and reads
     * the requests it received.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void articleOpensInTheWebResourcePage() throws Exception {
        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsSchoolActivity.class);
        ParentsSchoolActivity screen = DeskTests.open(ParentsSchoolActivity.class, intent).get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // shownRow is used rather than row, so the wait ends only once the ListView itself has
        // laid out a child showing the text above 0 px, and the row clicked next is that child
        // rather than a fresh adapter view.
        waitFor(() -> shownRow(list, "如何陪孩子写作业") != null);
        Drawn.check(screen);

        shownRow(list, "如何陪孩子写作业").performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebResourceActivity.class.getName(), web.getComponent().getClassName());
        // The cast also checks the extra's type: a ClassCastException here means "data" holds
        // something other than a WebItem.
        assertEquals("http://newapi.school-portal.example/apph5/parents/1.html", ((WebItem) web.getSerializableExtra("data")).url);
    }

    @Test
    public void classResourcesShowTheirRowsAndOpenOne() throws Exception {
        // Seeds one pushed resource in the stub store's classResources table before sign-in, so
        // the list's first request already finds it; its resourceName is the text the test later
        // waits for and taps.
        JsonObject pushed = new JsonObject();
        pushed.addProperty("pushId", 1);
        pushed.addProperty("resourceId", 501);
        pushed.addProperty("resourceName", "三年级口算练习");
        pushed.addProperty("classId", "8001");
        pushed.addProperty("userName", "Wang Li");
        pushed.addProperty("createTime", "2026-12-01");
        pushed.addProperty("viewUrl", "http://newapi.school-portal.example/apph5/resource/501.html");
        server.store().table("classResources").add(pushed);
        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceRecommendActivity.class);
        ResourceRecommendActivity screen = DeskTests.open(ResourceRecommendActivity.class, intent).get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_list)).getRefreshableView();
        waitFor(() -> shownRow(list, "三年级口算练习") != null);
        Drawn.check(screen);

        shownRow(list, "三年级口算练习").performClick();
        assertEquals(WebResourceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classResourcesStopLoadingWhenTheServerRefuses() throws Exception {
        // Replaces the push log response with a body whose result is false and which carries an
        // error code and message, so the screen gets a refusal instead of rows.
        server.store().putFile("http://imageapi.school-portal.example/app-api/api/v1/resource/PushLogs", "application/json",
                "{\"result\":false,\"errorCode\":2,\"errorMessage\":\"班级不存在\"}".getBytes("UTF-8"));
        signIn("parent01", "parent123");
        ResourceRecommendActivity screen = DeskTests.open(ResourceRecommendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceRecommendActivity.class)).get();
        PullToRefreshListView pull = screen.findViewById(R.id.pull_list);
        // Both halves are needed: without the received-request check, a refresh that had not
        // started yet would pass the isPullRefreshing check at once.
        waitFor(() -> server.received().stream().anyMatch(r -> r.toString().contains("PushLogs")) && !pull.isPullRefreshing());
    }
}
