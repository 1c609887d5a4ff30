/*
 * Tests the community dynamics screen and a dynamic's detail against a stub server, signing in as
 * a teacher each time. Dynamics are seeded as JSON rows with capitalized keys, and the detail is
 * opened from the intent the feed starts. Further tests check three things: a comment sent from
 * the feed's bar keeps the row's shown comments, the share popup holds the latest dynamic's link,
 * and a re-created feed shows one visible DynamicFragment.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.ui.social.CommunityDynamicActivity;
import cn.norrozo.rrt.ui.social.DynamicLogDetailActivity;
import cn.norrozo.rrt.ui.social.fragment.DynamicFragment;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The community dynamics feed and a dynamic's detail: praise and comment reach the server, a share of a dynamic without a link reaches the share SDK. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void communityFeed_openDetail_praiseCommentShare() {
        // Dynamic 11 starts with no praises or comments, so the first praise and the first comment
        // each raise a count from 0 to 1.
        JsonObject d = new JsonObject();
        d.addProperty("ActivityId", 11L);
        d.addProperty("TypeId", 2);
        // The object id is a string, and the stored comments are later looked up by it as
        // CommentedObjectId.
        d.addProperty("ObjectId", "3101");
        d.addProperty("UserId", 10004L);
        d.addProperty("UserName", "Chen Gang");
        d.addProperty("Title", "秋游日记");
        d.addProperty("Body", "今天去了植物园");
        d.addProperty("DateTime", "2026-12-10 08:00:00");
        d.addProperty("PraiseCount", 0);
        d.addProperty("CommentCount", 0);
        server.store().table("communityDynamics").add(d);
        SocialTests.signIn("teacher01", "teach123");

        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity feed = feedCtl.get();
        SocialTests.waitFor(() -> SocialTests.texts(feed).contains("今天去了植物园"));
        Drawn.check(feed);
        View row = SocialTests.viewWithText(feed.getWindow().getDecorView(), "今天去了植物园");
        assertNotNull(SocialTests.texts(feed).toString(), row);
        ListView list = feed.findViewById(R.id.dynamic_listview);
        // The row's position is resolved from its view and passed with its item id, as a tap
        // through the list would pass them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(DynamicLogDetailActivity.class.getName(), open.getComponent().getClassName());
        // the detail reads the row's position as an int, to hand its changes back to that row
        assertEquals(0, open.getIntExtra(DynamicLogDetailActivity.INTENT_PARAMS_POSITION, -1));

        ActivityController<DynamicLogDetailActivity> detailCtl = SocialTests.open(DynamicLogDetailActivity.class, open);
        DynamicLogDetailActivity detail = detailCtl.get();
        SocialTests.waitFor(() -> SocialTests.texts(detail).contains("今天去了植物园"));
        Drawn.check(detail);
        // The praise button must both show the raised count text 1人觉得很赞 and leave exactly one row
        // in communityPraises.
        detail.findViewById(R.id.dynamic_log_praise_button).performClick();
        SocialTests.waitFor(() -> SocialTests.texts(detail).contains("1人觉得很赞"));
        assertEquals(1, server.store().table("communityPraises").size());

        ((EditText) detail.findViewById(R.id.input_article_comment)).setText("真不错");
        detail.findViewById(R.id.article_comment_send).performClick();
        // the input itself shows the text until the send succeeds, so wait for the raised count
        SocialTests.waitFor(() -> SocialTests.texts(detail).contains("1"));
        // The sent comment is found by the dynamic's object id, 3101, and must carry the signed-in
        // user's id as a string.
        List<JsonObject> comments = server.store().where("communityComments", "CommentedObjectId", "3101");
        assertEquals(1, comments.size());
        assertEquals("10001", comments.get(0).get("UserId").getAsString());
        assertTrue(SocialTests.texts(detail).toString(), SocialTests.texts(detail).contains("1"));

        // The share label opens a popup window, read back from the application's shadow as the
        // latest popup.
        detail.findViewById(R.id.title_share_text).performClick();
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // the dynamic has no link: the share still goes to the SDK, which answers that WeChat is missing
        share.getContentView().findViewById(R.drawable.share_wx_friend).performClick();
        SocialTests.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        detailCtl.pause().stop().destroy();
        feedCtl.pause().stop().destroy();
    }

    /** A dynamic showing all 5 of its comments gets a 6th from the feed's comment bar: the row shows all 6, as many as it holds. */
    @Test
    public void commentFromTheFeed_keepsTheShownComments() {
        // Dynamic 12 starts with five comments, 评论1 to 评论5, and a CommentCount of 5 to match.
        JsonObject d = new JsonObject();
        d.addProperty("ActivityId", 12L);
        d.addProperty("TypeId", 2);
        d.addProperty("ObjectId", "3102");
        d.addProperty("UserId", 10004L);
        d.addProperty("UserName", "Chen Gang");
        d.addProperty("Body", "周末去野餐");
        d.addProperty("DateTime", "2026-12-10 08:00:00");
        d.addProperty("CommentCount", 5);
        JsonArray comments = new JsonArray();
        for (int i = 1; i <= 5; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("CommenId", i);
            c.addProperty("UserId", 10004L);
            c.addProperty("Author", "Chen Gang");
            c.addProperty("Body", "评论" + i);
            comments.add(c);
        }
        d.add("CommentCentent", comments);
        server.store().table("communityDynamics").add(d);
        SocialTests.signIn("teacher01", "teach123");

        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity feed = feedCtl.get();
        SocialTests.waitFor(() -> SocialTests.texts(feed).contains("周末去野餐"));
        ListView list = feed.findViewById(R.id.dynamic_listview);
        // The row's comment text is tapped first so that the feed's shared comment input sends to
        // this dynamic.
        SocialTests.shownRow(list, "周末去野餐").findViewById(R.id.topic_comment_text).performClick();
        ((EditText) feed.findViewById(R.id.input_article_comment)).setText("评论6");
        feed.findViewById(R.id.article_comment_send).performClick();
        // After the send, the row must hold six comment views: the five seeded ones, 评论1 among
        // them, plus 评论6.
        SocialTests.waitFor(() -> SocialTests.viewContaining(SocialTests.rowWith(list, "周末去野餐"), "评论6"));
        LinearLayout shown = SocialTests.rowWith(list, "周末去野餐").findViewById(R.id.topic_comment_linear);
        assertEquals(6, shown.getChildCount());
        assertTrue(SocialTests.viewContaining(shown, "评论1"));
        feedCtl.pause().stop().destroy();
    }

    /** One dynamic shared, then another: the second share carries the second dynamic's link. */
    @Test
    public void shareTwoDynamics_secondCarriesItsOwnLink() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        CommunityDynamicActivity feed = feedCtl.get();
        // The two dynamics differ only in body and share link; neither is in the feed, because
        // share is called directly.
        DynamicsModel first = new DynamicsModel();
        first.Body = "秋游日记";
        first.ShareUrl = "http://share.example/dynamic/1";
        DynamicsModel second = new DynamicsModel();
        second.Body = "周末去野餐";
        second.ShareUrl = "http://share.example/dynamic/2";
        // Sharing the first dynamic twice and then the second must leave the popup holding the
        // second's link, which copy_link puts on the clipboard.
        feed.share(first);
        feed.share(first);
        feed.share(second);
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.drawable.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/dynamic/2", clipboard.getText().toString());
        feedCtl.pause().stop().destroy();
    }

    /** The feed re-created by the system (e.g. after its process ended) shows one list again, not a new one over the restored. */
    @Test
    public void recreatedFeed_showsOneList() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<CommunityDynamicActivity> feedCtl = SocialTests.open(CommunityDynamicActivity.class, null);
        // Destroys and re-creates the activity as the system would, so its saved fragments are
        // restored.
        feedCtl.recreate();
        // The condition never holds, so waitFor runs until it stops waiting on its own before the
        // fragments are counted.
        SocialTests.waitFor(() -> false);
        // Counts only visible DynamicFragment instances, so a restored fragment plus a newly added
        // one would give 2.
        long shown = feedCtl.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicFragment && f.isVisible()).count();
        assertEquals(1, shown);
        feedCtl.pause().stop().destroy();
    }
}
