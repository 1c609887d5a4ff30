/*
 * Adapts PullToRefreshBase to a ScrollView, judging its top and end from its own scroll position.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView: pull down at the top to refresh, pull up at the bottom to load.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private ScrollView scrollView;

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        scrollView = new ScrollView(context);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return scrollView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View child = scrollView.getChildAt(0);
        // The end is reached when the scroll reaches the child height minus the view height; for
        // example, a 1500px child in an 800px view is at its end from 700. With no child it is
        // always ready.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
