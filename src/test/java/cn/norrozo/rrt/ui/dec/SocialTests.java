package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.v1.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the social/space tests share: signing in against the stand-in server and waiting for its answers. */
final class SocialTests {
    private SocialTests() {
    }

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Drawn.open(type, intent);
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

    /** The texts of all TextViews shown in the activity's window (hidden ones left out). */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The shown view whose text is the given one, or null. */
    static View viewWithText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a TextView in the view holds the text. */
    static boolean viewContaining(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (viewContaining(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The row the list shows on screen for the given text: scrolled to and laid out, and the row
     * counts only when the text itself is drawn (visible, height above 0); null otherwise.
     */
    static View shownRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row == null || !viewContaining(row, text)) continue;
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int c = 0; c < list.getChildCount(); c++) {
                if (shownText(list.getChildAt(c), text)) return list.getChildAt(c);
            }
        }
        return null;
    }

    /** Whether a visible TextView with a height above 0 in the view holds the text. */
    static boolean shownText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && v.getHeight() > 0 && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shownText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown texts that are made from their view's resource name ("label time" for label_time). */
    static List<String> nameTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectNames(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectNames(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            String text = ((TextView) v).getText().toString().trim();
            String name = v.getResources().getResourceEntryName(v.getId());
            if (!text.isEmpty() && text.replace(' ', '_').equalsIgnoreCase(name)) out.add(text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectNames(g.getChildAt(i), out);
        }
    }

    /** Whether the image view is laid out and shows a loaded picture (a bitmap, not its placeholder shape). */
    static boolean showsPicture(View image) {
        return image instanceof ImageView && image.getHeight() > 0 && ((ImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    /** The bound row of the list whose texts hold the given one, or null. */
    static View rowWith(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && viewContaining(row, text)) return row;
        }
        return null;
    }

    /**
     * From a space's title-bar menu: 写日志 opens the article screen for a result; the article is
     * written and sent, and its result handed back to the space. Returns the intent the space sent.
     */
    static Intent postArticleFromMenu(Activity space, String title, String content) {
        space.findViewById(R.id.action_right_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.action_log_log).performClick();
        Intent write = shadowOf(space).getNextStartedActivityForResult().intent;
        assertEquals(DynamicArticleActivity.class.getName(), write.getComponent().getClassName());
        DynamicArticleActivity article = open(DynamicArticleActivity.class, write).get();
        waitFor(() -> article.findViewById(R.id.action_article_tag) != null);
        ((EditText) article.findViewById(R.id.input_title)).setText(title);
        ((EditText) article.findViewById(R.id.input_content)).setText(content);
        article.findViewById(R.id.action_label).performClick();
        waitFor(article::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        shadowOf(space).receiveResult(write, Activity.RESULT_OK, null);
        return write;
    }
}
