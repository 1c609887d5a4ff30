/*
 * Checks the student reading screen against the stub server. A reading record seeded for the
 * signed-in user must show as the first row of the screen's pull-to-refresh list. Each of the
 * three labelled entries above the list must start its own screen when tapped. The record goes
 * into the store, the screen loads it with its own request, and the test reads it back from the
 * list rows with firstRowText.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.MyTaskListActivity;
import cn.norrozo.rrt.ui.RankActivity;
import cn.norrozo.rrt.ui.RecordListActivity;
import cn.norrozo.rrt.ui.StudentReadingActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootReadingTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theReadingHubListsTheSchoolsRecommendations() {
        JsonObject record = new JsonObject();
        record.addProperty("bookName", "小王子");
        record.addProperty("author", "圣埃克苏佩里");
        record.addProperty("bookId", "b1");
        record.addProperty("userId", 10003);
        record.addProperty("userName", "Zhao Xiaoyu");
        record.addProperty("starLevel", 5);
        record.addProperty("isRecommand", true);
        record.addProperty("createTime", "2026-12-01 08:00:00");
        // The record is stored before signing in and before the screen is built, so the screen's
        // first load already finds it; its userId matches the id passed to signIn.
        server.store().add("readRecords", "recordId", record);
        signIn(server, 10003);

        StudentReadingActivity reading = Drawn.check(Robolectric.buildActivity(StudentReadingActivity.class).setup().get());
        ListView list = ((PullToRefreshListView) reading.findViewById(R.id.list)).getRefreshableView();
        // The list fills only after the stub server answers, so the row text is polled until it is
        // no longer null.
        waitFor(() -> firstRowText(list, R.id.text_book_name) != null);
        assertEquals("小王子", firstRowText(list, R.id.text_book_name));
        Drawn.check(reading);

        // the entries above the list open the student's reading tasks, records and ranking
        View entries = reading.findViewById(R.id.recyclerView);
        String[][] targets = {{"阅读任务", MyTaskListActivity.class.getName()}, {"阅读记录", RecordListActivity.class.getName()},
                {"阅读排行榜", RankActivity.class.getName()}};
        // Each pair holds an entry's label and the class name that the started intent must carry.
        for (String[] target : targets) {
            // The label must exist and be laid out with a height above zero before its entry is
            // tapped.
            waitFor(() -> withText(entries, target[0]) != null && withText(entries, target[0]).getHeight() > 0);
            // The tap goes to the label's parent, the entry itself, rather than to the text view.
            View entry = (View) withText(entries, target[0]).getParent();
            assertTrue(entry.getHeight() > 0);
            entry.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own tap.
            assertEquals(target[1], shadowOf(reading).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
