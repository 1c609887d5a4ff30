/*
 * Checks the app tiles on the home's tab for each role. openAll signs in, opens HomeActivity and
 * switches to the tab. It gathers every tile view by the WebApp tag it carries and compares the
 * set of androidUrl class names with the expected screens. It then clicks each tile and runs the
 * started screen from setup to destroy. The three roles run one after the other in one test. The
 * last home is kept so the contacts tab can be opened and the server's pageStats table polled for
 * the posted visits.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.ui.DocListActivity;
import cn.norrozo.rrt.ui.RecipeActivity;
import cn.norrozo.rrt.ui.ServerTaskActivity;
import cn.norrozo.rrt.ui.StudentWrongBookActivity;
import cn.norrozo.rrt.ui.TeacherReadingActivity;
import cn.norrozo.rrt.ui.TeacherWrongBookActivity;
import cn.norrozo.rrt.ui.dec.SchoolSpaceActivity;
import cn.norrozo.rrt.ui.desk.HomeSchoolActivity;
import cn.norrozo.rrt.ui.education.NewsListActivity;
import cn.norrozo.rrt.ui.education.NonParentCollectionActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.meta.ShakeActivity;
import cn.norrozo.rrt.ui.notice.MyClassActivity;
import cn.norrozo.rrt.ui.shop.ShopHomeActivity;
import cn.norrozo.rrt.ui.tab.ContactActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServerRule;

/**
 * The signed-in home's 亚学堂 tab: each role sees its apps, and each opens its own screen (a signed-in
 * student's 错题本 too, not the guests' welcome page); the visits are posted with their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAppTabTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The lists differ by role: the student has NonParentCollectionActivity, which the parent
     * lacks. The teacher has the reading, task, shake and teacher wrong-book screens in place of
     * StudentWrongBookActivity.
     */
    @Test
    public void appTab_opensTheNativeScreensOfEachRole() {
        openAll("student01", "stud123", SchoolSpaceActivity.class, NewsListActivity.class, StudentWrongBookActivity.class,
                HomeSchoolActivity.class, MyClassActivity.class, RecipeActivity.class, ShopHomeActivity.class,
                NonParentCollectionActivity.class, DocListActivity.class);
        openAll("parent01", "parent123", SchoolSpaceActivity.class, NewsListActivity.class, StudentWrongBookActivity.class,
                HomeSchoolActivity.class, MyClassActivity.class, RecipeActivity.class, ShopHomeActivity.class,
                DocListActivity.class);
        HomeActivity home = openAll("teacher01", "teach123", SchoolSpaceActivity.class, NewsListActivity.class,
                TeacherReadingActivity.class, HomeSchoolActivity.class, MyClassActivity.class, ServerTaskActivity.class,
                TeacherWrongBookActivity.class, RecipeActivity.class, ShakeActivity.class, ShopHomeActivity.class,
                NonParentCollectionActivity.class, DocListActivity.class);

        // then the contacts: the fifth visit, so leaving it posts the teacher's visits with their pages
        home.findViewById(R.id.tab_contact).performClick();
        open(ContactActivity.class, shadowOf(home).getNextStartedActivity());
        // Polls until pageStats has any row; containsAll then requires the five page names among
        // those posted and prints the whole list when one is missing.
        CoreScreens.waitFor(() -> !server.store().table("pageStats").isEmpty());
        List<String> pages = new ArrayList<>();
        for (JsonObject stat : server.store().table("pageStats")) pages.add(stat.get("pageUrl").getAsString());
        assertTrue(pages.toString(), pages.containsAll(Arrays.asList("校园网", "教育头条", "我的班级", "我的收藏", "联系人")));
    }

    /** Signs in, opens the 亚学堂 tab of the home and taps each app: its tiles are these screens, and each opens. */
    private HomeActivity openAll(String account, String password, Class<?>... screens) {
        // A one-element array is a holder the lambda can write to; waitFor polls until the login
        // callback fills it.
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal(account, password, u -> user[0] = u, true);
        CoreScreens.waitFor(() -> user[0] != null);
        SharedPreferences.writeVersion(82);
        HomeActivity home = CoreScreens.open(HomeActivity.class, null);
        // Idling the main looper runs what the tab switch posted before the tiles are collected.
        home.findViewById(R.id.tab_yaxuetang).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, View> tiles = new HashMap<>();
        collectTiles(home.findViewById(R.id.container_apps), tiles);
        List<String> expected = new ArrayList<>();
        for (Class<?> screen : screens) expected.add(screen.getName());
        // Compared as sorted sets, so tile order does not matter; the account is the message that
        // names which role failed.
        assertEquals(account, new TreeSet<>(expected), new TreeSet<>(tiles.keySet()));
        for (Class<?> screen : screens) {
            View tile = tiles.get(screen.getName());
            // A zero height means the tile is in the tree but not laid out, which performClick
            // alone would not reveal.
            assertTrue(screen.getSimpleName(), tile.getHeight() > 0);
            tile.performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only what
            // that one click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(account, screen.getName(), started.getComponent().getClassName());
            open(screen, started);
        }
        return home;
    }

    /** Opens the screen as the user sees it, then goes back (the screen pauses and closes). */
    @SuppressWarnings("unchecked")
    private static void open(Class<?> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible; the
        // unchecked cast is needed because buildActivity takes a Class of Activity.
        ActivityController<Activity> app = Robolectric.buildActivity((Class<Activity>) screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Drawn.check(app.get());
        assertFalse(screen.getSimpleName(), app.get().isFinishing());
        // The content view's height shows the screen was laid out, not just created; pause, stop
        // and destroy then end its lifecycle before the next tile is tried.
        assertTrue(screen.getSimpleName(), app.get().findViewById(android.R.id.content).getHeight() > 0);
        app.pause().stop().destroy();
    }

    /**
     * Depth-first walk of the view tree. A view is a tile when its tag is a WebApp that is not a
     * placeholder, keyed by its androidUrl, so a later tile with the same androidUrl replaces an
     * earlier one. Example: a tag whose androidUrl is DocListActivity's class name maps to that
     * view.
     */
    private static void collectTiles(View v, Map<String, View> tiles) {
        if (v.getTag() instanceof WebApp && !((WebApp) v.getTag()).isPlaceHolder()) {
            tiles.put(((WebApp) v.getTag()).androidUrl, v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTiles(((ViewGroup) v).getChildAt(i), tiles);
        }
    }
}
