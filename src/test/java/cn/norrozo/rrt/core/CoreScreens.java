package cn.norrozo.rrt.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import cn.norrozo.rrt.Drawn;

/** What the core tests need around the screens: waiting for the stand-in server's answers, and the visible texts. */
final class CoreScreens {
    private CoreScreens() {
    }

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Drawn.open(type, intent).get();
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive from Rx's io threads,
     * and the screens' toasts are posted 100 ms late, so the looper's clock moves on as well.
     */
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

    /**
     * Prints the screen reached (its activity and visible texts) and saves a PNG of it as
     * target/screen-reached.png, so the README start command shows where the launch ends.
     */
    static void report(Activity activity) {
        System.out.println("screen reached: " + activity.getClass().getName());
        for (String text : visibleTexts(activity)) System.out.println("  " + text);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        try (FileOutputStream out = new FileOutputStream("target/screen-reached.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  (picture: target/screen-reached.png)");
        } catch (IOException | RuntimeException e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    /** The texts of the shown TextViews of the screen, in layout order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown TextView of the screen whose text holds the given one, or null. */
    static TextView shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
