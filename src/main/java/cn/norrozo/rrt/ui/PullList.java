/*
 * Wraps the pull-to-refresh list view found in a container under `pull_list` and tracks paging for
 * a caller that implements `LoadListener`. Pull-down resets to page 1 and calls `loadData`.
 * Pull-up advances `pageIndex` and calls `loadData` only while `hasMoreData` is true; otherwise it
 * turns footer loading off and ends the spinners. After each page arrives, the caller reports its
 * size through `setListSize` and ends the spinners with `hideLoading`. Unless `noData` is set, the
 * constructor starts a first refresh itself.
 */
package cn.norrozo.rrt.ui;

import android.view.View;
import android.widget.ListView;

import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

public class PullList {

    public PullToRefreshListView pullList;
    public ListView listView;

    /**
     * One-based page counter. `refresh` sets it back to 1 and pull-up increments it before
     * `loadData`, so `loadData` always reads the page it should fetch.
     */
    public int pageIndex = 1;
    public int pageSize = pageSizeDefault;

    private static final int pageSizeDefault = 10;

    private LoadListener loadListener;
    /**
     * Starts false, so a pull-up before any `setListSize` call is treated as the end of the list.
     */
    private boolean hasMoreData;
    /**
     * Latch set only by `disableScroll`; once true, `refresh` no longer re-enables scroll loading
     * and the end-of-list toast is skipped.
     */
    private boolean scrollLoadDisabled;
    private View actionTop;
    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public PullList(View containerView, LoadListener loadListener,boolean noData, int pageSize) {
        this.loadListener = loadListener;
        this.pageSize = pageSize;
        pullList = containerView.findViewById(R.id.pull_list);
        listView = pullList.getRefreshableView();
        pullList.setScrollLoadEnabled(true);

        actionTop = containerView.findViewById(R.id.action_top);
        actionTop.setVisibility(View.INVISIBLE);
        // Clicking the `action_top` view jumps the list back to its first row.
        actionTop.setOnClickListener(view -> listView.setSelection(0));

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The optional external listener is notified before the page reset and reload.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMoreData) {
                    pageIndex++;
                    PullList.this.loadListener.loadData();
                } else {
                    // No more pages: footer loading is switched off so further pull-ups stop, the
                    // toast is shown unless scroll loading was disabled on purpose, and the
                    // spinners end.
                    pullList.setScrollLoadEnabled(false);
                    if (!scrollLoadDisabled) {
                        PullList.this.loadListener.toast("已加载最后一条");
                    }
                    hideLoading();
                }
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);

        // With `noData` true nothing is loaded until the caller refreshes explicitly.
        if (!noData) {
            startRefresh();
        }
    }

    public PullList(View containerView, LoadListener loadListener, int pageSize) {
        this(containerView, loadListener, false, pageSize);
    }

    public PullList(View containerView, LoadListener loadListener,boolean noData) {
        this(containerView, loadListener, noData, pageSizeDefault);
    }

    public void startRefresh() {
        pullList.doPullRefreshing(true, 100);
    }

    public void refresh() {
        pageIndex = 1;
        // Re-enables the footer that the last-page branch turned off, unless `disableScroll`
        // latched it off.
        if (!scrollLoadDisabled) {
            pullList.setScrollLoadEnabled(true);
        }
        loadListener.loadData();
    }

    public interface LoadListener {
        void toast(String s);
        void loadData();
        void runOnUIThread(Runnable action);
    }

    public void hideLoading() {
        // Completion is posted through the listener's UI-thread runner, so this may be called from
        // a background callback.
        loadListener.runOnUIThread(() -> {
            pullList.onPullUpRefreshComplete();
            pullList.onPullDownRefreshComplete();
        });
    }

    public boolean isFirstPage() {
        return pageIndex == 1;
    }

    public void setListSize(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setListSize(int length) {
        // Example: with `pageSize` 10, a page of 10 rows sets true so the next pull-up requests
        // page 2; a page of 7 sets false.
        hasMoreData = length == pageSize;
    }

    public void disableRefresh() {
        actionTop.setVisibility(View.GONE);
        pullList.setPullRefreshEnabled(false);
    }

    public void disable() {
        // Turns off both directions and detaches the refresh listener so no further callbacks
        // reach `loadData`.
        disableRefresh();
        disableScroll();
        pullList.setScrollLoadEnabled(false);
        pullList.setOnRefreshListener(null);
    }

    public void disableScroll() {
        actionTop.setVisibility(View.GONE);
        scrollLoadDisabled = true;
        pullList.setScrollLoadEnabled(false);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
