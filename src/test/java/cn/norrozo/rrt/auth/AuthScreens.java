package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;

/** What the auth tests need around the screens: signing in through the stand-in server, waiting for its answers. */
final class AuthScreens {
    private AuthScreens() {
    }

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Drawn.open(type, intent).get();
    }

    /** Runs the main looper (and its clock) until the condition holds; answers come from Rx's io threads. */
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

    /** Signs in with account and password as the login screen does. */
    static UserModel signIn(String account, String password) {
        AtomicReference<UserModel> user = new AtomicReference<>();
        UserManager.INSTANCE.loginNormal(account, password, user::set, true);
        waitFor(() -> user.get() != null);
        assertNotNull("login answered", user.get());
        return user.get();
    }

    /** Clicks the right action of the screen's title bar (the MyTitle with id title). */
    static void clickTitleAction(Activity activity) {
        activity.findViewById(R.id.title).findViewById(R.id.action_label).performClick();
    }

    /** The text of the last toast shown, after letting the looper run. */
    static String latestToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // an answer that shows the toast may still be on its way back on OkHttp's thread
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the screen started last, checked to be of the class. */
    static Intent started(Activity from, Class<?> target) {
        return started(from, target.getName());
    }

    /** The activity that the screen started last, checked to be of the class named. */
    static Intent started(Activity from, String className) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    /** Makes the two users friends on the server. */
    static void befriend(stubserver.Store store, long a, long b) {
        com.google.gson.JsonObject ab = new com.google.gson.JsonObject();
        ab.addProperty("userId", a);
        ab.addProperty("friendId", b);
        com.google.gson.JsonObject ba = new com.google.gson.JsonObject();
        ba.addProperty("userId", b);
        ba.addProperty("friendId", a);
        store.table("friends").add(ab);
        store.table("friends").add(ba);
    }
}
