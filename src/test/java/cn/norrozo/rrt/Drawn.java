package cn.norrozo.rrt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user can see and tap: a shown text, a clickable view or a list with rows that is laid out at
 * 0 px (or inside a parent laid out at 0 px) is hidden from the user. The area tests' helpers check the
 * screens they open with it, and the tests find the controls they tap through it.
 */
public final class Drawn {
    private Drawn() {
    }

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        check(controller.get());
        return controller;
    }

    /** Lets the screen lay out, then fails naming each shown text, control or list that is laid out at 0 px. */
    public static <T extends Activity> T check(T activity) {
        check(activity.getWindow().getDecorView());
        return activity;
    }

    /** The same for a window's root (a dialog's or a popup's). */
    public static void check(View root) {
        layOut(root);
        List<String> hidden = new ArrayList<>();
        collect(root, false, hidden);
        assertTrue("laid out at 0 px: " + hidden, hidden.isEmpty());
    }

    /** The view with the id, checked to be shown and laid out above 0 px (so a user can see and tap it). */
    public static <V extends View> V view(Activity activity, int id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    public static <V extends View> V view(View root, int id) {
        layOut(root);
        V v = root.findViewById(id);
        assertNotNull("no view " + name(root, id), v);
        return drawn(v, name(v, id));
    }

    /** The shown TextView whose text is the given one, checked to be laid out above 0 px. */
    public static TextView text(View root, String text) {
        layOut(root);
        TextView found = find(root, text);
        assertNotNull("no shown text " + text, found);
        return drawn(found, "'" + text + "'");
    }

    private static <V extends View> V drawn(V v, String what) {
        assertTrue(what + " is not shown", v.isShown());
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            assertTrue(what + " is laid out at 0 px (in " + name(p, p.getId()) + ")", p.getWidth() > 0 && p.getHeight() > 0);
        }
        return v;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until no layout is pending (the frame that lays out the views). */
    private static void layOut(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5 && root.isLayoutRequested(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void collect(View v, boolean inZero, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || refreshHeader(v)) return;
        boolean zero = inZero || v.getWidth() == 0 || v.getHeight() == 0;
        if (zero && (shownText(v) || rows(v) || (v.isClickable() && !(v instanceof AdapterView)))) {
            out.add(name(v, v.getId()) + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), zero, out);
        }
    }

    private static boolean shownText(View v) {
        return v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0;
    }

    /** A list or grid that has rows to show. */
    private static boolean rows(View v) {
        return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && ((AdapterView<?>) v).getAdapter().getCount() > 0;
    }

    /** The pull lists' refresh header and footer, hidden until the list is pulled. */
    private static boolean refreshHeader(View v) {
        if (v instanceof cn.norrozo.rrt.ui.widget.pullrefresh.LoadingLayout) return true;
        return v.getParent() instanceof cn.norrozo.rrt.ui.widget.PullToRefreshListView
                && ((ViewGroup) v.getParent()).indexOfChild(v) == 0
                && ((cn.norrozo.rrt.ui.widget.PullToRefreshListView) v.getParent()).getFirstVisiblePosition() == 0;
    }

    private static String name(View v, int id) {
        if (v != null && id != View.NO_ID && id != 0) {
            try {
                return v.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return "#" + id;
            }
        }
        return v == null ? "#" + id : v.getClass().getSimpleName();
    }
}
