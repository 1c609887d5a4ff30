/*
 * Puts a SlidingMenu with TextView content and a TextView menu into a 480x800 activity. It checks
 * that the menu opens and closes through direct calls and through simulated horizontal drags. drag
 * sends a down event, five evenly spaced moves 100 ms apart and an up event, then settle advances
 * the looper so the slide animation finishes.
 */
package cn.norrozo.rrt.ui.widget.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening and closing the sliding menu by call and by drag. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsSlidingMenuTest {
    private SlidingMenu menu;
    private View content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new SlidingMenu(activity);
        content = new TextView(activity);
        menu.setContent(content);
        menu.setMenu(new TextView(activity));
        activity.setContentView(menu, new ViewGroup.LayoutParams(480, 800));
        // Measures and lays the menu out explicitly, so widths are known before any scroll or
        // drag.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates a finger drag at y = 400. For example, drag(5, 470) moves to x = 98, 191, 284, 377
     * and 470.
     */
    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0);
        menu.dispatchTouchEvent(down);
        for (int i = 1; i <= 5; i++) {
            MotionEvent move = MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 400, 0);
            menu.dispatchTouchEvent(move);
        }
        // The up event comes 600 ms after the down, 100 ms after the last move.
        MotionEvent up = MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, 400, 0);
        menu.dispatchTouchEvent(up);
        settle();
    }

    private void settle() {
        // 500 ms of looper time is long enough for the open or close animation to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showMenuSlidesTheContentAndShowContentBringsItBack() {
        menu.showMenu();
        settle();
        assertTrue(menu.isMenuShowing());
        // The content is moved through its parent's translation, by the full 480 px width when the
        // menu shows.
        assertEquals(480f, ((View) content.getParent()).getTranslationX(), 0.5f);

        menu.showContent();
        settle();
        assertFalse(menu.isMenuShowing());
    }

    @Test
    public void marginModeOpensOnlyFromTheEdgeAndNotWhenDisabled() {
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // A drag that starts in the middle, at 240, lies outside the edge margin, so it does not
        // open the menu.
        drag(240, 470);
        assertFalse(menu.isMenuShowing());

        menu.setSlidingEnabled(false);
        // With sliding disabled, even a drag from the edge is ignored.
        drag(5, 470);
        assertFalse(menu.isMenuShowing());

        menu.setSlidingEnabled(true);
        drag(5, 470);
        assertTrue(menu.isMenuShowing());
    }
}
