/*
 * A teacher account posts homework with messageType 8 and a subject name through the homework API.
 * A parent account then opens WorkListActivity with a data extra of true and follows the row click
 * into NoticeReceiveDetailActivity. The detail is checked by its title, which must equal the
 * homework text, so the same detail screen that serves received notices also serves homework. Both
 * controllers are destroyed in reverse order of opening.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Received homework: the parent's homework list (opened as the hub opens it) shows the class's homework and opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWorkReceiveTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void parentOpensTheClassHomework() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "抄写生字两遍";
        input.messageType = 8;
        input.subjectName = "语文";
        input.classId = Arrays.asList(8001L);
        // Homework goes through its own API call rather than studentNotice, yet it is addressed by
        // class id like the notices.
        assertTrue(Network.getNewApi().homework(input).blockingGet().result);

        signIn("parent01", "parent123");
        // WorkListActivity reads this boolean extra, and only the true case is exercised here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkListActivity.class).putExtra("data", true);
        ActivityController<WorkListActivity> controller = open(WorkListActivity.class, intent);
        WorkListActivity works = controller.get();
        ListView list = ((PullToRefreshListView) works.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(list, "抄写生字两遍") != null);
        Drawn.check(controller.get());

        // The container view is the row's click target, and the intent it starts is then opened by
        // hand as the detail.
        shownRow(list, "抄写生字两遍").findViewById(R.id.container).performClick();
        Intent detailIntent = shadowOf(works).getNextStartedActivity();
        ActivityController<NoticeReceiveDetailActivity> detailController = open(NoticeReceiveDetailActivity.class, detailIntent);
        assertEquals("抄写生字两遍", ((TextView) detailController.get().findViewById(R.id.label_title)).getText().toString());

        detailController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
