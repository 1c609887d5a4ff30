/*
 * Composes a microblog on the publish screen, which is reached from the community feed's popup
 * menu, and follows it through to the server and back into the feed. The text is built in a fixed
 * order: a face from the face panel, then an @mention returned by the friend picker, then typed
 * words. Because Robolectric does not pass results between activities, each for-result intent is
 * replayed by hand and each result is fed back through receiveResult. The stub store is checked
 * for exactly one post by the signed-in user, and the feed is then checked for the new text.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.social.AtFriendActivity;
import cn.norrozo.rrt.ui.social.CommunityDynamicActivity;
import cn.norrozo.rrt.ui.social.PublishMicroblog;
import cn.norrozo.rrt.ui.widget.FacePanel;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A microblog with a face and an @friend, posted from the community feed's menu, reaches the server and the feed. */
@RunWith(RobolectricTestRunner.class)
public class SocialMicroblogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void microblogWithFaceAndAtFriend_showsInFeed() {
        // A follow from user 10001 to user 10004 is seeded before sign-in, so it is already in the
        // store when the screens load.
        JsonObject follow = new JsonObject();
        follow.addProperty("from", 10001L);
        follow.addProperty("to", 10004L);
        server.store().table("follows").add(follow);
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity feed = feedCtl.get();

        // The menu is a popup window, not a dialog, so its content is taken from the application
        // shadow's latest popup.
        feed.findViewById(R.id.show_menu).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.add_new_microblog).performClick();
        Intent toPublish = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(PublishMicroblog.class.getName(), toPublish.getComponent().getClassName());
        ActivityController<PublishMicroblog> publishCtl = SocialTests.open(PublishMicroblog.class, toPublish);
        PublishMicroblog publish = publishCtl.get();
        EditText input = publish.findViewById(R.id.input_microbolg_content);

        // Focus is set before the face button is pressed; the text check below expects the face to
        // land in this input.
        shadowOf(publish).setCurrentFocus(input); // Robolectric's activity reports the focus it is told
        publish.findViewById(R.id.publish_microbolg_face).performClick();
        FacePanel faces = publish.findViewById(R.id.input_microblog_face);
        assertEquals(View.VISIBLE, faces.getVisibility());
        // The panel's first child is taken to be the face grid, and clicking position 0 picks the
        // first face, which then fills the whole input.
        GridView grid = (GridView) faces.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        assertEquals("\uD83D\uDE00", input.getText().toString());

        publish.findViewById(R.id.publish_microbolg_at).performClick();
        // The @ button starts the friend picker for a result; that intent is replayed to open the
        // picker.
        Intent toAt = shadowOf(publish).getNextStartedActivityForResult().intent;
        ActivityController<AtFriendActivity> atCtl = SocialTests.open(AtFriendActivity.class, toAt);
        AtFriendActivity at = atCtl.get();
        SocialTests.waitFor(() -> SocialTests.texts(at).contains("Chen Gang"));
        Drawn.check(at);
        View friend = SocialTests.viewWithText(at.getWindow().getDecorView(), "Chen Gang");
        assertNotNull(SocialTests.texts(at).toString(), friend);
        ListView friends = at.findViewById(R.id.listview);
        int position = friends.getPositionForView(friend);
        // performItemClick needs the row's adapter position and id, so both are looked up from the
        // found view rather than assumed.
        friends.performItemClick(friend, position, friends.getItemIdAtPosition(position));
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        // The picker's result intent is handed back to the publish screen by hand, and the screen
        // then appends the @mention, followed by a space, after the face.
        shadowOf(publish).receiveResult(toAt, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        input.append("周末一起去爬山");
        // The final text must be the face, then the mention with its trailing space, then the
        // typed words, in that order.
        assertEquals("\uD83D\uDE00@Chen Gang 周末一起去爬山", input.getText().toString());

        publish.findViewById(R.id.send_publish_microblog).performClick();
        // The publish screen finishes itself once sending is done, so the store is read only after
        // that.
        SocialTests.waitFor(publish::isFinishing);
        // Exactly one topicBlogs row must exist for user 10001, and its Body must equal the
        // composed text.
        List<JsonObject> posts = server.store().where("topicBlogs", "UserId", 10001L);
        assertEquals(1, posts.size());
        assertEquals("\uD83D\uDE00@Chen Gang 周末一起去爬山", posts.get(0).get("Body").getAsString());

        // The feed receives the publish result by hand, just as the @friend result was delivered;
        // the feed list is then polled for the new words.
        shadowOf(feed).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        SocialTests.waitFor(() -> SocialTests.viewContaining(feed.getWindow().getDecorView(), "周末一起去爬山"));
        Drawn.check(feed);
        assertTrue(SocialTests.viewContaining(feed.findViewById(R.id.dynamic_listview), "周末一起去爬山"));
        // The controllers are destroyed in reverse order of opening: picker, publish screen, feed.
        atCtl.pause().stop().destroy();
        publishCtl.pause().stop().destroy();
        feedCtl.pause().stop().destroy();
    }
}
