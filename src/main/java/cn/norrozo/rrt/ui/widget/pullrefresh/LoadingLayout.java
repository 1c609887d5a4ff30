package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Header or footer of a pull-to-refresh container. It holds the view made by
 * {@link #createLoadingView} and turns each state change into one of the on* calls; leaving the
 * refreshing state for reset calls {@link #onRefreshCompleted()} instead of {@link #onReset()}.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private View container;
    private State curState = State.NONE;
    private State preState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = createLoadingView(context, attrs);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    /** Shows or hides the content; a hidden layout takes no room. */
    public void show(boolean show) {
        container.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public int getContentSize() {
        return container.getHeight();
    }

    @Override
    public void setState(State state) {
        if (curState != state) {
            preState = curState;
            curState = state;
            onStateChanged(state, preState);
        }
    }

    @Override
    public State getState() {
        return curState;
    }

    @Override
    public void onPull(float heightRatio) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
            case RESET:
                if (oldState == State.REFRESHING) {
                    onRefreshCompleted();
                } else {
                    onReset();
                }
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
            default:
                break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }

    /** The refresh shown has ended. */
    protected void onRefreshCompleted() {
    }
}
