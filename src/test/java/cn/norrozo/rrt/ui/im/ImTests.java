package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the chat tests share: signing in, waiting for the app and the stand-in server, a chat peer. */
final class ImTests {

    private ImTests() {
    }

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Drawn.open(type, intent).get();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds, 20 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    /** Signs in through UserManager as the login screen does, against the stand-in server. */
    static UserModel signIn(String account, String password) throws Exception {
        // A fresh app process has no chat session: end the one an earlier test in this JVM left.
        java.lang.reflect.Method logout = Class.forName("cn.jpush.im.android.api.model.JMessageCore").getDeclaredMethod("logout");
        logout.setAccessible(true);
        logout.invoke(null);
        // Nor a group sync under way (GroupManager runs one at a time; one an earlier test ended in never finishes),
        // nor the database an earlier test's app opened (its groups' members).
        reset(GroupManager.class, "syncingGroup");
        reset(DBManager.class, "_dbHelper");
        final UserModel[] result = new UserModel[1];
        UserManager.INSTANCE.loginNormal(account, password, new DataCallback<UserModel>() {
            @Override
            public void call(UserModel user) {
                result[0] = user;
            }
        }, true);
        waitFor(() -> result[0] != null);
        assertTrue(result[0].isValid());
        runStartedServices();
        return result[0];
    }

    private static void reset(Class<?> type, String staticField) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the services the app started (the system would): the chat sign-in among them. */
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService((Class) type, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a row of the chat list shows the text. */
    static boolean listShows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (showsText(row, text)) return true;
        }
        return false;
    }

    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The other side of a chat: a JMessage user on another device, talking to the stand-in server. */
    static final class Peer {
        final String userName;
        final String token;

        Peer(String userName) throws Exception {
            this.userName = userName;
            call("POST", "users/register", new JSONObject().put("username", userName).put("password", userName));
            token = call("POST", "users/login", new JSONObject().put("username", userName).put("password", userName))
                    .getString("token");
        }

        /** Sends a chat message as the app writes it: a preview text and the AeduChat JSON in "extras". */
        void send(String targetType, String target, String text, String aeduChatJson) throws Exception {
            JSONObject answer = call("POST", "messages/send", new JSONObject().put("username", userName).put("token", token)
                    .put("targetType", targetType).put("target", target).put("text", text)
                    .put("extras", new JSONObject().put("extras", aeduChatJson)).put("clientUid", "peer-" + System.nanoTime()));
            assertTrue(answer.toString(), answer.getInt("code") == 0);
        }

        static JSONObject call(String method, String path, JSONObject body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL("http://jmessage.im.example/v1/" + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }
}
