/*
 * A pull-to-refresh header that shows a progress indicator inside a LinearLayout. It reports a
 * fixed 60 dp content size and never measures. onPullToRefresh makes the content visible with a
 * static drawable, and onRefreshing replaces it with an animated one. onRefreshCompleted stops
 * that animation and shrinks the content to nothing before hiding it, and onReset hides it at
 * once. Every hook that uses mRefreshLayout needs createLoadingView to have assigned it first.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import cn.norrozo.v1.ui.R;

public class ProgressHeaderLoadingLayout extends LoadingLayout {

    private LinearLayout mRefreshLayout;
    /**
     * Set in onRefreshing and stopped in dismissAnimation; it is null until a refresh has started.
     */
    private AnimationDrawable loadingViewAnim;


    public ProgressHeaderLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public ProgressHeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public int getContentSize() {
        // The size does not depend on layout: 60 dp converted to pixels, so a density of 3.0 gives
        // 180 px.
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_custom, null);
        // The content found here is the view that every later hook shows, hides or animates.
        mRefreshLayout = (LinearLayout)view.findViewById(R.id.pull_to_refresh_layout);
        return view;
    }

    protected void onStateChanged(State curState, State oldState) {
        super.onStateChanged(curState, oldState);

    }

    protected void onReset() {
        mRefreshLayout.setVisibility(View.INVISIBLE);
    }

    protected void onReleaseToRefresh() {
    }

    protected void onPullToRefresh() {
        // Visibility is restored here because onReset and the end of dismissAnimation leave the
        // content INVISIBLE.
        mRefreshLayout.setVisibility(View.VISIBLE);
        View refreshingView = mRefreshLayout.findViewById(R.id.refreshing);
        refreshingView.setBackgroundResource(R.drawable.progress_p);
    }

    @Override
    protected void onRefreshCompleted() {
        super.onRefreshCompleted();
        dismissAnimation();
    }

    protected void onRefreshing() {
        // This method does not change visibility, so the indicator only appears if an earlier
        // onPullToRefresh made the content visible.
        View refreshingView = mRefreshLayout.findViewById(R.id.refreshing);
        refreshingView.setBackgroundResource(R.drawable.progress_dialog_);
        // The cast requires progress_dialog_ to be an animation drawable.
        loadingViewAnim = (AnimationDrawable)refreshingView.getBackground();
        loadingViewAnim.start();

    }

    private void dismissAnimation(){
        if(loadingViewAnim!=null){
            loadingViewAnim.stop();
        }
        // The animation shrinks from scale 1 to 0 around the centre of the view over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRefreshLayout.setVisibility(View.INVISIBLE);
                // Without clearAnimation the zero-scale transform could remain and hide the header
                // on its next pull.
                mRefreshLayout.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRefreshLayout.startAnimation(scaleAnimation);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {

    }

}
