package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;

/** What the social/space tests share: signing in against the stand-in server and waiting for its answers. */
final class SocialTests {
    private SocialTests() {
    }

    /** Runs the main looper (its clock moving on) until the condition holds or ~10 s passed. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through UserManager as the login screen does. */
    static UserModel signIn(String account, String password) {
        final UserModel[] result = new UserModel[1];
        UserManager.INSTANCE.loginNormal(account, password, new DataCallback<UserModel>() {
            @Override
            public void call(UserModel user) {
                result[0] = user;
            }
        }, true);
        waitFor(() -> result[0] != null);
        assertTrue(result[0] != null && result[0].isValid());
        return result[0];
    }
}
