/*
 * Robolectric tests that open the news list against the stub server after signing in. Each check
 * polls with waitFor until the asynchronous loads have filled the tabs or the list. The first test
 * checks the tabs, the first headline, and that picking a tab moves the pager. The second seeds
 * enough news for a second page, loads that page by scrolling to the end, then pulls to refresh
 * and expects the first page alone again.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.education.NewsListActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootNewsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void headlinesShowCategoriesAndTheHottestNewsFirst() {
        signIn(server, 10002);
        NewsListActivity news = Drawn.check(Robolectric.buildActivity(NewsListActivity.class).setup().get());
        TabLayout tabs = news.findViewById(R.id.container_tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("热点", tabs.getTabAt(0).getText().toString());
        assertEquals("教育", tabs.getTabAt(1).getText().toString());

        // The pull-to-refresh wrapper holds the real ListView, so rows are read from that inner
        // view.
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> firstRowText(list, R.id.title) != null);
        assertEquals("Winter holiday safety notice", firstRowText(list, R.id.title));
        Drawn.check(news);

        // a category is picked from the drawn tabs
        ((View) Drawn.text(tabs, "教育").getParent()).performClick();
        // The tab label found by text is a child of the tab view that takes the click, so its
        // parent is clicked; the pager then shows index 1, the second tab.
        assertEquals(1, ((ViewPager) news.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void pullingDownAfterLoadingMoreShowsTheFirstPageAgain() {
        signIn(server, 10002);
        // The seventeen items added here plus what the store already holds come to 21 by the
        // counts below: a first page of 20 and a single row for the next page.
        for (int i = 0; i < 17; i++) {
            JsonObject more = new JsonObject();
            more.addProperty("title", "School news " + i);
            more.add("images", new JsonArray());
            more.addProperty("viewCount", i);
            server.store().add("news", "newsId", more);
        }
        NewsListActivity news = Drawn.check(Robolectric.buildActivity(NewsListActivity.class).setup().get());
        waitFor(() -> news.findViewById(R.id.listview) != null);
        PullToRefreshListView pull = news.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> items(list) != null && items(list).getCount() == 20);
        // scrolled to the end: the next page is added
        list.setSelection(19);
        // Running the queued main-looper work lets the selection of the last row, index 19, take
        // effect before the scroll-state callback reads the position.
        shadowOf(Looper.getMainLooper()).idle();
        // The idle scroll state at the last row is what asks for the next page, and the count then
        // grows from 20 to 21.
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> items(list).getCount() == 21);

        // A refresh replaces the rows rather than adding to them, so the count drops back to 20
        // and the first headline is on top again.
        pull.doPullRefreshing(false, 0);
        waitFor(() -> items(list).getCount() == 20);
        assertEquals("Winter holiday safety notice", firstRowText(list, R.id.title));
    }
}
