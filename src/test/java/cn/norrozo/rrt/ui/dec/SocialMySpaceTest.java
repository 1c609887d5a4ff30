/*
 * Opens my space with an explicit intent, as the app opens it, and checks that the feed's seeded
 * post shows as a laid-out row. It then writes an article through the screen's menu using a
 * helper, scrolls back to the top, switches to the 我的动态 tab and polls until the new article's row
 * shows.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My space, opened as its app opens it: the feed's posts show, and its menu writes a post that then shows in my posts. */
@RunWith(RobolectricTestRunner.class)
public class SocialMySpaceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void mySpace_showsPosts_menuPostsArticle() {
        SocialTests.signIn("teacher01", "teach123");
        // An explicit intent is passed instead of null, matching how the app launches this screen.
        ActivityController<MySpaceActivity> ctl = SocialTests.open(MySpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySpaceActivity.class));
        MySpaceActivity space = ctl.get();
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.pull_list)).getRefreshableView();
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "Winter sports day") != null);
        Drawn.check(space);
        View row = SocialTests.shownRow(list, "Winter sports day");
        assertNotNull(row);
        // A positive height shows the row was laid out, not just bound to the adapter.
        assertTrue(row.getHeight() > 0);
        // nameTexts must be empty here; when it is not, the failure message lists what it found.
        assertTrue(SocialTests.nameTexts(space).toString(), SocialTests.nameTexts(space).isEmpty());

        SocialTests.postArticleFromMenu(space, "冬天的早晨", "雪落在操场上。");
        // The list is scrolled to the top, where the tab sits, before the tab is searched for.
        list.setSelection(0);
        SocialTests.waitFor(() -> SocialTests.viewWithText(list, "我的动态") != null);
        SocialTests.viewWithText(list, "我的动态").performClick();
        // After the tab switch the list reloads, so the new article's row is polled for.
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "冬天的早晨") != null);
        Drawn.check(space);
        assertNotNull(SocialTests.shownRow(list, "冬天的早晨"));
        ctl.pause().stop().destroy();
    }
}
