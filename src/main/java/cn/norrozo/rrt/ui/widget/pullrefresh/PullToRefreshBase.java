/*
 * Stacks a header, the refreshable view and a footer vertically, and moves them all with scrollTo.
 * A negative scrollY slides the header into view and a positive one slides the footer in.
 * onInterceptTouchEvent takes over a gesture once a pull is possible and feeds it to pullHeader or
 * pullFooter, which move the content and set that layout's state. On release, release either
 * starts a refresh and keeps that layout showing, or scrolls back to 0. The two layouts' states
 * are the shared record of what is refreshing, and a REFRESHING state ends only through the two
 * completion methods.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Container that lays a header above and a footer below a refreshable view (both kept off screen
 * by negative padding). When the view is at its top, pulling down slides the header in; released
 * past the header's height it refreshes and calls
 * {@link OnRefreshListener#onPullDownToRefresh}. Pulling up at the bottom does the same with the
 * footer and {@link OnRefreshListener#onPullUpToRefresh}. The owner ends each with
 * {@link #onPullDownRefreshComplete()} / {@link #onPullUpRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel the content moves. */
    private static final float OFFSET_RADIO = 2.5f;
    private static final long SCROLL_DURATION = 150;

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private final int touchSlop;
    /**
     * Y of the last touch handled. Both touch methods rebase it, so each move adds only the
     * distance since the previous one.
     */
    private float lastMotionY = -1;
    /**
     * Set once a move in onInterceptTouchEvent qualifies as a pull; while it is true, the gesture
     * goes to onTouchEvent.
     */
    private boolean beingDragged;
    private ValueAnimator scroller;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new ProgressHeaderLoadingLayout(context);
        footerLayout = new AeduFooter(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the refreshable view fill whatever the header and footer
        // leave. The add order puts the header above, the view in the middle and the footer below.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the refreshable view is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header and footer sit just outside the visible area.
        measureChild(headerLayout, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChild(footerLayout, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int top = -headerLayout.getMeasuredHeight();
        int bottom = -footerLayout.getMeasuredHeight();
        // Negative padding equal to each height pushes the header above and the footer below the
        // visible box; for example, a 60px header gives a top padding of -60. setPadding runs only
        // when the values change, because it requests another layout.
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        return footerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    /**
     * Does nothing unless the header is refreshing, so a repeated call neither resets nor scrolls.
     */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            headerLayout.setState(ILoadingLayout.State.RESET);
            smoothScrollTo(0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            footerLayout.setState(ILoadingLayout.State.RESET);
            // While the header is also refreshing, scrolling to 0 would hide it, so the view stays
            // where it is.
            if (!isPullRefreshing()) {
                smoothScrollTo(0);
            }
        }
    }

    /** After {@code delayMillis}, shows the header refreshing and calls the listener's pull down. */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // The header height is read when the posted task runs, not at call time, when it may not
        // be measured yet.
        postDelayed(() -> {
            int target = -headerLayout.getMeasuredHeight();
            if (smoothScroll) {
                smoothScrollTo(target);
            } else {
                scrollTo(0, target);
            }
            startRefreshing();
        }, delayMillis);
    }

    private void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        headerLayout.setState(ILoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** Starts a load as the footer's pull up does; used when scrolling reaches the end. */
    protected void startLoading() {
        // Checks the pull footer's state, so a load started this way also blocks a pull up until
        // onPullUpRefreshComplete.
        if (isPullLoading()) {
            return;
        }
        footerLayout.setState(ILoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private boolean canPullDown() {
        return pullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown();
    }

    private boolean canPullUp() {
        return pullLoadEnabled && !isPullLoading() && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the slop is passed, dy is measured from the ACTION_DOWN point, so slow
                // moves still add up.
                float dy = ev.getY() - lastMotionY;
                if (Math.abs(dy) > touchSlop) {
                    // A nonzero scrollY means a header or footer is already showing, so a move in
                    // either direction is taken. At rest, only a pull toward an enabled edge that
                    // is ready counts.
                    beingDragged = getScrollY() != 0 || (dy > 0 && canPullDown()) || (dy < 0 && canPullUp());
                    if (beingDragged) {
                        // Rebasing here keeps the slop distance from being added to the first pull
                        // step.
                        lastMotionY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                // Claiming ACTION_DOWN keeps the following moves coming here when no child took
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastMotionY;
                lastMotionY = ev.getY();
                // While the header shows, moves in both directions go to it until it closes; for
                // example, scrollY -30 and dy 50 give a 20px step to -50. Only at scrollY 0 does
                // the direction choose which side opens.
                if (getScrollY() < 0 || (getScrollY() == 0 && dy > 0 && canPullDown())) {
                    pullHeader(dy / OFFSET_RADIO);
                    return true;
                } else if (getScrollY() > 0 || (getScrollY() == 0 && dy < 0 && canPullUp())) {
                    pullFooter(dy / OFFSET_RADIO);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                release();
                return true;
            default:
                return false;
        }
    }

    private void pullHeader(float delta) {
        if (isPullRefreshing()) {
            return;
        }
        // Clamping to 0 stops a pull down from scrolling past rest into the footer side.
        int y = Math.min(0, (int) (getScrollY() - delta));
        scrollTo(0, y);
        int size = headerLayout.getMeasuredHeight();
        if (size > 0) {
            // onPull gets the fraction of the header that is out, for example 30 of 60px gives
            // 0.5. A size of 0 is skipped to avoid dividing by it.
            headerLayout.onPull(Math.abs(y) / (float) size);
        }
        if (y != 0) {
            // Past its full height the header asks for release: with size 60, y -70 gives
            // RELEASE_TO_REFRESH and y -40 gives PULL_TO_REFRESH. At y 0 the state is left
            // unchanged.
            headerLayout.setState(-y > size ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    private void pullFooter(float delta) {
        if (isPullLoading()) {
            return;
        }
        // Mirrors pullHeader: y stays at or above 0, and the footer's height is the release
        // threshold.
        int y = Math.max(0, (int) (getScrollY() - delta));
        scrollTo(0, y);
        int size = footerLayout.getMeasuredHeight();
        if (size > 0) {
            footerLayout.onPull(y / (float) size);
        }
        if (y != 0) {
            footerLayout.setState(y > size ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    private void release() {
        // A release past the threshold scrolls to show that whole layout and starts its refresh.
        // The header is checked first.
        if (headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            smoothScrollTo(-headerLayout.getMeasuredHeight());
            startRefreshing();
        } else if (footerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            smoothScrollTo(footerLayout.getMeasuredHeight());
            startLoading();
        } else {
            // Short pulls fall back to RESET. The view then settles on a layout that is still
            // refreshing, or on 0. The footer is kept only while scrollY is still positive.
            if (headerLayout.getState() == ILoadingLayout.State.PULL_TO_REFRESH) {
                headerLayout.setState(ILoadingLayout.State.RESET);
            }
            if (footerLayout.getState() == ILoadingLayout.State.PULL_TO_REFRESH) {
                footerLayout.setState(ILoadingLayout.State.RESET);
            }
            if (isPullRefreshing()) {
                smoothScrollTo(-headerLayout.getMeasuredHeight());
            } else if (isPullLoading() && getScrollY() > 0) {
                smoothScrollTo(footerLayout.getMeasuredHeight());
            } else {
                smoothScrollTo(0);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // Cancelling first keeps two animations from fighting over scrollY, and the new one starts
        // from wherever the last one stopped.
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(getScrollY(), y);
        scroller.setDuration(SCROLL_DURATION);
        scroller.addUpdateListener(animation -> scrollTo(0, (Integer) animation.getAnimatedValue()));
        scroller.start();
    }
}
