/*
 * Drives the old tabbed main screen under Robolectric against a fresh stub server. Each test first
 * signs in through UserManager and waits for the callback, then builds TabMain with an
 * ActivityController kept in a field. The first test reads the side menu, switches tabs by pager
 * index, opens the class home from the discover page, checks the apps page and sends a
 * recommendation broadcast. The second test finds the fragment's sync thread and checks that it
 * ends once the screen is destroyed. The shared controller field lets the @After method tear down
 * any screen a test left open; a test that destroys the screen itself sets the field to null so it
 * is not destroyed twice.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import aedu.im.packet.BasePacket;
import aedu.im.packet.Message;
import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.setting.AboutAPP;
import cn.norrozo.rrt.ui.tab.BaseTabFragment;
import cn.norrozo.rrt.ui.tab.Desk;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServerRule;

/** The old main screen: signed in, its side menu and own page show the user, the discover tab the hot topic and opens the class home, its receiver counts recommendations. */
@RunWith(RobolectricTestRunner.class)
public class CoreOldMainTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Kept in a field so closeTheScreen can still destroy the activity after a failed assertion; a
     * test sets it to null once it has destroyed the screen itself.
     */
    private ActivityController<TabMain> controller;

    @Test
    public void oldMainScreen_showsTheUserSwitchesTabsAndCountsRecommendations() {
        // A one-element array lets the login lambda store its result, since a lambda can only
        // capture effectively final locals.
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal("teacher01", "teach123", u -> user[0] = u, true);
        // The login answer comes back off the main thread, so the test polls, with the looper
        // running, until the callback has filled the array.
        CoreScreens.waitFor(() -> user[0] != null);
        assertTrue(user[0].isValid());

        // Stores empty push channel values before the screen starts, which sets up the re-login
        // through the passport that is checked further down.
        SharedPreferences.writePushChannelId(RuntimeEnvironment.getApplication(), "", "");
        // setup() runs create, start, resume and makes the window visible, so views exist at once;
        // fragments may still be attaching, hence the wait that follows.
        controller = Robolectric.buildActivity(TabMain.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMain.class)).setup();
        TabMain main = Drawn.check(controller.get());
        // Both fragment views are read below, and reading either before it exists would throw a
        // NullPointerException.
        CoreScreens.waitFor(() -> main.tabOwn.getView() != null && main.slidingMenuFragment.getView() != null);
        TextView menuName = main.slidingMenuFragment.getView().findViewById(R.id.sliding_user_name);
        assertEquals("Wang Li", menuName.getText().toString());
        main.slidingMenuFragment.getView().findViewById(R.id.menu_about_app).performClick();
        // getNextStartedActivity pops the intent that the click sent, so later checks do not see
        // it again.
        assertEquals(AboutAPP.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // with no push channel bound yet, the screen signs in again through the passport
        CoreScreens.waitFor(() -> "Wang Li".equals(MyApplication.getInstance().getCurrentUser().getNickname()));
        // Requests are matched on their string form, which starts with the method, then the host
        // and path.
        assertTrue(server.received().stream().anyMatch(r -> r.toString().startsWith("POST passport.school-portal.example/api/Login")));

        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Clicking the discover item moves the pager to index 2; idling the looper lets the page
        // change settle before the index is read.
        main.findViewById(R.id.main_discover_linear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        TextView hotTitle = main.findViewById(R.id.hot_title);
        // The hot topic's title is only filled once the server's answer arrives, so it is polled
        // before the exact values are checked.
        CoreScreens.waitFor(() -> hotTitle.getText().toString().equals("阅读打卡"));
        assertEquals("阅读打卡", hotTitle.getText().toString());
        assertEquals("讨论(0)", ((TextView) main.findViewById(R.id.hot_comment)).getText().toString());
        // 班级动态 opens the class home of the user's first class
        main.findViewById(R.id.discover_item_class_info).performClick();
        // peek leaves the intent queued, so the next line can pop and inspect it.
        CoreScreens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toClass = shadowOf(main).getNextStartedActivity();
        assertEquals(OwnClass.class.getName(), toClass.getComponent().getClassName());
        // The class home is started from the captured intent, as the system would start it.
        OwnClass classHome = CoreScreens.open(OwnClass.class, toClass);
        shadowOf(Looper.getMainLooper()).idle();
        TextView classTitle = classHome.findViewById(R.id.class_title);
        assertEquals("Grade 1 Class 1", classTitle.getText().toString());
        // A positive height shows that the title was laid out, not only given its text.
        assertTrue(classTitle.getHeight() > 0);
        // The desk item moves the pager to index 3.
        main.findViewById(R.id.main_desk_linear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // the apps page shows its title above the icons
        View desk = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Desk).findFirst().get().getView();
        assertEquals("应用", Drawn.<TextView>view(desk, R.id.tv_titler_content).getText().toString());
        Drawn.check(main);

        // buildPartial skips the required-field checks, so a packet with an empty message body can
        // still be built.
        BasePacket.Packet recommend = BasePacket.Packet.newBuilder().setFrom("10002").setTo(user[0].getId() + "")
                .setMessage(Message.MessagePacket.newBuilder().buildPartial()).buildPartial();
        // Action type 4 carries the packet as an extra; the own page should count it as one
        // recommendation.
        main.sendBroadcast(new Intent("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS")
                .putExtra("actionType", "4").putExtra("messageTipData", recommend));
        shadowOf(Looper.getMainLooper()).idle();
        TextView recommends = main.tabOwn.getView().findViewById(R.id.tab_own_recommends);
        // One broadcast gives a count of 1, formatted through the same string resource that the
        // page uses.
        assertEquals(main.getString(R.string.tab_own_recommends, 1), recommends.getText().toString());
        assertEquals("Wang Li", ((TextView) main.tabOwn.getView().findViewById(R.id.tab_own_name)).getText().toString());
    }

    @Test
    public void closingTheOldMainScreen_endsItsMessageSyncThread() throws InterruptedException {
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal("teacher01", "teach123", u -> user[0] = u, true);
        CoreScreens.waitFor(() -> user[0] != null);
        controller = Robolectric.buildActivity(TabMain.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMain.class)).setup();
        // Picks the running thread whose class is declared inside BaseTabFragment; get() fails the
        // test if no such thread is running.
        Thread sync = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getEnclosingClass() == BaseTabFragment.class).findFirst().get();
        // Destroying the screen is what should stop the thread; setting the field to null keeps
        // the @After method from destroying it again.
        controller.pause().stop().destroy();
        controller = null;
        // Waits at most two seconds for the thread to end before checking it.
        sync.join(2000);
        assertFalse(sync.isAlive());
    }

    /** The screen's receiver, heartbeat, pages and message-sync thread go with the activity. */
    @After
    public void closeTheScreen() {
        // A test that destroyed its own screen has set the field to null, so this step is skipped
        // for it.
        if (controller != null) controller.pause().stop().destroy();
        // Runs whatever the teardown posted to the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
