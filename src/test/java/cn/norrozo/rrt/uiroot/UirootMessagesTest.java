/*
 * Signs in, opens the system message list, waits for its first row, then taps the row's container.
 * The test checks that the detail screen was started and that it loads the message body.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.SystemLogDetailActivity;
import cn.norrozo.rrt.ui.SystemLogListActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootMessagesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void systemMessageOpensItsDetail() {
        signIn(server, 10001);
        // Built without an intent, since the list needs no extras.
        SystemLogListActivity list = Drawn.check(Robolectric.buildActivity(SystemLogListActivity.class).setup().get());
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // firstRowText stays null until the list has a row to read.
        waitFor(() -> firstRowText(listView, R.id.label_title) != null);

        View row = items(listView).getView(0, null, listView);
        assertEquals("欢迎使用", text(row, R.id.label_title));
        Drawn.check(list);
        // The tap goes to the item's container view inside the row rather than through
        // performItemClick.
        row.findViewById(R.id.item_container).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        // The tap must have targeted the system message detail screen.
        assertEquals(SystemLogDetailActivity.class.getName(), next.getComponent().getClassName());
        SystemLogDetailActivity detail = Drawn.check(Robolectric.buildActivity(SystemLogDetailActivity.class, next).setup().get());
        // The detail body fills in asynchronously, so the test polls the decor view for it.
        waitFor(() -> "欢迎使用家校互动平台".equals(text(detail.getWindow().getDecorView(), R.id.label_content)));
        Drawn.check(detail);
    }
}
