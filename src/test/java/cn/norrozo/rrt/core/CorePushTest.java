/*
 * Checks how pushes reach the signed-in app, with each test starting from a login done in @Before.
 * A test either launches the welcome screen with a push extra, or opens home and feeds
 * JPushInterface a custom message or a notification tap. Outcomes are read from the next activity
 * started by the app or the screen, the latest dialog and UserManager's sign-in state. Two cases
 * check that a push without a content type or extras leaves the user signed in and starts nothing.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.jpush.JPushMessage;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServerRule;

/** Signed-in start and push messages: launch to home, a push extra routed, logout by another device, a notification tap. */
@RunWith(RobolectricTestRunner.class)
public class CorePushTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The application that receives the pushes; its shadow gives the screens that the pushes
     * start.
     */
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal("teacher01", "teach123", u -> user[0] = u, true);
        CoreScreens.waitFor(() -> user[0] != null);
        assertTrue(user[0].isValid());
        SharedPreferences.writeVersion(82);
    }

    @Test
    public void launchLoggedIn_goesHomeAndOpensThePushTarget() {
        JPushMessage push = new JPushMessage();
        // The push carries only a type and a title; passed as an extra at launch, it should lead
        // to the new friends screen.
        push.type = "610004";
        push.title = "新的好友请求";
        WelcomeActivity welcome = CoreScreens.open(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra(JPushMessage.Key, push));
        // Runs three seconds of looper time so that the welcome screen's delayed move on can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent homeIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // Home is opened by hand from the welcome screen's intent, and it is home that forwards
        // the push to its target.
        CoreScreens.open(HomeActivity.class, homeIntent);
        shadowOf(Looper.getMainLooper()).idle();

        // The target is started through the application, so the app's shadow is read, not home's.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFriendsActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void pushFromAnotherDevice_showsTheLogoutDialogAndSignsOut() {
        CoreScreens.open(HomeActivity.class, null);
        // The message text goes through the library's delivery call along with an extra string and
        // a content type; the dialog shows the text as it was sent.
        JPushInterface.deliverCustomMessage(app, "你的账号已在另一台设备登录", "other-device", "83");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你的账号已在另一台设备登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The user is signed out as soon as the dialog shows, without any confirmation.
        assertFalse(UserManager.INSTANCE.loggedIn());
    }

    @Test
    public void notificationTap_opensItsScreenWhileHomeRuns() {
        CoreScreens.open(HomeActivity.class, null);
        // The JSON extras carry the type that the tap is routed by.
        JPushInterface.openNotification(app, "好友", "王老师同意了你的好友请求", "{\"type\":\"710004\",\"title\":\"好友\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFriendsActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void pushWithoutContentType_isIgnoredWhileHomeRuns() {
        CoreScreens.open(HomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the intents started while home opened, so the final null check sees only what the
        // push caused.
        shadowOf(app).clearNextStartedActivities();
        // The content type is null here, which is the case that must be ignored.
        JPushInterface.deliverCustomMessage(app, "通知", "明天放假", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserManager.INSTANCE.loggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationTapWithoutExtras_opensNothing() {
        CoreScreens.open(HomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        // The tap carries no extras, so there is no type to route by.
        JPushInterface.openNotification(app, "通知", "明天放假", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserManager.INSTANCE.loggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
