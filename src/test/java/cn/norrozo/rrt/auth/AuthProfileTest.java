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

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.auth.MyQRCodeActivity;
import cn.norrozo.rrt.ui.contact.EditUserInfomationActivity;
import cn.norrozo.rrt.ui.contact.MyProfileActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My profile: edit a field; my QR code. */
@RunWith(RobolectricTestRunner.class)
public class AuthProfileTest {

    @Rule
    public StubServerRule server = new StubServerRule();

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
        profile.findViewById(R.id.rl_pdu_intro).performClick();
        Intent intent = AuthScreens.started(profile, EditUserInfomationActivity.class);

        EditUserInfomationActivity edit = AuthScreens.open(EditUserInfomationActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_pde)).setText("Maths teacher");
        AuthScreens.clickTitleAction(edit);
        assertTrue(edit.isFinishing());
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        TextView intro = profile.findViewById(R.id.txt_pdu_intro);
        AuthScreens.waitFor(() -> "Maths teacher".contentEquals(intro.getText()));
        assertEquals("Maths teacher", intro.getText().toString());
        assertEquals("Maths teacher", server.store().user(10001).get("sign").getAsString());
    }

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
