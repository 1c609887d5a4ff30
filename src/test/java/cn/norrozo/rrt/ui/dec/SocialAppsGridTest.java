/*
 * Runs the home app grid and the class space against a stub server rule, signing in as a teacher
 * first. The first test seeds one class post and taps the grid's second tile. It opens the class
 * space from the started intent and waits for the seeded row, then posts from the menu and waits
 * for the new row. The second test starts a drag by long click, cancels it with a touch event and
 * checks the tile is drawn again.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.ClassItem;
import cn.norrozo.rrt.ui.widget.DragGridView;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * The app grid lists the signed-in role's home apps from the sign-in; tapping one opens its screen: the
 * class space shows its class's posts and its menu writes a post to that class.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAppsGridTest {

    /**
     * A new stub server comes with each test instance; its store tables hold the seeded rows and
     * receive the writes the screens make.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void homeApps_listedAndOpened_classSpaceShowsPostsAndPosts() {
        // Seeds one post of class 8001; the later assertion on the write intent's class extra
        // expects that same class id.
        server.store().table("classDynamics").add(JsonParser.parseString("{\"classId\":8001,\"logId\":9101,\"userId\":10002,"
                + "\"userName\":\"Zhao Min\",\"logTypeId\":1,\"logTime\":\"2026-12-11 08:00:00\",\"logContent\":{\"content\":"
                + "{\"title\":\"运动会\",\"summary\":\"孩子们跑得真快\"},\"attachments\":[],\"comment\":{\"list\":[]},"
                + "\"praises\":{\"list\":[],\"isPraise\":false}}}").getAsJsonObject());
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<AppsActivity> ctl = SocialTests.open(AppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class));
        AppsActivity apps = ctl.get();
        GridView others = apps.findViewById(R.id.gridview_other);
        assertEquals(View.VISIBLE, apps.findViewById(R.id.container_others).getVisibility());
        // Position 1 is the class space tile and position 0 the home tile, built straight from the
        // adapter; both labels are asserted in their shortened form.
        View classSpace = others.getAdapter().getView(1, null, others);
        assertTrue(SocialTests.viewContaining(classSpace, "Clas..."));
        assertTrue(SocialTests.viewContaining(others.getAdapter().getView(0, null, others), "Home..."));

        // Clicking position 1 must start the class space screen; the intent is only captured, then
        // handed to a new controller to open that screen.
        others.performItemClick(classSpace, 1, 1);
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertEquals(ClassSpaceActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<ClassSpaceActivity> spaceCtl = SocialTests.open(ClassSpaceActivity.class, started);
        ClassSpaceActivity space = spaceCtl.get();
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.pull_list)).getRefreshableView();
        // The row may arrive after the screen opens, so the test waits for the seeded summary
        // before checking that the row laid out with a nonzero height.
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "孩子们跑得真快") != null);
        Drawn.check(space);
        View row = SocialTests.shownRow(list, "孩子们跑得真快");
        assertNotNull(row);
        assertTrue(row.getHeight() > 0);
        assertTrue(SocialTests.texts(space).toString(), SocialTests.texts(space).contains("Grade 1 Class 1"));
        assertTrue(SocialTests.nameTexts(space).toString(), SocialTests.nameTexts(space).isEmpty());

        // Posting from the menu returns the intent that opened the writer; its class extra must
        // carry the space's class id, 8001.
        Intent write = SocialTests.postArticleFromMenu(space, "冬季运动会", "明天上午九点开始。");
        assertEquals(8001L, ((ClassItem) write.getSerializableExtra("class")).classId);
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "明天上午九点开始。") != null);
        Drawn.check(space);
        assertNotNull(SocialTests.shownRow(list, "明天上午九点开始。"));
        // Controllers close in reverse order of opening, the class space before the grid.
        spaceCtl.pause().stop().destroy();
        ctl.pause().stop().destroy();
    }

    @Test
    public void aCancelledDragShowsTheDraggedAppAgain() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<AppsActivity> ctl = SocialTests.open(AppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class));
        DragGridView others = ctl.get().findViewById(R.id.gridview_other);
        // Calls the grid's long-click listener directly on the second child to begin a drag of the
        // class space tile.
        others.getOnItemLongClickListener().onItemLongClick(others, others.getChildAt(1), 1, 1);
        long t = SystemClock.uptimeMillis();
        // A cancel event at (10, 10) ends the drag without a drop; the tile at position 1 must
        // then still show its label, so a cancelled drag leaves nothing hidden.
        others.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertNotNull(SocialTests.viewWithText(others.getAdapter().getView(1, null, others), "Clas..."));
        ctl.pause().stop().destroy();
    }
}
