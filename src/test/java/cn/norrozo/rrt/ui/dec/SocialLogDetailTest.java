/*
 * Walks one signed-in teacher from the space feed into a post's detail and on through praise, the
 * praiser list and sharing. Each screen the code starts is only recorded by Robolectric, so its
 * intent is read back and replayed through SocialTests.open to get a live controller. The praise
 * is checked twice: once in the stub server's dynamicPraises table and once in the detail's
 * praisers label, which then opens the user list. Sharing goes through a dialog, not an activity,
 * and ends with a toast. Controllers are destroyed child first, with the space last.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * A community post's detail, opened from the space's feed: praising it reaches the server and lists the praiser;
 * sharing it to WeChat reaches the share SDK, which answers that the client is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLogDetailTest {

    /**
     * Each test gets its own stub server, and its store is what the server-side assertions read.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void postDetail_praise_thenPraisers_thenShare() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<SpaceMixedActivity> spaceCtl = SocialTests.open(SpaceMixedActivity.class, null);
        SpaceMixedActivity space = spaceCtl.get();
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.list)).getRefreshableView();
        // Feed rows arrive asynchronously, so the row is polled for before the list is searched
        // and clicked.
        SocialTests.waitFor(() -> SocialTests.rowWith(list, "Winter sports day") != null);
        Drawn.check(space);
        View row = SocialTests.rowWith(list, "Winter sports day");
        assertNotNull(row);
        row.findViewById(R.id.container_list_item).performClick();
        // The row starts the detail for a result, and Robolectric only records that intent; the
        // class check confirms which screen the click chose before the intent is replayed.
        Intent open = shadowOf(space).getNextStartedActivityForResult().intent;
        assertEquals(LogDetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<LogDetailActivity> detailCtl = SocialTests.open(LogDetailActivity.class, open);
        LogDetailActivity detail = detailCtl.get();
        SocialTests.waitFor(() -> SocialTests.viewContaining(detail.getWindow().getDecorView(), "Winter sports day"));
        Drawn.check(detail);
        assertTrue(SocialTests.texts(detail).toString(), SocialTests.viewContaining(detail.getWindow().getDecorView(), "Winter sports day"));
        detail.findViewById(R.id.action_thumbb).performClick();
        // The store is polled rather than the UI, because the praise counts as sent only once the
        // server has a row; its cP_ObjectId must be the post's id, 7003.
        SocialTests.waitFor(() -> !server.store().table("dynamicPraises").isEmpty());
        assertEquals(7003L, server.store().table("dynamicPraises").get(0).get("cP_ObjectId").getAsLong());

        TextView thumbs = detail.findViewById(R.id.label_thumbs);
        // The label fills in only after the server answers, so it is polled until the praiser's
        // name appears, and then it must hold exactly that one name.
        SocialTests.waitFor(() -> thumbs.getText().toString().contains("Wang Li"));
        assertEquals("Wang Li", thumbs.getText().toString());
        detail.findViewById(R.id.container_thumbs).performClick();
        Intent praisers = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), praisers.getComponent().getClassName());
        ActivityController<UserListActivity> usersCtl = SocialTests.open(UserListActivity.class, praisers);
        SocialTests.waitFor(() -> SocialTests.texts(usersCtl.get()).contains("Wang Li"));
        Drawn.check(usersCtl.get());
        assertTrue(SocialTests.texts(usersCtl.get()).toString(), SocialTests.texts(usersCtl.get()).contains("Wang Li"));
        // The user list is closed before going back to the detail, so only the detail and space
        // controllers are live for the share step.
        usersCtl.pause().stop().destroy();

        detail.findViewById(R.id.action_resend).performClick();
        // The share action opens a dialog rather than an activity, so the newest dialog is taken
        // from ShadowDialog.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        View wechat = share.findViewById(R.id.wechat);
        assertEquals("微信好友", ((TextView) wechat.findViewById(R.id.text)).getText().toString());
        wechat.performClick();
        // The toast follows the share SDK's reply, not the click itself, so its text is polled
        // for; the expected text asks the user to install the WeChat client.
        SocialTests.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Teardown runs innermost first: the detail, then the space that opened it.
        detailCtl.pause().stop().destroy();
        spaceCtl.pause().stop().destroy();
    }
}
