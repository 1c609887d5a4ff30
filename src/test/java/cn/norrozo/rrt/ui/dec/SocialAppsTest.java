/*
 * Tests the app category screen against a stub server after signing in as a teacher. One test
 * saves a one-app home hot grid and opens the category in edit mode. It then picks News, chooses
 * the saved app in a dialog, confirms, and checks the replacement the server recorded. The other
 * test saves two unread app ids, taps one app and checks that only the other stays unread.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

import java.util.Arrays;
import java.util.Collections;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.ui.manager.WebAppManager;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** App categories in edit mode: a teacher puts an app in place of one of the home grid's hot apps. */
@RunWith(RobolectricTestRunner.class)
public class SocialAppsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void appCatsEditMode_replacesHomeHotApp() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        WebApp homework = JasonParsons.parseToObject("{\"applicationId\":101,\"name\":\"Homework\",\"available\":true}", WebApp.class);
        // The hot grid is saved under a key joining user id, role and the homehot suffix, so the
        // screen must build the same key to find Homework (id 101) as the app to replace.
        WebAppManager.INSTANCE.saveHomeGrid(me.getId() + "-" + me.getCurRole().getUserRole() + "-homehot", Collections.singletonList(homework));
        // The category extra is JSON text with an empty app list, yet the test waits for News to
        // appear, so the shown apps come from elsewhere.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCatsActivity.class)
                .putExtra("edit", true).putExtra("cat", "{\"groupName\":\"应用\",\"apps\":[]}");
        ActivityController<AppCatsActivity> ctl = SocialTests.open(AppCatsActivity.class, intent);
        AppCatsActivity cats = ctl.get();
        SocialTests.waitFor(() -> SocialTests.texts(cats).contains("News"));
        Drawn.check(cats);
        assertTrue(SocialTests.texts(cats).toString(), SocialTests.texts(cats).contains("更多应用"));

        // Tapping the 应用管理 label comes first, before any app is tapped in the edit flow.
        SocialTests.viewWithText(cats.getWindow().getDecorView(), "应用管理").performClick();
        View news = SocialTests.viewWithText(cats.getWindow().getDecorView(), "News");
        ((View) news.getParent().getParent()).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView hot = choice.findViewById(R.id.listView);
        // Row 0 of the dialog's list is built directly from its adapter and must name the saved
        // hot app.
        View row = hot.getAdapter().getView(0, null, hot);
        assertTrue(SocialTests.viewContaining(row, "Homework"));
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The replacement reaches the server only after confirm; 101 is the saved hot app being
        // replaced and 104 is the id expected for News.
        SocialTests.waitFor(() -> !server.store().table("homeHotReplaces").isEmpty());
        JsonObject replace = server.store().table("homeHotReplaces").get(0);
        assertEquals(101L, replace.get("oldApplicationId").getAsLong());
        assertEquals(104L, replace.get("newApplicationId").getAsLong());
        // The 完成 label still shows after the swap, so the screen stays in edit mode.
        assertNotNull(SocialTests.viewWithText(cats.getWindow().getDecorView(), "完成"));
        ctl.pause().stop().destroy();
    }

    @Test
    public void tappingUnreadApp_keepsOtherAppsUnreadMarks() {
        SocialTests.signIn("teacher01", "teach123");
        // Both 101 and 102 start unread, while the category lists only 101, flagged hasNew.
        WebAppManager.INSTANCE.saveUnread(Arrays.asList(101L, 102L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCatsActivity.class)
                .putExtra("cat", "{\"groupName\":\"应用\",\"apps\":[{\"applicationId\":101,\"name\":\"News\",\"androidUrl\":\"none\",\"hasNew\":true}]}");
        ActivityController<AppCatsActivity> ctl = SocialTests.open(AppCatsActivity.class, intent);
        AppCatsActivity cats = ctl.get();
        SocialTests.waitFor(() -> SocialTests.texts(cats).contains("News"));
        View news = SocialTests.viewWithText(cats.getWindow().getDecorView(), "News");
        ((View) news.getParent().getParent()).performClick();
        // Tapping 101 must clear only its own mark: the stored list goes from [101, 102] to [102].
        assertEquals(Collections.singletonList(102L), WebAppManager.INSTANCE.readUnread());
        ctl.pause().stop().destroy();
    }
}
