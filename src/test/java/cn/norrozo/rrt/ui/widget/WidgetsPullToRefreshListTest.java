/*
 * Tests PullToRefreshListView on a bare activity with a page size of 10 and a two-item adapter.
 * The fields count refresh and load callbacks. footer and texts read the state that the footer or
 * header shows by collecting every TextView's text under it, and touch feeds single synthetic
 * events at a fixed x. The rules tested are these: a result size equal to the page size keeps
 * loading open, a shorter one marks everything loaded, and zero shows the no-data text.
 */
package cn.norrozo.rrt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refresh and load-more rules of the old pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsPullToRefreshListTest {
    /**
     * A new test instance is made for each test and setUp rebuilds the list, so both counters
     * start at zero every time.
     */
    private PullToRefreshListView list;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.setPageSize(10);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b"))));
        list.setOnRefreshListener(() -> refreshes++);
        list.setOnLoadListener(() -> loads++);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As these tests read the list's adapter, the header is at position 0 and the footer is the
     * last position.
     */
    private View footer() {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * A depth-first walk that gathers every TextView's text, so the assertions do not depend on
     * which child shows the state.
     */
    private List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Each event is recycled as soon as onTouchEvent returns, so the list must not keep a
     * reference to it.
     */
    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, 100, y, 0);
        list.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pageSizeDecidesWhetherTheFooterLoadsMore() {
        // A full page of 10 out of 10 means more may exist, so a footer click loads. The second
        // click while loading is ignored.
        list.setResultSize(10);
        footer().performClick();
        footer().performClick();
        assertEquals(1, loads);
        assertTrue(texts(footer()).contains("正在加载..."));

        list.onLoadComplete();
        // A result of 4 is below the page size of 10, so the footer reads all loaded and ignores
        // clicks.
        list.setResultSize(4);
        footer().performClick();
        assertEquals(1, loads);
        assertTrue(texts(footer()).contains("已加载全部"));

        list.setNoData("暂无评论");
        // Zero results show the text given to setNoData in place of the all-loaded text.
        list.setResultSize(0);
        assertTrue(texts(footer()).contains("暂无评论"));
    }

    @Test
    public void aShortLastPageReportedWhileLoadingShowsAllLoadedWhenComplete() {
        list.setResultSize(10);
        footer().performClick();
        // The short page is reported mid-load. After onLoadComplete the footer must show all
        // loaded rather than return to a load-more state.
        list.setResultSize(4);
        list.onLoadComplete();
        assertTrue(texts(footer()).contains("已加载全部"));
    }

    @Test
    public void pullingPastTheHeaderRefreshesOnceUntilComplete() {
        // A 20-pixel drag stays short of the refresh threshold, so releasing it triggers nothing.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(0, refreshes);

        touch(MotionEvent.ACTION_DOWN, 10);
        // A 590-pixel drag passes the header, which switches its text to the release-to-refresh
        // prompt.
        touch(MotionEvent.ACTION_MOVE, 600);
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(texts(header).contains("松开刷新"));
        touch(MotionEvent.ACTION_UP, 600);
        assertEquals(1, refreshes);
        assertTrue(texts(header).contains("正在刷新..."));

        // While a refresh is still running, another full pull must not fire a second one.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_UP, 600);
        assertEquals(1, refreshes);

        // onRefreshComplete returns the header to its pull-down prompt.
        list.onRefreshComplete();
        assertTrue(texts(header).contains("下拉刷新"));
    }
}
