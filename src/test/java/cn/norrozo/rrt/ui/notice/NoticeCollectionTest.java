/*
 * Seeds the stub store with a saved news item, a saved course and a saved dynamic for user 10002.
 * It then signs in as the parent and walks the collection screen's three pager pages. On each page
 * it deletes the item through its confirm dialog and waits until both the store table is empty and
 * the row is gone. The second test strips the images field from the stored news and sets
 * displayType 1, then checks that the item still appears. page looks each list up through the
 * pager adapter on every call and returns null until that page's fragment has a view, so waitFor
 * can poll it.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.education.CollectionActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My collections (the favourites icon's CollectionActivity): saved news, videos and dynamics are listed and deleting one, once confirmed, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCollectionTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The list of the pager's page at index (0 news, 1 videos, 2 dynamics), once its fragment has a view. */
    private static ListView page(CollectionActivity screen, int index) {
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.view_pager);
        // Reads the view of the fragment returned by getItem, so it relies on getItem returning
        // the fragment the pager actually shows.
        androidx.fragment.app.Fragment fragment = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        View view = fragment.getView();
        return view == null ? null : ((PullToRefreshListView) view.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void savedNewsVideosAndDynamicsAreListedAndRemoved() throws Exception {
        JsonObject saved = new JsonObject();
        saved.addProperty("newsId", 501);
        saved.addProperty("userId", 10002);
        // Each saved entry carries userId 10002, the user whose collections the screen should list
        // after the parent01 sign-in.
        server.store().table("newsCollections").add(saved);
        JsonObject course = new JsonObject();
        course.addProperty("courseId", 45002);
        course.addProperty("userId", 10002);
        server.store().table("courseCollections").add(course);
        JsonObject dynamic = new JsonObject();
        dynamic.addProperty("objectType", 2);
        dynamic.addProperty("objectId", 60001);
        dynamic.addProperty("userId", 10002);
        server.store().table("dynamicCollections").add(dynamic);
        // Seeding comes before sign-in so the screen's first load already sees all three entries.
        signIn("parent01", "parent123");
        ActivityController<CollectionActivity> controller = open(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class));
        CollectionActivity screen = controller.get();
        waitFor(() -> page(screen, 0) != null);
        ListView list = page(screen, 0);
        // The wait needs the row itself, because the page's view exists before its data has
        // loaded.
        waitFor(() -> row(list, "Spring term timetable published") != null);
        Drawn.check(screen);

        // Each page has its own delete control: action_del here, delete_collection for videos and
        // action_collection_off for dynamics.
        row(list, "Spring term timetable published").findViewById(R.id.action_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The wait needs both conditions: the server's table must be empty and the row must be
        // gone from the list.
        waitFor(() -> server.store().table("newsCollections").isEmpty() && row(list, "Spring term timetable published") == null);

        // The video tab lists the saved course; deleting it there reaches the video site.
        screen.findViewById(R.id.tab_video).performClick();
        // page(screen, 1) is looked up again on every poll, because that page's fragment may get
        // its view only after the tab is clicked.
        waitFor(() -> page(screen, 1) != null && row(page(screen, 1), "亲子沟通") != null);
        Drawn.check(screen);
        row(page(screen, 1), "亲子沟通").findViewById(R.id.delete_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("courseCollections").isEmpty() && row(page(screen, 1), "亲子沟通") == null);

        // The dynamics tab lists the saved class-reading article; cancelling it reaches the server.
        screen.findViewById(R.id.tab_topic).performClick();
        // The dynamic row is found by its author's name rather than by a title.
        waitFor(() -> page(screen, 2) != null && row(page(screen, 2), "Wang Li") != null);
        Drawn.check(screen);
        row(page(screen, 2), "Wang Li").findViewById(R.id.action_collection_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("dynamicCollections").isEmpty() && row(page(screen, 2), "Wang Li") == null);

        // Driving the lifecycle to destroy tears the screen down before the next test runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void savedNewsWithoutImagesIsListed() throws Exception {
        // A one-picture article whose image list is absent.
        JsonObject news = server.store().find("news", "newsId", 501);
        news.remove("images");
        news.addProperty("displayType", 1);
        JsonObject saved = new JsonObject();
        saved.addProperty("newsId", 501);
        saved.addProperty("userId", 10002);
        server.store().table("newsCollections").add(saved);
        signIn("parent01", "parent123");
        ActivityController<CollectionActivity> controller = open(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class));
        CollectionActivity screen = controller.get();
        // Waits for a shown row, not just a built one, so the item must actually display without
        // its images field.
        waitFor(() -> page(screen, 0) != null && shownRow(page(screen, 0), "Spring term timetable published") != null);

        controller.pause().stop().destroy();
    }
}
