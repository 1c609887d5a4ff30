/*
 * Tests the community feed. After a teacher signs in, the feed opened without extras must show the
 * Winter sports day post as a laid-out row, with no name texts and exactly one 返回 label. Tapping
 * the row's container starts the log detail for a result, and the detail must show the same post.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The community feed the home's 社区动态 → 更多 opens: its posts show under the title and one opens in its detail. */
@RunWith(RobolectricTestRunner.class)
public class SocialCommunityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void communityMore_showsPosts_opensOne() {
        SocialTests.signIn("teacher01", "teach123");
        // Nothing is seeded in this test, so the post the feed shows comes from the stub server's
        // own data.
        ActivityController<CommunityActivity> ctl = SocialTests.open(CommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class));
        CommunityActivity feed = ctl.get();
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.list)).getRefreshableView();
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "Winter sports day") != null);
        Drawn.check(feed);
        View row = SocialTests.shownRow(list, "Winter sports day");
        assertNotNull(row);
        assertTrue(row.getHeight() > 0);
        assertTrue(SocialTests.nameTexts(feed).toString(), SocialTests.nameTexts(feed).isEmpty());
        // Counts the 返回 texts among everything on screen, and the count must be exactly 1.
        assertEquals(SocialTests.texts(feed).toString(), 1, Collections.frequency(SocialTests.texts(feed), "返回"));

        row.findViewById(R.id.container_list_item).performClick();
        // The detail is started for a result, so its intent is read from that queue rather than
        // from getNextStartedActivity.
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(LogDetailActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<LogDetailActivity> detailCtl = SocialTests.open(LogDetailActivity.class, open);
        LogDetailActivity detail = detailCtl.get();
        // The detail fills in its content after opening, so the test waits until the title is
        // shown.
        SocialTests.waitFor(() -> SocialTests.shownText(detail.getWindow().getDecorView(), "Winter sports day"));
        Drawn.check(detail);
        assertTrue(SocialTests.texts(detail).toString(), SocialTests.shownText(detail.getWindow().getDecorView(), "Winter sports day"));
        assertTrue(SocialTests.nameTexts(detail).toString(), SocialTests.nameTexts(detail).isEmpty());
        detailCtl.pause().stop().destroy();
        ctl.pause().stop().destroy();
    }
}
