package cn.norrozo.rrt.ui.desk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.robolectric.android.controller.ActivityController;
import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;

/** Sign-in, opening screens, waiting and row lookups that the desk and notice job tests share. */
public final class DeskTests {

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Drawn.open(type, intent);
    }

    public static void signIn(String account, String password) throws Exception {
        final UserModel[] result = new UserModel[1];
        UserManager.INSTANCE.loginNormal(account, password, new DataCallback<UserModel>() {
            @Override
            public void call(UserModel user) {
                result[0] = user;
            }
        }, true);
        waitFor(() -> result[0] != null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    public static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) return row;
        }
        return null;
    }

    /** The row the list has laid out on screen showing the text, with it drawn above 0 px; null until then. */
    public static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (drawn(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether the laid-out view, or one inside it, shows the text at a height above 0. */
    public static boolean drawn(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || v.getHeight() <= 0) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (drawn(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
