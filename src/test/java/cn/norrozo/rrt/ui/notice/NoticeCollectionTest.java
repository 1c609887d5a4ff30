package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.ui.education.CollectionActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My collections (the favourites icon's CollectionActivity): saved news and videos are listed and deleting one, once confirmed, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCollectionTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The list of the pager's page that holds the view marker (news: action_search, videos: search_icon). */
    private static ListView page(CollectionActivity screen, int marker) {
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(marker) != null) {
                return ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.list)).getRefreshableView();
            }
        }
        return null;
    }

    @Test
    public void savedNewsAndVideosAreListedAndRemoved() throws Exception {
        JsonObject saved = new JsonObject();
        saved.addProperty("newsId", 501);
        saved.addProperty("userId", 10002);
        server.store().table("newsCollections").add(saved);
        JsonObject course = new JsonObject();
        course.addProperty("courseId", 45002);
        course.addProperty("userId", 10002);
        server.store().table("courseCollections").add(course);
        signIn("parent01", "parent123");
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).setup();
        CollectionActivity screen = controller.get();
        waitFor(() -> page(screen, R.id.action_search) != null);
        ListView list = page(screen, R.id.action_search);
        waitFor(() -> row(list, "Spring term timetable published") != null);

        row(list, "Spring term timetable published").findViewById(R.id.action_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("newsCollections").isEmpty() && row(list, "Spring term timetable published") == null);

        // The video tab lists the saved course; deleting it there reaches the video site.
        screen.findViewById(R.id.tab_video).performClick();
        waitFor(() -> page(screen, R.id.search_icon) != null && row(page(screen, R.id.search_icon), "亲子沟通") != null);
        row(page(screen, R.id.search_icon), "亲子沟通").findViewById(R.id.delete_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("courseCollections").isEmpty() && row(page(screen, R.id.search_icon), "亲子沟通") == null);

        controller.pause().stop().destroy();
    }
}
