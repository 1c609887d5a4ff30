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

/** My collections (the favourites icon's CollectionActivity): the saved news is listed and deleting it, once confirmed, reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCollectionTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void savedNewsIsListedAndRemoved() throws Exception {
        JsonObject saved = new JsonObject();
        saved.addProperty("newsId", 501);
        saved.addProperty("userId", 10002);
        server.store().table("newsCollections").add(saved);
        signIn("parent01", "parent123");
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).setup();
        CollectionActivity screen = controller.get();
        waitFor(() -> screen.findViewById(R.id.list) != null);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> row(list, "Spring term timetable published") != null);

        row(list, "Spring term timetable published").findViewById(R.id.action_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("newsCollections").isEmpty() && row(list, "Spring term timetable published") == null);

        controller.pause().stop().destroy();
    }
}
