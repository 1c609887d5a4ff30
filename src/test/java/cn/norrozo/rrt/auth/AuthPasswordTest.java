/*
 * Checks the change-password screen. open signs in as the account that the assertions read as user
 * 10001 with password "teach123", and type fills the three fields and submits. A saved change
 * finishes the screen and updates both the stub store and UserManager's signed-in user. Local
 * validation and a server refusal both leave the screen open and the stored password unchanged.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.ui.auth.PasswordActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Change password, as MyProfileActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class AuthPasswordTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private PasswordActivity open() {
        AuthScreens.signIn("teacher01", "teach123");
        return AuthScreens.open(PasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class));
    }

    /**
     * Fills the old, new and repeat fields and then clicks submit, so each call makes exactly one
     * attempt.
     */
    private static void type(PasswordActivity screen, String old, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.input_oldpwd)).setText(old);
        ((EditText) screen.findViewById(R.id.input_newpwd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.input_newpwd_repeat)).setText(repeat);
        screen.findViewById(R.id.click_to_submit_newpwd).performClick();
    }

    @Test
    public void newPassword_savedOnServerAndInCachedUser() {
        PasswordActivity screen = open();
        type(screen, "teach123", "newpass_1", "newpass_1");
        AuthScreens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("newpass_1", server.store().user(10001).get("password").getAsString());
        assertEquals("newpass_1", UserManager.INSTANCE.getSignedInUser().getPassword());
    }

    @Test
    public void newPasswordOfEighteenCharacters_isSaved() {
        PasswordActivity screen = open();
        // "newpass_" is 8 characters and the digits are 10, so the new password is 18 characters
        // long.
        type(screen, "teach123", "newpass_1234567890", "newpass_1234567890");
        AuthScreens.waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("newpass_1234567890", server.store().user(10001).get("password").getAsString());
    }

    @Test
    public void inputIsCheckedBeforeSending() {
        PasswordActivity screen = open();
        type(screen, "teach123", "", "");
        // The old password is filled in, so a blank new password on its own is enough to produce
        // this toast.
        assertEquals("旧密码和新密码都必须输入", AuthScreens.latestToast());
        type(screen, "teach123", "abc-123", "abc-123");
        // The hyphen falls outside digits, letters and underscore, while the underscore in
        // "newpass_1" is allowed.
        assertEquals("密码只能输入数字、字母、下划线", AuthScreens.latestToast());

        assertFalse(screen.isFinishing());
        // Neither rejected attempt reaches a save, so the stored password stays at its seeded
        // value.
        assertEquals("teach123", server.store().user(10001).get("password").getAsString());
    }

    @Test
    public void wrongOldPassword_isRefusedByTheServer() {
        PasswordActivity screen = open();
        type(screen, "not-mine", "newpass_1", "newpass_1");
        // A wrong old password passes the local checks and is refused by the server, so its toast
        // only comes after the reply and needs a wait.
        AuthScreens.waitFor(() -> "旧密码错误".equals(AuthScreens.latestToast()));
        assertEquals("旧密码错误", AuthScreens.latestToast());
        assertFalse(screen.isFinishing());
        assertEquals("teach123", server.store().user(10001).get("password").getAsString());
    }
}
