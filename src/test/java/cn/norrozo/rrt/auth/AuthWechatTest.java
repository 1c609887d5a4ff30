/*
 * Opens the bind screen with a third-party user as the "third_user" extra, fills in account and
 * password, and taps bind. waitFor then lets the server's answer come back until the screen
 * finishes. The result must be RESULT_OK with the bound UserModel under "data", here id 10001, the
 * id teacher01 has in the other tests.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.data.bean.ThirdPartyUser;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.auth.BindWechatActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** WeChat bind screen, as LoginActivity opens it after a WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class AuthWechatTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void bindWithTheAccountTheWechatIsBoundTo_returnsTheUser() {
        ThirdPartyUser wechat = new ThirdPartyUser();
        wechat.uid = "wx-openid-teacher01";
        wechat.name = "WangLi";
        wechat.type = ThirdPartyUser.Type.wechat;
        BindWechatActivity bind = AuthScreens.open(BindWechatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindWechatActivity.class).putExtra("third_user", wechat));
        ((EditText) bind.findViewById(R.id.input_username)).setText("teacher01");
        ((EditText) bind.findViewById(R.id.input_pwd)).setText("teach123");
        // Binding needs a network answer, so the result is read only once isFinishing holds; if
        // waitFor runs out, the result checks below fail instead.
        bind.findViewById(R.id.action_bind).performClick();
        AuthScreens.waitFor(bind::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        UserModel user = (UserModel) shadowOf(bind).getResultIntent().getSerializableExtra("data");
        assertEquals(10001L, user.getId());
    }
}
