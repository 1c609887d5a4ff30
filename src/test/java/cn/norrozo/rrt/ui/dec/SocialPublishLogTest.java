/*
 * Writes a log from the community feed's popup menu and checks that it reaches the server with its
 * title, body and author. The publish result is handed back to the feed by hand, as Robolectric
 * requires. Both screens are then destroyed and a fresh feed is opened, so the listing of the new
 * log must come from the server.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.social.CommunityDynamicActivity;
import cn.norrozo.rrt.ui.social.PublishLog;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A log written from the community feed's menu reaches the server and is listed in the feed. */
@RunWith(RobolectricTestRunner.class)
public class SocialPublishLogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void log_reachesServerAndFeed() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity feed = feedCtl.get();
        // The menu opens as a popup window, so its content view is taken from the application
        // shadow.
        feed.findViewById(R.id.show_menu).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.add_new_log).performClick();
        // The log action starts PublishLog for a result; that intent is replayed to open it.
        Intent toPublish = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(PublishLog.class.getName(), toPublish.getComponent().getClassName());
        ActivityController<PublishLog> publishCtl = SocialTests.open(PublishLog.class, toPublish);
        PublishLog publish = publishCtl.get();

        ((EditText) publish.findViewById(R.id.input_log_title)).setText("春游记");
        ((EditText) publish.findViewById(R.id.input_log_content)).setText("今天全班去了植物园");
        // After filling in the title and body, a send click is expected to finish the screen,
        // which the next line waits for.
        publish.findViewById(R.id.send_log).performClick();
        SocialTests.waitFor(publish::isFinishing);
        // The log is looked up by its title in communityDynamics; exactly one must match.
        List<JsonObject> logs = server.store().where("communityDynamics", "Title", "春游记");
        assertEquals(1, logs.size());
        assertEquals("今天全班去了植物园", logs.get(0).get("Body").getAsString());
        // UserId 10001 is the user who signed in as teacher01.
        assertEquals(10001L, logs.get(0).get("UserId").getAsLong());
        // The result is delivered before the feed is torn down, as a real return would.
        shadowOf(feed).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        publishCtl.pause().stop().destroy();
        feedCtl.pause().stop().destroy();

        // A second feed instance is opened, so the new log is listed only if the server returns
        // it.
        ActivityController<CommunityDynamicActivity> againCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity again = againCtl.get();
        SocialTests.waitFor(() -> SocialTests.viewContaining(again.findViewById(R.id.dynamic_listview), "春游记"));
        Drawn.check(again);
        assertTrue(SocialTests.texts(again).toString(), SocialTests.viewContaining(again.findViewById(R.id.dynamic_listview), "春游记"));
        againCtl.pause().stop().destroy();
    }
}
