/*
 * A footer for pull-to-refresh that shows a progress indicator while loading. The state hooks
 * drive one content view: onReset hides it, onPullToRefresh shows it with a static drawable, and
 * onRefreshing swaps in an animated drawable and starts it. onRefreshCompleted stops that
 * animation and shrinks the content to its centre before hiding it. mRefreshLayout is assigned
 * only in createLoadingView, so each hook that touches it depends on that method having run first.
 */
package cn.norrozo.rrt.ui.widget.pullrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import cn.norrozo.v1.ui.R;

public class AeduFooter extends LoadingLayout {

    /**
     * Kept from onRefreshing so that dismissAnimation can stop the same drawable later; it stays
     * null until the first refresh.
     */
    private AnimationDrawable loadingViewAnim;

    private RelativeLayout mRefreshLayout;

    public AeduFooter(Context context) {
        super(context);
        init(context);
    }

    public AeduFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The footer starts in RESET, which hides the content through onReset.
        setState(State.RESET);
    }

    /**
     * 返回的view将被添加到loading layout中
     * @param context
     * @param attrs
     * @return
     */
    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.aedu_footer, null);
        mRefreshLayout = (RelativeLayout)view.findViewById(R.id.pull_to_load_footer_content);
        return view;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {

    }

    @Override
    public int getContentSize() {
        // The height is read from the laid-out footer content. It can still be 0 if layout has not
        // happened yet.
        View loadingView = findViewById(R.id.pull_to_load_footer_content);
        if(loadingView != null)
            return loadingView.getHeight();
        // Used only when the content view is not found: a fixed 40 dp, so a density of 2.0 gives
        // 80 px.
        return (int)(getResources().getDisplayMetrics().density * 40);
    }
    @Override
    protected void onStateChanged(State curState, State oldState) {
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        mRefreshLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onReleaseToRefresh() {

    }

    @Override
    protected void onPullToRefresh() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        View refreshingView = mRefreshLayout.findViewById(R.id.refreshing);
        // The refreshing view shows a static background while the user is only pulling.
        refreshingView.setBackgroundResource(R.drawable.progress_p);
    }

    @Override
    protected void onRefreshing() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        View refreshingView = mRefreshLayout.findViewById(R.id.refreshing);
        refreshingView.setBackgroundResource(R.drawable.progress_dialog_);
        // The cast requires progress_dialog_ to resolve to an AnimationDrawable, or it throws
        // ClassCastException.
        loadingViewAnim = (AnimationDrawable)refreshingView.getBackground();
        loadingViewAnim.start();
    }

    @Override
    protected void onNoMoreData() {

    }

    private void dismissAnimation(){
        // The null check covers completion arriving before any onRefreshing call.
        if(loadingViewAnim!=null){
            loadingViewAnim.stop();
        }
        // The content scales from full size to zero on both axes, with the pivot at its centre
        // (0.5 of its own width and height).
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
                // Clearing the animation drops the zero-scale transform, so the next
                // onPullToRefresh shows the content at full size again.
                mRefreshLayout.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRefreshLayout.startAnimation(scaleAnimation);
    }

    @Override
    protected void onRefreshCompleted() {
        super.onRefreshCompleted();
        dismissAnimation();
    }
}
