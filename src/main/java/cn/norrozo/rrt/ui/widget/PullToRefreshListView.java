/*
 * Drives two indicators held in list rows. A header follows a touch state machine (DONE, PULL,
 * RELEASE, REFRESHING), and a footer follows the loading, loadFull and loadEnable flags.
 * onTouchEvent moves the state and sets the header's top padding, which reveals or hides it.
 * showHeader and showFooter redraw text and spinners from the fields after each change. The list
 * is its own scroll listener: onScroll records the first visible position for pulls and
 * onScrollStateChanged starts loads, and both forward to a caller's listener kept in
 * onScrollListener.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List of the old screens with pull-down refresh and load-more at the bottom.
 * <p>
 * Pulling the first row down past the header's height and releasing calls
 * {@link OnRefreshListener#onRefresh()}; the header shows the refresh until
 * {@link #onRefreshComplete()}. Reaching the last row calls {@link OnLoadListener#onLoad()} while
 * loading is enabled and the last page was full; the footer shows the load until
 * {@link #onLoadComplete()}. {@link #setResultSize(int)} gives the size of the page just loaded:
 * 0 shows the no-data text, fewer than the page size shows that all is loaded, a full page lets the
 * next load start.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Header states: DONE is hidden, PULL is pulled short of the header's height, RELEASE is
     * pulled far enough that letting go refreshes, and REFRESHING lasts until onRefreshComplete.
     */
    static final int DONE = 0;
    static final int PULL = 1;
    static final int RELEASE = 2;
    static final int REFRESHING = 3;

    /** Finger travel per pixel of header shown. */
    private static final int RATIO = 2;

    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final LinearLayout footer;
    private final LinearLayout footerHolder;
    private final TextView footerText;
    private final ProgressBar footerProgress;
    /**
     * Full measured height of the header, fixed in the constructor. A top padding of minus this
     * value hides the header.
     */
    private int headerHeight;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private OnScrollListener onScrollListener;
    private int state = DONE;
    private boolean loading;
    private boolean loadEnable = true;
    /**
     * True once a page came back short or empty. It stops further loads until setResultSize gets a
     * full page again.
     */
    private boolean loadFull;
    private int pageSize = 10;
    private String noData = "暂无数据";
    /**
     * Footer text shown while loadFull is set, chosen by setResultSize.
     */
    private String loadFullText;
    /**
     * Y where a pull began, or -1 while none is tracked.
     */
    private float startY = -1;
    /**
     * Copied from onScroll, because a pull can only begin while row 0 is first.
     */
    private int firstVisibleItem;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header = row(context, pad);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        header.addView(headerProgress);
        header.addView(headerText);
        // Measured before layout with no limits, so headerHeight is known when showHeader first
        // hides the header.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        addHeaderView(header, null, false);
        footer = row(context, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footer.addView(footerProgress);
        footer.addView(footerText);
        footerHolder = new LinearLayout(context);
        footerHolder.addView(footer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Clicking the footer row tries a load with the same checks as scrolling to the end.
        footerHolder.setOnClickListener(v -> startLoad());
        addFooterView(footerHolder, null, false);
        // state starts as DONE, so this hides the header. The footer shows only once a load
        // listener is set.
        showHeader();
        showFooter();
        // super is needed because this class's own setOnScrollListener only stores a caller's
        // listener.
        super.setOnScrollListener(this);
    }

    private static LinearLayout row(Context context, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
        showFooter();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        showFooter();
    }

    public void setNoData(String noData) {
        this.noData = noData;
        // Redraws the footer. A no-data text already chosen by setResultSize keeps the old string
        // until the next empty result.
        showFooter();
    }

    public void onRefreshComplete() {
        state = DONE;
        showHeader();
    }

    public void onLoadComplete() {
        loading = false;
        showFooter();
    }

    /**
     * With pageSize 10: 0 shows the no-data text and stops loading; 7 shows the all-loaded text
     * and stops loading; 10 lets the next load start. A negative value or one above 10 matches no
     * branch and leaves the state as it was.
     */
    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            loadFull = true;
            // Copies the current text, so a later setNoData does not change it until another empty
            // result arrives.
            loadFullText = noData;
        } else if (resultSize > 0 && resultSize < pageSize) {
            loadFull = true;
            loadFullText = "已加载全部";
        } else if (resultSize == pageSize) {
            loadFull = false;
            footerText.setText("加载更多");
        }
        showFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener for forwarding, instead of replacing the list itself as the
        // registered listener.
        this.onScrollListener = l;
    }

    private void startLoad() {
        // A load needs a listener, loads enabled, none running, a full last page and no refresh
        // under way.
        if (onLoadListener != null && loadEnable && !loading && !loadFull && state != REFRESHING) {
            loading = true;
            showFooter();
            onLoadListener.onLoad();
        }
    }

    private void showHeader() {
        switch (state) {
            // PULL and RELEASE only change the text, because onTouchEvent sets the padding for
            // these from the pull distance.
            case PULL:
                headerText.setText("下拉刷新");
                headerProgress.setVisibility(GONE);
                break;
            case RELEASE:
                headerText.setText("松开刷新");
                headerProgress.setVisibility(GONE);
                break;
            case REFRESHING:
                headerText.setText("正在刷新...");
                headerProgress.setVisibility(VISIBLE);
                // A top padding of 0 shows the header at its full height while it refreshes.
                header.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), header.getPaddingBottom());
                break;
            default:
                headerText.setText("下拉刷新");
                headerProgress.setVisibility(GONE);
                // A top padding of minus the header's height pushes the header out of sight.
                header.setPadding(header.getPaddingLeft(), -headerHeight, header.getPaddingRight(), header.getPaddingBottom());
                break;
        }
    }

    private void showFooter() {
        // The footer row shows only when loading is enabled and a listener exists. Its text shows
        // a running load first, then whether more can load, then the end text.
        boolean show = loadEnable && onLoadListener != null;
        footer.setVisibility(show ? VISIBLE : GONE);
        footerHolder.setVisibility(show ? VISIBLE : GONE);
        footerProgress.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            footerText.setText("正在加载...");
        } else if (!loadFull) {
            footerText.setText("加载更多");
        } else {
            footerText.setText(loadFullText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin with row 0 first; otherwise tracking waits for the move
                // branch.
                startY = firstVisibleItem == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Picks up a pull when the list reaches row 0 during the same gesture.
                if (startY < 0 && firstVisibleItem == 0) {
                    startY = ev.getY();
                }
                // No pull is tracked while refreshing or without a refresh listener.
                if (startY >= 0 && state != REFRESHING && onRefreshListener != null) {
                    // The cast applies to the travel, then integer division halves it. With a 60px
                    // header, 150px of travel gives pulled 75 ≥ 60, so RELEASE with a top padding
                    // of 15. 80px of travel gives pulled 40, so PULL with a padding of -20.
                    int pulled = (int) (ev.getY() - startY) / RATIO;
                    if (pulled > 0) {
                        state = pulled >= headerHeight ? RELEASE : PULL;
                        showHeader();
                        header.setPadding(header.getPaddingLeft(), pulled - headerHeight, header.getPaddingRight(), header.getPaddingBottom());
                        // Keeps the header row at the top. Returning true consumes the move, so
                        // the list does not scroll while being pulled.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        state = DONE;
                        showHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // RELEASE is only reached in the move branch, which requires onRefreshListener, so
                // the listener is set here. A pull left short is dropped.
                if (state == RELEASE) {
                    state = REFRESHING;
                    showHeader();
                    onRefreshListener.onRefresh();
                } else if (state == PULL) {
                    state = DONE;
                    showHeader();
                }
                break;
        }
        // Other events go on to ListView, while pull moves consumed above returned early and never
        // reach it.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires when scrolling stops with
        // the last row, the footer, in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoad();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
