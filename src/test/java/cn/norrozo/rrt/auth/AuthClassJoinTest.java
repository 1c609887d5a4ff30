/*
 * Seeds a pending request from user 10004 to join class 8001, signs in as the class master and
 * opens the new-members screen for that class. Agreeing on the first data row must set the
 * request's status to 1 and add 8001 to that user's classIds in the stub store.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.contact.NewClassMembersActivity;
import cn.norrozo.rrt.ui.notice.ClassInfo;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Class join requests, agreed by the class master. */
@RunWith(RobolectricTestRunner.class)
public class AuthClassJoinTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void classJoinRequest_agreedAddsTheUserToTheClass() {
        JsonObject apply = new JsonObject();
        apply.addProperty("classId", 8001);
        apply.addProperty("userId", 10004);
        apply.addProperty("userName", "Chen Gang");
        apply.addProperty("userRole", 3);
        apply.addProperty("status", 0);
        // The test keeps this same object and reads its status later. The wait below ends only if
        // the store changes the stored object in place.
        server.store().add("classApplies", "logId", apply);
        AuthScreens.signIn("teacher01", "teach123");

        // Only classId is set, and the screen receives the class through the "class_info" extra.
        ClassInfo info = new ClassInfo();
        info.classId = 8001;
        NewClassMembersActivity screen = AuthScreens.open(NewClassMembersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewClassMembersActivity.class).putExtra("class_info", info));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_list)).getRefreshableView();
        // The pull-to-refresh list counts its header and footer views, so data has arrived only
        // when the count exceeds them. For example, with one header and one footer, a count of 3
        // means one request row, found at index getHeaderViewsCount(), which is 1.
        AuthScreens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Drawn.check(screen);
        // The row is built straight from the adapter, so its agree button can be clicked without a
        // laid-out list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.action_agree).performClick();
        AuthScreens.waitFor(() -> apply.get("status").getAsInt() == 1);

        assertEquals(1, apply.get("status").getAsInt());
        JsonArray classes = server.store().user(10004).getAsJsonArray("classIds");
        assertTrue(classes.toString().contains("8001"));
    }
}
