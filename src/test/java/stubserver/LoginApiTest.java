/*
 * Sends a login with a wrong password through Network.getPassport2Api() to the stub server that
 * StubServerRule starts for this test. It expects a failed AeduResponse carrying the server's
 * error text and no data. blockingGet waits for the reply on the test thread.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.LoginPost;
import cn.norrozo.rrt.data.bean.LoginResponse;
import cn.norrozo.rrt.network.Network;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void wrongPasswordGetsTheServersErrorAnswer() {
        LoginPost post = new LoginPost();
        post.UserAccount = "teacher01";
        post.Password = "not-the-password";
        post.LoginType = 1;

        AeduResponse<LoginResponse> res = Network.getPassport2Api().nmLogin(post).blockingGet();

        assertFalse(res.succeed());
        assertEquals("用户名或密码错误", res.errorMessage);
        assertNull(res.data);
    }
}
