/*
 * Paging controller for a PullToRefreshListView found in a content view. A pull-down or
 * startRefresh resets to page 1 and calls LoadListener.loadData; the listener fetches page
 * pageIndex of size pageSize and answers with setData, or with apiError on failure. Scrolling near
 * the end moves pageIndex forward only if the last page succeeded and loads again, and a short
 * page sets hasMoreData false, which ends further loads. The flags loading, working and cancelled
 * keep requests from overlapping and let cancelTask throw away a late result. setAdapter must be
 * called before any data arrives.
 */
package cn.norrozo.rrt.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NewPullList<T> {
    private final static int pageSizeDefault = 10;// 默认每页显示的条数
    /**
     * One-based and public so the listener can read it when building its request; refresh methods
     * reset it to 1.
     */
    public int pageIndex = 1;// 当前页码
    public int pageSize = 10;// 每页显示的条数
    public ListView listView;
    public PullToRefreshListView pullList;
    /**
     * Set from whether the last page came back full; once false, loadData requests nothing until a
     * refresh.
     */
    private boolean hasMoreData = true;// 列表是否还有更多待加载的数据
    /**
     * Starts true so no scroll load fires before the first result; endTask clears it.
     */
    private boolean loading = true;// 列表当前是否正在加载数据...

    private View labelLoadMore;
    private AnimationDrawable loadingViewAnim;
    private View containerEmpty;
    private View actionTop;
    /**
     * True from loadData until endTask; cancelTask acts only while it is set.
     */
    private boolean working;
    /**
     * Set by cancelTask and reset by the next loadData; while set, setData drops incoming data.
     */
    private boolean cancelled;
    /**
     * Null when no more data remains, which stops EndlessScrollListener; its succeed flag decides
     * whether the next scroll moves to the next page.
     */
    private Page currentPage;
    private LoadListener loadListener;

    private AeduAdapter<T> adapter;
    private ScrollListener scrollListener;

    private boolean showEmpty;
    //判断是否能滚动
    private boolean scrollEnabled;

    public NewPullList() {
    }

    public NewPullList(View contentView, LoadListener loadListener) {
        this(contentView, loadListener, false);
    }

    /*提供一个设置page size的方式*/
    public NewPullList(View contentView, LoadListener loadListener, int pageSize) {
        this(contentView, loadListener, false, pageSize);
    }

    public NewPullList(View contentView, LoadListener loadListener, boolean disableRefresh) {
        this(contentView, loadListener, disableRefresh, pageSizeDefault);
    }

    /**
     * contentView must contain the ids list, container_empty, action_top and label_load_more; a
     * missing one leaves a null view and these calls throw.
     */
    public NewPullList(View contentView, LoadListener loadListener, boolean disableRefresh, int pageSize) {
        this.loadListener = loadListener;
        this.pageSize = pageSize;
        pullList = contentView.findViewById(R.id.list);
        containerEmpty = contentView.findViewById(R.id.container_empty);
        listView = pullList.getRefreshableView();
        // The widget's own load-on-scroll is off and its pull-up callback is empty;
        // EndlessScrollListener does the paging instead.
        pullList.setScrollLoadEnabled(false);
        actionTop = contentView.findViewById(R.id.action_top);
        actionTop.setVisibility(View.INVISIBLE);
        // The back-to-top control jumps to row 0 and stays hidden until showAcitonTop.
        actionTop.setOnClickListener(view -> listView.setSelection(0));
        labelLoadMore = contentView.findViewById(R.id.label_load_more);
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new EndlessScrollListener());
        listView.setDivider(null);
        if (!disableRefresh) {
            startRefresh();
        }
        scrollEnabled = true;
    }

    public void setShowEmpty(boolean b) {
        showEmpty = b;
    }

    /**
     * Setting a message also turns showEmpty on.
     */
    public void setEmptyMessage(String msg) {
        showEmpty = true;
        TextView empty = containerEmpty.findViewById(R.id.label_empty);
        empty.setText(msg);
    }


    // 只有正在读取数据状态才会接受cancel
    public boolean cancelTask() {
        // Returns whether a request was in flight; when one was, its result will be dropped by
        // setData.
        boolean wasWorking = working;
        if (working) {
            cancelled = true;
            endTask();
        }
        return wasWorking;
    }

    private void endTask() {
        working = false;
        loading = false;
        hideLoading();
    }

    public void apiError() {
        endTask();
    }

    public interface LoadListener {
        void loadData();

        void toast(String msg);

        void scrolling(boolean b);
    }

    public void setData(List<T> list) {
        setData(list, false);
    }

    public int count() {
        return adapter.getCount();
    }

    /*加上一条数据，为了消息记录*/
    public void addItem(T item) {
        List<T> items = new ArrayList<>();
        items.add(item);
        adapter.addData(items);
        containerEmpty.setVisibility(View.INVISIBLE);
    }

    /**
     * @param data   数据
     * @param maybeMore 是否可能有更多数据
     */
    public void setData(List<T> data, boolean maybeMore) {
        // endTask runs first, so spinners and flags clear even when the result is dropped below.
        endTask();

        // Marked succeeded even when cancelled, so the next scroll moves on to the next page.
        if (currentPage != null) {
            currentPage.succeed = true;
        }

        if (cancelled) {
            return;
        }
        // Page 1 replaces the contents; later pages append.
        if (isFirstPage()) {
            adapter.clearData();
        }
        if (maybeMore) {
            hasMoreData = true;
        } else {
            // With pageSize 10, a page of 10 rows keeps paging on and a page of 7 turns it off.
            hasMoreData = data.size() >= pageSize;
        }
        adapter.addData(data);
        // The empty view shows only for a list with zero items and with showEmpty set; any row
        // hides it.
        if (adapter.getCount() == 0 && showEmpty) {
            containerEmpty.setVisibility(View.VISIBLE);
        } else {
            containerEmpty.setVisibility(View.INVISIBLE);
        }
    }

    public NewPullList<T> setAdapter(AeduAdapter<T> a) {
        adapter = a;
        listView.setAdapter(a);
        return this;
    }

    public NewPullList<T> showAcitonTop() {
        actionTop.setVisibility(View.VISIBLE);
        return this;
    }

    public void startRefresh() {
        pullList.doPullRefreshing(true, 100);
    }

    /**
     * Unlike refresh, empties the adapter at once instead of keeping old rows until setData clears
     * them for page 1.
     */
    public void clearAndrefresh() {
        pageIndex = 1;
        hasMoreData = true;
        loading = true;
        adapter.clearData();
        loadData();
    }

    public void refresh() {
        pageIndex = 1;
        hasMoreData = true;
        loading = true;
        loadData();
    }

    /**
     * When more data remains, it records a new unfinished Page and asks the listener to load;
     * otherwise it clears currentPage so scroll loading stops.
     */
    private void loadData() {
        if (hasMoreData) {
            loading = true;
            working = true;
            cancelled = false;
            currentPage = new Page();
            currentPage.index = pageIndex;
            currentPage.succeed = false;
            // The footer spinner is for later pages only; page 1 shows the pull-down header
            // instead.
            if (!isFirstPage()) {
                labelLoadMore.setVisibility(View.VISIBLE);
                View refreshing = labelLoadMore.findViewById(R.id.refreshing);
                refreshing.setBackgroundResource(R.drawable.progress_dialog_);
                loadingViewAnim = (AnimationDrawable) refreshing.getBackground();
                loadingViewAnim.start();
            }
            loadListener.loadData();
        } else {
            currentPage = null;
            // The last-item toast appears only after more than one page's worth of rows, e.g. 25
            // rows at pageSize 10; with 8 rows it stays silent.
            if (adapter.getCount() > pageSize) {
                loadListener.toast("已加载最后一条");
            }
        }
    }

    // activity, fragment can use this method.
    public void hideLoading() {
        // Both directions are completed because the task may have started from either gesture.
        pullList.onPullUpRefreshComplete();
        pullList.onPullDownRefreshComplete();
        dismissAnimation();
    }

    private void dismissAnimation() {
        if (loadingViewAnim != null) {
            loadingViewAnim.stop();
        }
        labelLoadMore.setVisibility(View.INVISIBLE);
    }

    public boolean isFirstPage() {
        return pageIndex == 1;
    }

    public void disableRefresh() {
        actionTop.setVisibility(View.GONE);
        pullList.setPullRefreshEnabled(false);
    }

    /**
     * Turns off endless loading and hides back-to-top; pull refresh still works.
     */
    public void disableScroll() {
        actionTop.setVisibility(View.GONE);
        scrollEnabled = false;
    }

    public void disable() {
        disableRefresh();
        disableScroll();
    }

    /**
     * Turns scroll events into page loads and reports flings to the listener.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(firstVisibleItem);
            }
            // Fires when the second-to-last item is the last visible one, e.g. total 20, first 10,
            // visible 9 gives 19 == 19. It also fires when more items are visible than that.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            // 倒数第二项成为最后一个可见项时加载下一页
            if (loadMore && !loading && currentPage!=null && scrollEnabled) {
                // onScroll fires many times, but loading stays true until the result arrives, so
                // only one request goes out. If the last page failed, pageIndex stays put: page 2
                // failing means the next scroll asks for page 2 again.
                if (currentPage.succeed) {
                    pageIndex++;
                }
                loadData();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reports true only while the list is flinging, and false for every other scroll
            // state.
            loadListener.scrolling(scrollState == SCROLL_STATE_FLING);
        }
    }

    //当前的页
    private class Page {
        /**
         * succeed stays false until setData answers this page.
         */
        int index;
        boolean succeed;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Called with the first visible index on every scroll event, before the paging check.
     */
    public interface ScrollListener {
        void onScroll(int firstVisibleItemIndex);
    }
}
