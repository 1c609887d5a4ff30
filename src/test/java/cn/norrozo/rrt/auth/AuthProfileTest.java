/*
 * Robolectric tests of the signed-in user's profile screens, run against the StubServerRule
 * server. Each test signs in, or for the area picker seeds the local cache. It then drives views
 * by id and checks what the screen shows and what the server's store holds. openProfile is the
 * shared setup for the profile tests. It waits for the server's answer before returning, so later
 * clicks act on a filled screen. The area test does not sign in; it writes one DbUtil cache row
 * per area level, keyed by request URL, before showing the dialog.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CacheModel;
import cn.norrozo.rrt.ui.auth.MyQRCodeActivity;
import cn.norrozo.rrt.ui.contact.EditUserInfomationActivity;
import cn.norrozo.rrt.ui.contact.MyProfileActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.widget.dialog.AreaDialog;
import cn.norrozo.rrt.utils.DbUtil;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My profile: edit a field, pick the area; my QR code. */
@RunWith(RobolectricTestRunner.class)
public class AuthProfileTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test method; server.store() is
     * the data the assertions read back after the app's requests.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Signs in as teacher01 and opens the profile. The name is filled only after a network answer,
     * so it polls with waitFor until the display name appears. The assert that follows is what
     * fails on a timeout, since waitFor just stops after 200 rounds.
     */
    private MyProfileActivity openProfile() {
        AuthScreens.signIn("teacher01", "teach123");
        MyProfileActivity profile = AuthScreens.open(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        TextView name = profile.findViewById(R.id.txt_pdu_name);
        AuthScreens.waitFor(() -> "Wang Li".contentEquals(name.getText()));
        assertEquals("Wang Li", name.getText().toString());
        return Drawn.check(profile);
    }

    @Test
    public void editIntroduction_savedOnServerAndShown() {
        MyProfileActivity profile = openProfile();
        // The intro row must start EditUserInfomationActivity; the edit screen is then built from
        // that exact intent so it gets whatever extras the profile put in it.
        profile.findViewById(R.id.rl_pdu_intro).performClick();
        Intent intent = AuthScreens.started(profile, EditUserInfomationActivity.class);

        EditUserInfomationActivity edit = AuthScreens.open(EditUserInfomationActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_pde)).setText("Maths teacher");
        // The title bar's action saves and must finish the edit screen. Its result code and intent
        // are then handed back to the profile by hand with receiveResult, since the two activities
        // were built separately.
        AuthScreens.clickTitleAction(edit);
        assertTrue(edit.isFinishing());
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        TextView intro = profile.findViewById(R.id.txt_pdu_intro);
        AuthScreens.waitFor(() -> "Maths teacher".contentEquals(intro.getText()));
        assertEquals("Maths teacher", intro.getText().toString());
        // 10001 is teacher01's user id in the store, the same id the settings and bind tests
        // expect; the saved text must land in the sign field.
        assertEquals("Maths teacher", server.store().user(10001).get("sign").getAsString());
    }

    /** The profile's area picker, reopened and saved again, names the same area again. */
    @Test
    public void areaPicker_savedTwice_namesTheSameArea() {
        // One cache row per level: the province list at the bare URL, then each child list under
        // ?AreaCode= of its parent. Each holds a single entry, so saving without choosing anything
        // can only give Sichuan, Chengdu and Jinjiang.
        DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());
        cacheArea(db, UrlConst.GETAREA, "51", "Sichuan");
        cacheArea(db, UrlConst.GETAREA + "?AreaCode=51", "5101", "Chengdu");
        cacheArea(db, UrlConst.GETAREA + "?AreaCode=5101", "510104", "Jinjiang");
        // The dialog gets a plain Activity that has been set up, which is all the context it is
        // given here.
        AreaDialog dialog = new AreaDialog(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> saved = new ArrayList<>();
        dialog.setOnSelectAreaListener(area -> saved.add(area.AreaName));
        // Each pass clicks save on the newest dialog Robolectric recorded, so the second click
        // acts on the reopened one.
        for (int i = 0; i < 2; i++) {
            dialog.showDialog();
            ShadowDialog.getLatestDialog().findViewById(R.id.area_save).performClick();
        }
        // The saved AreaName joins the three levels with '-', and both passes must give the same
        // string.
        assertEquals("[Sichuan-Chengdu-Jinjiang, Sichuan-Chengdu-Jinjiang]", saved.toString());
    }

    /**
     * Saves a CacheModel whose data is the JSON body for that URL: st 0 and a one-item list with
     * the given code and name. Example: cacheArea(db, GETAREA + "?AreaCode=51", "5101", "Chengdu")
     * stores Chengdu as the only child of code 51. Code and name are spliced in unescaped, so they
     * must hold no quotes.
     */
    private static void cacheArea(DbUtil db, String url, String code, String name) {
        CacheModel cache = new CacheModel();
        cache.url = url;
        cache.data = "{\"st\":0,\"msg\":{\"totalCount\":1,\"count\":1,\"list\":[{\"AreaCode\":\"" + code
                + "\",\"AreaName\":\"" + name + "\"}]}}";
        db.save(cache);
    }

    /**
     * A null intent opens the plain launch intent. The started check asserts the class of the
     * screen click_friend starts, so no further assertion is needed.
     */
    @Test
    public void myQrCode_showsCodeAndOpensNewFriends() {
        AuthScreens.signIn("teacher01", "teach123");
        MyQRCodeActivity qr = AuthScreens.open(MyQRCodeActivity.class, null);
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code)).getDrawable());
        assertTrue(((TextView) qr.findViewById(R.id.name)).getText().toString().startsWith("Wang Li ("));
        qr.findViewById(R.id.click_friend).performClick();
        AuthScreens.started(qr, NewFriendsActivity.class);
    }
}
