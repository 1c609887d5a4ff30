/*
 * Covers the signed-out start: each test begins with the user store cleared and the stored version
 * set to zero. The tests then drive the launch, the first-run guide, the guest home's news list
 * and banner, and account and phone login against the stub server. Screens are opened one after
 * another from the intent that the previous one started, and results are handed back between them
 * with receiveResult. Network answers are waited for through CoreScreens.waitFor, and the server's
 * store is read or extended to check or shape what the screens receive.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.HomeItem;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.auth.GuidingActivity;
import cn.norrozo.rrt.ui.auth.LoginActivity;
import cn.norrozo.rrt.ui.auth.UsersByPhoneListActivity;
import cn.norrozo.rrt.ui.education.NewsSearchActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.EntryActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServerRule;

/** The start jobs: launch, the first-run guide, the guest home, account login. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The user store lives in statics across tests: every test starts signed out, as on a first start. */
    @Before
    public void signedOutFirstStart() {
        UserManager.INSTANCE.clearCurrentUser(RuntimeEnvironment.getApplication());
        // With the stored version set to 0, the launch in the first test goes to the guide.
        SharedPreferences.writeVersion(0);
    }

    /** Native graphics, so that the picture of the screen reached shows its views and texts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchLoggedOut_showsGuideThenGuestHomeWithNews() {
        WelcomeActivity welcome = CoreScreens.open(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Advances three seconds of looper time so that the welcome screen's delayed start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuidingActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuidingActivity guide = CoreScreens.open(GuidingActivity.class, guideIntent);
        View pager = guide.findViewById(R.id.viewpager);
        // A down and an up at the same point make a tap on the guide pager, which should finish
        // the guide.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(guide.isFinishing());
        // Hands the guide's result code back to the welcome screen, which then starts the entry
        // screen.
        shadowOf(welcome).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);

        Intent entryIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entryIntent.getComponent().getClassName());
        EntryActivity entry = CoreScreens.open(EntryActivity.class, entryIntent);
        ListView hot = entry.findViewById(R.id.listView_news);
        CoreScreens.waitFor(() -> hot.getAdapter().getCount() > 0);
        // Four rows, that is one page of news from the default store.
        assertEquals(4, hot.getAdapter().getCount());
        assertTrue(CoreScreens.visibleTexts(entry).contains("热点推荐"));
        Drawn.check(entry);
        CoreScreens.report(entry);
        // a guest searches the news from the header
        Drawn.view(entry, R.id.action_search).performClick();
        assertEquals(NewsSearchActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /** A guest pages the home's news up, then pulls the home down to refresh: the news start again from their first page. */
    @Test
    public void pullDownAfterPagingUp_showsTheFirstPageAgain() {
        // Copies the first stored news row eight times, with ids 601 to 608 and view counts 10 to
        // 17.
        for (int i = 0; i < 8; i++) { // 12 news: the first page holds 4, the second the next 4
            JsonObject n = server.store().table("news").get(0).deepCopy();
            n.addProperty("newsId", 601 + i);
            n.addProperty("viewCount", 10 + i);
            server.store().table("news").add(n);
        }
        EntryActivity entry = CoreScreens.open(EntryActivity.class, null);
        ListView hot = entry.findViewById(R.id.listView_news);
        CoreScreens.waitFor(() -> hot.getAdapter().getCount() == 4);
        PullToRefreshScrollView pull = entry.findViewById(R.id.scroll);
        ScrollView content = pull.getRefreshableView();
        // Scrolls to the end of the content so that the following drag counts as a pull up for
        // more.
        content.scrollTo(0, content.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        // Moves to y 400, 100 and then -200, since the next step, -500, is below the bound; the
        // finger is dragged up past the bottom.
        for (int y = 400; y >= -200; y -= 300) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, -200, 0));
        // The second page adds four rows, which makes eight.
        CoreScreens.waitFor(() -> hot.getAdapter().getCount() == 8);
        assertEquals(8, hot.getAdapter().getCount());
        // Index 4 is the first row of the second page; id 608 has view count 17, the highest among
        // the copies.
        assertEquals(608L, ((HomeItem) hot.getAdapter().getItem(4)).newsItem.newsId); // the 5th most viewed

        // Refreshes directly, without a drag; the refresh starts from page one again, so the count
        // drops back to 4.
        pull.doPullRefreshing(false, 0);
        // Waits for any change away from eight, and the next line checks that the count is four.
        CoreScreens.waitFor(() -> hot.getAdapter().getCount() != 8);
        assertEquals(4, hot.getAdapter().getCount());
    }

    @Test
    public void accountLogin_rightPasswordGoesHome_wrongPasswordShowsServerError() {
        EntryActivity entry = CoreScreens.open(EntryActivity.class, null);
        // the guest home: hot news rows give their date and views; the banner shows its ads' pictures and asks for each once
        ListView hot = entry.findViewById(R.id.listView_news);
        // Waits until the list has rows and the banner image holds a decoded bitmap, since both
        // are only filled after network answers.
        CoreScreens.waitFor(() -> hot.getChildCount() > 0 && entry.findViewById(R.id.banner_image) != null
                && ((ImageView) entry.findViewById(R.id.banner_image)).getDrawable() instanceof BitmapDrawable);
        String info = ((TextView) hot.getChildAt(0).findViewById(R.id.footer)).getText().toString();
        // The message argument prints the footer text if the check fails.
        assertTrue(info, info.contains("12-04 07:45") && info.contains("230浏览"));
        Drawn.check(entry);
        ImageView ad = entry.findViewById(R.id.banner_image);
        assertTrue(ad.getHeight() > 0 && ad.getDrawable() instanceof BitmapDrawable);
        // Ten seconds of looper time let the banner cycle, and the ad picture must still have been
        // requested at most once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(server.received().stream().filter(r -> r.path.equals("/ads/reading.png")).count() <= 1);
        // The login action lives in the Me tab's fragment, so that tab is opened first.
        entry.findViewById(R.id.tab_me).performClick();
        entry.findViewById(R.id.fragment_me).findViewById(R.id.action_login).performClick();
        Intent loginIntent = shadowOf(entry).getNextStartedActivity();

        LoginActivity login = CoreScreens.open(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.input_username)).setText("teacher01");
        ((EditText) login.findViewById(R.id.input_pwd)).setText("wrong");
        // Clears earlier toasts so that the wait below only ends on a toast from this login
        // attempt.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        CoreScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        ((EditText) login.findViewById(R.id.input_pwd)).setText("teach123");
        login.findViewById(R.id.btn_login).performClick();
        CoreScreens.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // 10001 is the id that teacher01 gets from the store.
        assertEquals(10001L, UserManager.INSTANCE.getMyId());

        // The entry screen is handed the login result by hand and reacts by starting home.
        shadowOf(entry).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent home = shadowOf(entry).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void phoneLogin_codeThenPickedAccountSignsIn() {
        LoginActivity login = CoreScreens.open(LoginActivity.class, null);
        // Switches the login screen to its phone form.
        login.findViewById(R.id.title_right).performClick();
        ((EditText) login.findViewById(R.id.input_phone)).setText("13800000002");
        login.findViewById(R.id.click_to_get_message).performClick();
        // The code is read back from the server's store once the send request has arrived there.
        CoreScreens.waitFor(() -> server.store().smsCode("13800000002") != null);
        ((EditText) login.findViewById(R.id.input_password)).setText(server.store().smsCode("13800000002"));
        login.findViewById(R.id.btn_login).performClick();
        CoreScreens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals(UsersByPhoneListActivity.class.getName(), pick.getComponent().getClassName());
        UsersByPhoneListActivity list = CoreScreens.open(UsersByPhoneListActivity.class, pick);
        ListView accounts = list.findViewById(R.id.choice_account_list);
        // The phone number belongs to two accounts in the store, so a pick list opens.
        assertEquals(2, accounts.getAdapter().getCount());
        Drawn.check(list);
        // Picks the second row, at position 1, whose account has id 10003.
        accounts.performItemClick(null, 1, 1);
        CoreScreens.waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(10003L, UserManager.INSTANCE.getMyId());
    }
}
