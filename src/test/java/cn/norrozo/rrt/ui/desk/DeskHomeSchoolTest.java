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

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Home-school hub: a notice the teacher sent shows in the parent's "收到通知" row with its unread count. */
@RunWith(RobolectricTestRunner.class)
public class DeskHomeSchoolTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void receivedNoticeShowsInTheHubWithItsUnreadCount() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "明天春游，请带水壶";
        input.messageType = 11;
        input.classId = Arrays.asList(8001L);
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSchoolActivity.class);
        HomeSchoolActivity hub = Robolectric.buildActivity(HomeSchoolActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rowShows(list, "明天春游，请带水壶") && rowShows(list, "1"));

        JsonObject received = server.store().table("noticeReceived").get(0);
        assertEquals(10002, received.get("receiverId").getAsLong());
    }

    private static boolean rowShows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, list), text)) return true;
        }
        return false;
    }
}
