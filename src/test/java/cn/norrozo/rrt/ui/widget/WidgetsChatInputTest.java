/*
 * Tests two chat widgets on a bare Robolectric activity, with no app screens and no server.
 * FacePanel is wired to an EditText and driven through item clicks on its first child, a grid.
 * PullToLoadMoreListView is driven by synthetic touch events from pull, and a counter records load
 * callbacks while onLoadComplete and setLoadEnable change what the next pull does.
 */
package cn.norrozo.rrt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat screen's face panel and its pull-to-load-older list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsChatInputTest {

    @Test
    public void facesGoInAtTheCursorAndDeleteRemovesAWholeFace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText input = new EditText(activity);
        input.setText("ab");
        // The cursor sits between the two letters, so the face must be inserted there rather than
        // appended.
        input.setSelection(1);
        FacePanel panel = new FacePanel(activity);
        panel.setFaceViewOnItemClickListener(input);
        GridView grid = (GridView) panel.getChildAt(0);

        grid.performItemClick(null, 0, 0);
        // The first grid item's face text lands between a and b.
        assertEquals("a\uD83D\uDE00b", input.getText().toString());
        // The last grid item is the delete key. It must remove the whole face before the cursor in
        // one press, leaving the original two letters.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals("ab", input.getText().toString());
    }

    @Test
    public void pullingAtTheTopLoadsOlderRowsUntilLoadingIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToLoadMoreListView list = new PullToLoadMoreListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        int[] loads = {0};
        list.setOnLoadMoreListener(() -> loads[0]++);
        // Idles the main looper so that layout and adapter population finish before any touch is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();

        pull(list);
        // A second pull while the first load is still pending must not fire again, so the count
        // stays at 1.
        pull(list);
        assertEquals(1, loads[0]);
        list.onLoadComplete();
        pull(list);
        assertEquals(2, loads[0]);
        list.onLoadComplete();
        // With loading disabled a pull triggers nothing, even though the previous load completed.
        list.setLoadEnable(false);
        pull(list);
        assertEquals(2, loads[0]);
    }

    /**
     * One pull is a down at y 50, a move to y 300 and an up at the same point within 100 ms, which
     * is a 250-pixel downward drag at x 100.
     */
    private static void pull(PullToLoadMoreListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}
