/*
 * Sends a notice and a homework item as the teacher straight through Network.getNewApi(), then
 * inspects the pull-to-refresh list of HomeSchoolActivity. The first test switches to the parent
 * account and waits for the notice's row with unread count "1" and the homework row, then checks
 * that the stored receipt names receiver 10002. The second test stays signed in as the teacher,
 * waits for the four row titles, and opens the sent-notice and homework screens from their rows,
 * each of which must list what was just sent.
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

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.notice.NoticeSendListActivity;
import cn.norrozo.rrt.ui.notice.WorkListTeacherActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * Home-school hub: a notice the teacher sent shows in the parent's "收到通知" row with its unread count; the teacher's
 * hub shows its four rows and opens the sent notices and homework, which list what the teacher just sent.
 */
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
        // blockingGet waits for the call to finish, so the notice is stored before the hub opens.
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSchoolActivity.class);
        HomeSchoolActivity hub = DeskTests.open(HomeSchoolActivity.class, intent).get();
        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper, which is
        // where the rows live.
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.list)).getRefreshableView();
        // One wait covers both conditions: the notice row showing "1" and the homework row.
        waitFor(() -> shownRow(list, "明天春游，请带水壶") != null && drawn(shownRow(list, "明天春游，请带水壶"), "1")
                && shownRow(list, "家庭作业") != null);
        Drawn.check(hub);

        JsonObject received = server.store().table("noticeReceived").get(0);
        assertEquals(10002, received.get("receiverId").getAsLong());
    }

    @Test
    public void teachersHubShowsItsFourRowsAndOpensWhatTheyJustSent() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput notice = new NoticeInput();
        notice.message = "周三开放日";
        notice.messageType = 11;
        notice.classId = Arrays.asList(8001L);
        assertTrue(Network.getNewApi().studentNotice(notice).blockingGet().result);
        NoticeInput homework = new NoticeInput();
        homework.message = "预习第四课";
        homework.messageType = 8;
        homework.subjectName = "语文";
        homework.classId = Arrays.asList(8001L);
        // The homework goes through its own API call, with messageType 8 and a subject name.
        assertTrue(Network.getNewApi().homework(homework).blockingGet().result);

        HomeSchoolActivity hub = DeskTests.open(HomeSchoolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeSchoolActivity.class)).get();
        ListView list = ((PullToRefreshListView) hub.findViewById(R.id.list)).getRefreshableView();
        for (String title : new String[]{"发布通知", "布置作业", "收到通知", "短信回复"}) {
            // The titles are waited for in order, so all four must show before any row is clicked.
            waitFor(() -> shownRow(list, title) != null);
        }

        // The click goes to layout_content inside the row, and the screen it starts is read from
        // the hub's started activities.
        shownRow(list, "发布通知").findViewById(R.id.layout_content).performClick();
        NoticeSendListActivity sent = DeskTests.open(NoticeSendListActivity.class,
                shadowOf(hub).getNextStartedActivity()).get();
        ListView sentList = ((PullToRefreshListView) sent.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(sentList, "周三开放日") != null);
        Drawn.check(sent);

        // The hub stays open behind the first screen, so its second row can still be clicked
        // afterwards.
        shownRow(list, "布置作业").findViewById(R.id.layout_content).performClick();
        WorkListTeacherActivity works = DeskTests.open(WorkListTeacherActivity.class,
                shadowOf(hub).getNextStartedActivity()).get();
        ListView workList = ((PullToRefreshListView) works.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(workList, "预习第四课") != null);
        Drawn.check(works);
    }
}
