/*
 * Drives a PullToRefreshListView that holds a two-item list. Its refresh listener counts pull-down
 * calls in downs and pull-up calls in ups. One test starts a pull-down refresh twice and checks
 * that it runs only once until it is completed. The other checks that an idle scroll state loads
 * more only when scroll load is on, and only while the footer is not already refreshing.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refresh and scroll-load states of the pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsPullRefreshTest {
    private PullToRefreshListView pull;
    /**
     * Counts listener callbacks. JUnit makes a new test instance for each test, so this and ups
     * start at zero every time.
     */
    private int downs;
    private int ups;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pull = new PullToRefreshListView(activity);
        activity.setContentView(pull, new ViewGroup.LayoutParams(480, 800));
        pull.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                downs++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ups++;
            }
        });
        // Lets the work posted while the view is attached run before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startedRefreshRunsOnceUntilComplete() {
        pull.doPullRefreshing(true, 100);
        // A second request while the first is still running must not start another refresh.
        pull.doPullRefreshing(true, 100);
        // Advances the looper clock by 300 ms so any delayed work from the two calls has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Only one pull-down callback, even though refreshing was requested twice.
        assertEquals(1, downs);
        assertTrue(pull.isPullRefreshing());

        pull.onPullDownRefreshComplete();
        assertFalse(pull.isPullRefreshing());
        // Once completed, a new request is accepted again, which takes the count to 2.
        pull.doPullRefreshing(false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, downs);
    }

    @Test
    public void reachingTheEndLoadsOnceWhileScrollLoadIsOn() {
        ListView list = pull.getRefreshableView();
        // With scroll load off, reaching idle does not trigger a pull-up load.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, ups);

        pull.setScrollLoadEnabled(true);
        // Lets the footer set up by enabling scroll load settle before the idle events.
        shadowOf(Looper.getMainLooper()).idle();
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle arrives while the footer is REFRESHING, so it does not load again.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, ups);
        assertEquals(ILoadingLayout.State.REFRESHING, pull.getFooterLoadingLayout().getState());

        // Completing resets the footer, so the next idle event can load again.
        pull.onPullUpRefreshComplete();
        assertEquals(ILoadingLayout.State.RESET, pull.getFooterLoadingLayout().getState());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, ups);
    }
}
