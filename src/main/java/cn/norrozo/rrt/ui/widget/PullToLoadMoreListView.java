/*
 * Starts one load at a time of older rows, driven by the list's own scrolling and touches.
 * onScroll records the first visible position that onTouchEvent reads, and starts a load while a
 * scroll is under way. onTouchEvent starts a load on a downward pull from the top. Both go through
 * load(), whose loading flag blocks further onLoad calls until onLoadComplete or
 * setLoadEnable(false) clears it. Each scroll position is then passed on to the
 * OnScrollChangeListener.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Chat list that loads older rows at its top: scrolling up to the first row, or pulling down
 * while there, shows the loading header and calls {@link OnLoadMoreListener#onLoad()} until
 * {@link #onLoadComplete()}. With loading disabled the header is gone and nothing loads. The
 * loading header is row 0.
 */
public class PullToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoad();
    }

    /**
     * Gets every onScroll position after the list has used it, and the positions count the header
     * row.
     */
    public interface OnScrollChangeListener {
        void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final LinearLayout header;
    private final int touchSlop;
    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollChangeListener onScrollChangeListener;
    private boolean loadEnable = true;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private int firstVisibleItem;
    /**
     * Y of the ACTION_DOWN, or -1 when no pull is being tracked. It is reset once a load starts,
     * so one gesture loads at most once.
     */
    private float downY = -1;

    public PullToLoadMoreListView(Context context) {
        this(context, null);
    }

    public PullToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // 8dp of padding in pixels, for example 24px at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        header.addView(text);
        header.setVisibility(GONE);
        // The holder is the list row. Hiding only the inner header lets the row shrink to nothing
        // while it stays row 0.
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so the header row takes no clicks or selection.
        addHeaderView(headerHolder, null, false);
        // Scroll-based loading relies on this registration, so callers get positions through
        // setOnScrollChangeListener instead.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        // Disabling hides the header and clears loading at once, without waiting for
        // onLoadComplete.
        if (!loadEnable) {
            loading = false;
            header.setVisibility(GONE);
        }
    }

    public void onLoadComplete() {
        loading = false;
        header.setVisibility(GONE);
    }

    private void load() {
        if (loadEnable && !loading && onLoadMoreListener != null) {
            loading = true;
            header.setVisibility(VISIBLE);
            onLoadMoreListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View first = getChildAt(0);
                // At the top means row 0 is first and its top edge has not scrolled above the
                // padding. A list with no children also counts as at the top.
                boolean atTop = firstVisibleItem == 0 && (first == null || first.getTop() >= getPaddingTop());
                // Needs a tracked down and a downward travel beyond the touch slop. For example,
                // with a slop of 16px, a down at 100 and a move at 117 give 17 > 16, which loads.
                if (downY >= 0 && atTop && ev.getY() - downY > touchSlop) {
                    downY = -1;
                    load();
                }
                break;
            default:
                // Up, cancel and any other action end the tracking.
                downY = -1;
                break;
        }
        // The event still goes to ListView, so normal scrolling carries on alongside the pull
        // check.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // Only a scroll in progress starts a load on reaching row 0 (the header row); a call made
        // while idle does not.
        if (firstVisibleItem == 0 && scrollState != SCROLL_STATE_IDLE) {
            load();
        }
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
