/*
 * Seeds the server store with one app category holding two apps, plus an unread notice for one of
 * those apps, then signs in. It opens the app management screen with the category and its apps
 * passed as JSON extras. The test waits until the noticed app's row shows its unread label, then
 * clicks the row. It checks that the label hides at once, that the app's screen is started by its
 * class name and that the server's notice row is removed.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A teacher's app management shows the home app categories of the sign-in with the server's unread mark; opening the app marks it read. */
@RunWith(RobolectricTestRunner.class)
public class SocialAppMaTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherAppCats_unreadAppOpenedAndRead() {
        JsonObject cat = JsonParser.parseString("{\"applicationId\":9001,\"name\":\"教学\",\"background_color\":\"#5eacb0\",\"roles\":[3,4],"
                + "\"apps\":[{\"applicationId\":101,\"name\":\"作业\",\"androidUrl\":\"cn.norrozo.rrt.ui.notice.WorkListActivity\"},"
                + "{\"applicationId\":103,\"name\":\"学校空间\",\"androidUrl\":\"cn.norrozo.rrt.ui.dec.SchoolSpaceActivity\"}]}").getAsJsonObject();
        // The rows are added before sign-in, so the category and the notice are in the store from
        // the start.
        server.store().table("homeAppCats").add(cat);
        JsonObject notice = new JsonObject();
        // The notice ties application 103 to user 10001, the id that teacher01 signs in with.
        notice.addProperty("userId", 10001L);
        notice.addProperty("applicationId", 103L);
        server.store().table("appNotices").add(notice);
        SocialTests.signIn("teacher01", "teach123");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMaBetaActivity.class)
                .putExtra("edit", true).putExtra("json", cat.get("apps").toString()).putExtra("cat", cat.toString());
        ActivityController<AppMaBetaActivity> ctl = SocialTests.open(AppMaBetaActivity.class, intent);
        AppMaBetaActivity apps = ctl.get();
        SocialTests.waitFor(() -> {
            View name = SocialTests.viewWithText(apps.getWindow().getDecorView(), "学校空间");
            // The unread label sits in the row two levels above the name text, hence the double
            // getParent.
            return name != null && ((View) name.getParent().getParent()).findViewById(R.id.label_unread).getVisibility() == View.VISIBLE;
        });
            Drawn.check(apps);
        assertTrue(SocialTests.texts(apps).toString(), SocialTests.texts(apps).containsAll(java.util.Arrays.asList("教学", "作业", "学校空间")));
        View item = (View) SocialTests.viewWithText(apps.getWindow().getDecorView(), "学校空间").getParent().getParent();
        assertEquals(View.VISIBLE, item.findViewById(R.id.label_unread).getVisibility());

        item.performClick();
        // The label hides as part of the click, before any server answer.
        assertEquals(View.INVISIBLE, item.findViewById(R.id.label_unread).getVisibility());
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SchoolSpaceActivity.class.getName(), started.getComponent().getClassName());
        // The read mark reaches the server after the click, so the notice table is polled until it
        // is empty.
        SocialTests.waitFor(() -> server.store().table("appNotices").isEmpty());
        assertTrue(server.store().table("appNotices").isEmpty());
        ctl.pause().stop().destroy();
    }
}
