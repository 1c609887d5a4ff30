/*
 * A pull-to-refresh container whose refreshable view is a vertical RecyclerView laid out by a
 * StaggeredGridLayoutManager. Pull-to-load starts disabled. Scroll loading is handled by a
 * separate footer that is created once and then shown or hidden. While scroll loading is enabled,
 * getFooterLoadingLayout returns that footer instead of the base footer, and completing a pull-up
 * resets it to RESET.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PullRecycler extends PullToRefreshBase<RecyclerView> {
    private int columns;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * The footer is created on the first enabling of scroll loading and is reused after that.
     */
    private LoadingLayout mLoadMoreFooterLayout;

    public PullRecycler(Context context) {
        this(context, null);
    }
    public PullRecycler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PullRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullLoadEnabled(false);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        recyclerView = new RecyclerView(context);
        // The column count is the first attribute in the XML set read as an int. It is 1 when
        // there are no attributes or that value cannot be read.
        columns = attrs != null ? attrs.getAttributeIntValue(0, 1) : 1;
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return recyclerView;
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        if (isScrollLoadEnabled()) {
            return mLoadMoreFooterLayout;
        }
        return super.getFooterLoadingLayout();
    }
    @Override
    protected boolean isReadyForPullDown() {
        return false;
    }
    @Override
    protected boolean isReadyForPullUp() {
        return false;
    }

    private boolean hasMoreData() {
        return mLoadMoreFooterLayout == null || mLoadMoreFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        // The footer may not exist yet if scroll loading was never enabled.
        if(mLoadMoreFooterLayout != null)
            mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
    }
    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            // Enabling scroll loading again reuses the existing footer rather than creating
            // another one.
            if (mLoadMoreFooterLayout == null) {
                mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
            }
            mLoadMoreFooterLayout.getParent();
            mLoadMoreFooterLayout.show(true);
        } else {
            // Disabling scroll loading only hides the footer and keeps the instance for a later
            // enable.
            if (null != mLoadMoreFooterLayout) {
                mLoadMoreFooterLayout.show(false);
            }
        }
    }



}
