package cn.norrozo.rrt.uiroot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.manager.UserManager;
import stubserver.StubServerRule;

/** Sign-in and waiting for the stand-in server's answers in the ui root area's tests. */
final class UirootTestSupport {

    private UirootTestSupport() {
    }

    /** Stores the seed user as the signed-in account, with a token the stand-in server knows. */
    static UserModel signIn(StubServerRule server, long userId) {
        JsonObject u = server.store().user(userId);
        UserModel user = new UserModel();
        user.setId(userId);
        user.setToken(server.store().issueToken(u));
        user.setUserrole(u.get("userRole").getAsInt());
        user.setUsername(u.get("userName").getAsString());
        user.setSchoolid(u.get("schoolId").getAsLong());
        JsonArray classes = u.getAsJsonArray("classIds");
        user.setClassid(classes.get(0).getAsLong());
        user.setMaster(u.has("masterClassId"));
        UserManager.INSTANCE.writeUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list's own adapter (without the header/footer wrapper), or null before one is set. */
    static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The text of a view in the list's first row, or null while the list is empty. */
    static String firstRowText(ListView list, int id) {
        ListAdapter a = items(list);
        return a == null || a.getCount() == 0 ? null : text(a.getView(0, null, list), id);
    }

    /** The first view under root that shows exactly this text, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v == null ? null : v.getText().toString();
    }
}
