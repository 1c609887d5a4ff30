/*
 * Adapts PullToRefreshBase to a ListView, judging the list's top and end from its first and last
 * visible rows. It registers itself as the list's scroll listener and passes every callback on to
 * the owner's listener, if one is set. With scroll loading on, a load-more footer row ends the
 * list, and an idle or fling scroll at the end starts the pull-up load by itself. Pull up by
 * dragging is turned off in the constructor.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. With scroll loading enabled, a load-more footer ends the list and
 * reaching it starts the pull-up load by itself.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /**
     * Set in createRefreshableView during the superclass constructor, so a field initializer would
     * overwrite it.
     */
    private ListView listView;
    private AbsListView.OnScrollListener scrollListener;
    private LoadingLayout loadMoreFooter;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // The footer row is built and added only once; later toggles only show or hide it.
            if (loadMoreFooter == null) {
                loadMoreFooter = new FooterLoadingLayout(getContext());
                listView.addFooterView(loadMoreFooter, null, false);
            }
            loadMoreFooter.show(true);
        } else if (loadMoreFooter != null) {
            loadMoreFooter.show(false);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        if (isScrollLoadEnabled()) {
            return loadMoreFooter;
        }
        return super.getFooterLoadingLayout();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        // The load-more footer is reset even when the pull footer was not loading.
        if (loadMoreFooter != null) {
            loadMoreFooter.setState(ILoadingLayout.State.RESET);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = listView.getAdapter();
        // A missing or empty adapter counts as ready, so an empty list can still be pulled.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = listView.getChildAt(0);
        // The first item must be the first visible row, with its top not above the list's top
        // padding.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int last = adapter.getCount() - 1;
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        // Ready when the last item is visible and its bottom lies inside the bottom padding. Once
        // footers are added, ListView wraps its adapter, so this count includes footer rows.
        return listView.getLastVisiblePosition() >= last
                && (lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Triggers only on an idle or fling state at the end. It does not trigger while the header
        // refreshes or while the footer is loading or showing no more data. loadMoreFooter is
        // non-null here because enabling scroll load creates it.
        if (isScrollLoadEnabled() && loadMoreFooter.getState() != ILoadingLayout.State.NO_MORE_DATA
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp() && !isPullRefreshing()
                && loadMoreFooter.getState() != ILoadingLayout.State.REFRESHING) {
            loadMoreFooter.setState(ILoadingLayout.State.REFRESHING);
            startLoading();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
