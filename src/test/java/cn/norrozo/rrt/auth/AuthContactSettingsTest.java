/*
 * Exercises the per-contact settings screen that user 10001 opens for friend 10004. openSettingsOf
 * seeds the friendship, signs in, opens the screen and waits until the contactSettings table holds
 * one row, which the tests then read as the row the switches change. Two tests check one switch
 * each, by its flag and its toast. One test checks the order of values sent to the two endpoints
 * through the server's request log, and the last deletes the friend through the confirmation
 * dialog.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.contact.SetDataActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Per-contact settings: block a friend from my dynamics, delete the friend. */
@RunWith(RobolectricTestRunner.class)
public class AuthContactSettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private SetDataActivity openSettingsOf(long friendId, String name) {
        AuthScreens.befriend(server.store(), 10001, friendId);
        AuthScreens.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetDataActivity.class)
                .putExtra("object_id", String.valueOf(friendId)).putExtra("object_name", name);
        SetDataActivity settings = AuthScreens.open(SetDataActivity.class, intent);
        // Waiting for exactly one settings row means that get(0) in each test is the row this
        // screen works on.
        AuthScreens.waitFor(() -> server.store().table("contactSettings").size() == 1);
        // Drawn.check hands back the activity it checked, so its result can be returned directly.
        return Drawn.check(settings);
    }

    @Test
    public void hideTheirDynamicsSwitch_savedOnServer() {
        SetDataActivity settings = openSettingsOf(10004, "Chen Gang");
        settings.findViewById(R.id.rl_check_other).performClick();
        JsonObject set = server.store().table("contactSettings").get(0);
        // Clicking rl_check_other sets isPb. The next test checks that rl_check sets isBan
        // instead.
        AuthScreens.waitFor(() -> set.get("isPb").getAsBoolean());
        assertTrue(set.get("isPb").getAsBoolean());
        assertEquals("已屏蔽其动态", AuthScreens.latestToast());
    }

    @Test
    public void blockFromMyDynamicsSwitch_savedOnServer() {
        SetDataActivity settings = openSettingsOf(10004, "Chen Gang");
        settings.findViewById(R.id.rl_check).performClick();
        JsonObject set = server.store().table("contactSettings").get(0);
        AuthScreens.waitFor(() -> set.get("isBan").getAsBoolean());
        assertTrue(set.get("isBan").getAsBoolean());
        // Only the block flag moves here, and isPb staying false shows that the two switches are
        // kept apart.
        assertFalse(set.get("isPb").getAsBoolean());
        assertEquals("已禁止其查看我的动态", AuthScreens.latestToast());
    }

    /** Each switch asks for the state it moves to: block on, hide on, then hide off. */
    @Test
    public void switches_sendTheStateTheyMoveTo() {
        SetDataActivity settings = openSettingsOf(10004, "Chen Gang");
        settings.findViewById(R.id.rl_check).performClick();
        // Each click waits for its own toast before the next click, so the three requests reach
        // the server in order: block on, hide on, then hide off.
        AuthScreens.waitFor(() -> "已禁止其查看我的动态".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.rl_check_other).performClick();
        AuthScreens.waitFor(() -> "已屏蔽其动态".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.rl_check_other).performClick();
        AuthScreens.waitFor(() -> "已取消屏蔽".equals(ShadowToast.getTextOfLatestToast()));
        // Block was sent once with 1, and hide was sent with 1 and then 0, which gives "[1]" and
        // "[1, 0]".
        assertEquals("[1]", sent("BanSomebody", "IsForbid"));
        assertEquals("[1, 0]", sent("PbSomebodyDynamic", "IsPb"));
    }

    /**
     * Keeps the requests whose path ends in "/Api/" plus the endpoint, in the order they were
     * received, and maps each to the named form field. The list's toString gives the bracketed
     * text compared above.
     */
    private String sent(String endpoint, String field) {
        return server.received().stream().filter(r -> r.path.endsWith("/Api/" + endpoint))
                .map(r -> r.form(field)).collect(Collectors.toList()).toString();
    }

    @Test
    public void deleteFriend_afterConfirm() {
        SetDataActivity settings = openSettingsOf(10004, "Chen Gang");
        settings.findViewById(R.id.btn_delete_friend).performClick();
        // The delete button shows an AlertDialog, and its positive button confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The friends table must end up empty, so the delete has to clear every row that befriend
        // seeded.
        AuthScreens.waitFor(() -> server.store().table("friends").isEmpty());
        assertTrue(server.store().table("friends").isEmpty());
    }
}
