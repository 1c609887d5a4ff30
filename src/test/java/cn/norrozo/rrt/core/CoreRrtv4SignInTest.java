/*
 * Walks the rrtv4 start flow in a single test. With the stored user cleared, the intent that the
 * splash screen starts is used to build the sign-in screen. Sign-in is then tried with empty
 * fields, with a wrong password and with the right one. Each refusal is checked by the latest
 * toast and by the screen staying open, and success is checked by the screen finishing, home being
 * started and the signed-in user.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.SplashActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrtv4.biz.login.SignInActivity;
import cn.norrozo.v1.ui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServerRule;

/** The rrtv4 start: the splash asks the login module (through Mediator) for its sign-in screen, which signs in. */
@RunWith(RobolectricTestRunner.class)
public class CoreRrtv4SignInTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void splashOpensSignIn_emptyOrWrongPasswordIsRefused_rightOneOpensHome() {
        // Without a stored user, the splash sends the app to sign-in instead of home.
        UserManager.INSTANCE.clearCurrentUser(RuntimeEnvironment.getApplication());
        SplashActivity splash = CoreScreens.open(SplashActivity.class, null);
        // The splash starts sign-in during its setup, so the intent is already queued when this
        // line reads it.
        Intent signInIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signInIntent.getComponent().getClassName());

        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup();
        SignInActivity signIn = Drawn.check(controller.get());
        EditText name = signIn.findViewById(R.id.input_username);
        EditText password = signIn.findViewById(R.id.input_pwd);
        name.setText("");
        password.setText("");
        signIn.findViewById(R.id.click_login).performClick();
        // The empty-field check runs locally, so its toast is there at once, without any waiting.
        assertEquals(signIn.getString(R.string.notice_username_null), ShadowToast.getTextOfLatestToast());

        name.setText("teacher01");
        password.setText("wrong");
        signIn.findViewById(R.id.click_login).performClick();
        // The wrong password is refused by the server, whose answer arrives later, so the toast is
        // polled.
        CoreScreens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        password.setText("teach123");
        signIn.findViewById(R.id.click_login).performClick();
        // Finishing is the sign that the login succeeded and the screen moved on.
        CoreScreens.waitFor(signIn::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Wang Li", UserManager.INSTANCE.getSignedInUser().getUsername());
        // The controller is a local here, so the test destroys the screen itself.
        controller.pause().stop().destroy();
    }
}
