/*
 * Drives the space screen through its feed and its pages. Following the seeded post's author
 * changes that row's button from + 关注 to ✓ 已关注 and stores a follow to user 10004. The pager then
 * visits pages 1 to 3, each time waiting until both the class name and the school activity show.
 * Finally the title's + opens a dialog whose two actions start the photo editor and the article
 * editor.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The community space: its feed, following a poster, the my/class/school pages, and its "+" that opens the photo and article posts. */
@RunWith(RobolectricTestRunner.class)
public class SocialSpaceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void spaceMixed_communityFeed_followPoster_otherPages_newPost() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<SpaceMixedActivity> ctl = SocialTests.open(SpaceMixedActivity.class, null);
        SpaceMixedActivity space = ctl.get();
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.list)).getRefreshableView();
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "Winter sports day") != null);
        Drawn.check(space);
        View row = SocialTests.shownRow(list, "Winter sports day");
        assertNotNull(row);
        assertTrue(row.getHeight() > 0);
        // Before the click, the follow button reads + 关注.
        TextView follow = row.findViewById(R.id.action_follow);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        // The store is polled until a follow exists, and its target must be user 10004.
        SocialTests.waitFor(() -> !server.store().table("follows").isEmpty());
        assertEquals(10004L, server.store().table("follows").get(0).get("to").getAsLong());
        // The row is found afresh on each poll instead of reusing the earlier view, and its button
        // must come to read ✓ 已关注.
        SocialTests.waitFor(() -> "✓ 已关注".equals(((TextView) SocialTests.rowWith(list, "Winter sports day").findViewById(R.id.action_follow)).getText().toString()));
        assertEquals("✓ 已关注", ((TextView) SocialTests.rowWith(list, "Winter sports day").findViewById(R.id.action_follow)).getText().toString());

        ViewPager pager = space.findViewById(R.id.content);
        // Each page from 1 to 3 is selected in turn, and each wait needs both the class name and
        // the activity title before moving on.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            SocialTests.waitFor(() -> SocialTests.texts(space).contains("Grade 1 Class 1") && SocialTests.texts(space).contains("校园读书节"));
        }
        assertTrue(SocialTests.texts(space).toString(), SocialTests.texts(space).contains("Grade 1 Class 1"));
        assertTrue(SocialTests.texts(space).toString(), SocialTests.texts(space).contains("校园读书节"));
        // the school page's blocks (本校相册, 本校活动, 本校新闻, 本校文章) are drawn beside the class page
        Drawn.check(space);
        // Drawn.text is given the 本校活动 label from the school page.
        Drawn.text(space.getWindow().getDecorView(), "本校活动");

        // The pager is moved back to page 1 before the + is used.
        pager.setCurrentItem(1);
        space.findViewById(R.id.action_title_post).performClick();
        // The + shows a dialog, which is taken as the newest dialog and must be showing.
        Dialog post = ShadowDialog.getLatestDialog();
        assertTrue(post.isShowing());
        post.findViewById(R.id.add_new_image).performClick();
        assertEquals(DynamicImageActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
        // After the + is pressed again, the click goes to the dialog object found the first time,
        // and it must start the article editor.
        space.findViewById(R.id.action_title_post).performClick();
        post.findViewById(R.id.add_new_log).performClick();
        assertEquals(DynamicArticleActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
        // The single controller is destroyed at the end.
        ctl.pause().stop().destroy();
    }
}
