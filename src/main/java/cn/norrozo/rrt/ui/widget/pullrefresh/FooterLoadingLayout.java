/*
 * Builds a footer row with a small spinner beside a hint text, centered with 12dp padding.
 * LoadingLayout turns each state change into one of the on* overrides here. Each override sets a
 * fixed hint, and only the refreshing state shows the spinner. When a refresh finishes, the row
 * goes back to its reset look.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer at the end of a list: a spinner and a line of text for each state.
 */
public class FooterLoadingLayout extends LoadingLayout {

    /**
     * Assigned inside createLoadingView, which runs from the superclass constructor. A field
     * initializer here would run afterwards and wipe both views.
     */
    private ProgressBar progressBar;
    private TextView hintView;

    public FooterLoadingLayout(Context context) {
        super(context);
        // The state starts as NONE, so this change always reaches onReset and sets the first hint.
        setState(State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        LinearLayout view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        view.addView(progressBar);
        view.addView(hintView);
        return view;
    }

    /**
     * Before the content is laid out its height is 0, so 40dp is returned instead, for example
     * 80px at density 2.
     */
    @Override
    public int getContentSize() {
        View content = getChildAt(0);
        return content != null && content.getHeight() > 0 ? content.getHeight()
                : (int) (getResources().getDisplayMetrics().density * 40);
    }

    @Override
    protected void onReset() {
        progressBar.setVisibility(View.GONE);
        hintView.setText("上拉加载更多");
    }

    @Override
    protected void onPullToRefresh() {
        progressBar.setVisibility(View.GONE);
        hintView.setText("上拉加载更多");
    }

    @Override
    protected void onReleaseToRefresh() {
        progressBar.setVisibility(View.GONE);
        hintView.setText("松开加载更多");
    }

    @Override
    protected void onRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText("正在加载...");
    }

    @Override
    protected void onNoMoreData() {
        progressBar.setVisibility(View.GONE);
        hintView.setText("没有更多数据了");
    }

    @Override
    protected void onRefreshCompleted() {
        onReset();
    }
}
