/*
 * Keeps a menu container under a content container and slides the content right through
 * translationX. updateOffset clamps that translation between 0 and the open position, which is the
 * width minus the behind offset. offset changes only in updateOffset, which also fades the menu,
 * hides it when fully closed and triggers the redraw of the shadow at the content's left edge.
 * onInterceptTouchEvent screens touches and onTouchEvent moves the content; on release it settles
 * by fling speed or by which half the content is in. smoothSlideTo animates toward a target, or
 * before layout snaps there in a posted task.
 */
package cn.norrozo.rrt.ui.widget.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A menu lying behind the content: the content slides right to uncover it, leaving the behind
 * offset of the content in view. Dragging the content sideways moves it (with
 * {@link #TOUCHMODE_MARGIN} only a drag that starts at the left edge opens the menu); on release it
 * settles open or shut by distance and speed. A tap on the content uncovered part closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    /** Opening the menu by dragging starts only at the content's left edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Opening the menu by dragging starts anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Transforms the canvas the content is drawn on, as the menu opens. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    /**
     * Width of the left-edge strip where a drag may open the menu in TOUCHMODE_MARGIN, for example
     * 144px at density 3.
     */
    private static final int MARGIN_DP = 48;
    private static final int DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private CanvasTransformer aboveTransformer;
    /**
     * Current translation of the content in pixels: 0 is closed and openOffset() is fully open.
     */
    private float offset;
    private final int touchSlop;
    private final int margin;
    /**
     * downX and downY mark where the gesture began, for the slop and direction checks; lastX is
     * where the last drag step ended.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    /**
     * True when the gesture began where it may move the content; onTouchEvent ignores any other
     * gesture.
     */
    private boolean tracking;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        behind = new FrameLayout(context);
        above = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (aboveTransformer != null) {
                    canvas.save();
                    // Save and restore keep the transform on the content's own drawing, leaving
                    // the menu and the shadow untouched.
                    aboveTransformer.transformCanvas(canvas, getPercentOpen());
                    super.dispatchDraw(canvas);
                    canvas.restore();
                } else {
                    super.dispatchDraw(canvas);
                }
            }
        };
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the menu, so the content draws on top and covers it.
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateOffset(offset);
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /** The width of content still seen when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        // An open menu moves to the new open position; a closed one has nothing to move.
        if (isMenuShowing()) {
            updateOffset(openOffset());
        }
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** How much the menu is darkened (0..1) while it is still closed; it clears as it opens. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        // Applied at once: a degree of 0.4 gives an alpha of 0.6 closed, 0.8 half open and 1 fully
        // open.
        updateOffset(offset);
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        this.aboveTransformer = transformer;
        above.invalidate();
    }

    public void showMenu() {
        // Before layout the open position is unknown, so MAX_VALUE only marks the target as open
        // for smoothSlideTo.
        smoothSlideTo(getWidth() == 0 ? Float.MAX_VALUE : openOffset());
    }

    public void showContent() {
        smoothSlideTo(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        // Counts as showing from half the open position on; for example, width 1080 and behind
        // offset 200 give 880, so it shows from 440.
        return offset > 0 && offset >= openOffset() / 2f;
    }

    private int openOffset() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private float getPercentOpen() {
        int open = openOffset();
        // When the width is no larger than the behind offset, the open position is 0, and this
        // guard returns 0 instead of dividing by it.
        return open == 0 ? 0 : offset / open;
    }

    private void updateOffset(float value) {
        offset = Math.max(0, Math.min(openOffset(), value));
        above.setTranslationX(offset);
        behind.setAlpha(1 - fadeDegree * (1 - getPercentOpen()));
        behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        above.invalidate();
        invalidate();
    }

    private void smoothSlideTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // With no width yet, no animation runs. The posted task snaps to closed, or to the open
        // position read when it runs.
        if (getWidth() == 0) {
            // Not laid out yet: settle once the size is known.
            post(() -> updateOffset(target == 0 ? 0 : openOffset()));
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> updateOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // openOffset() already uses the new width, so whether the menu was open is judged against
        // the old width before snapping. For example, open at 880 in 1080 becomes 1720 in 1920.
        updateOffset(offset > 0 && oldw > 0 && offset >= (oldw - behindOffset) / 2f ? openOffset() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && shadowWidth > 0 && offset > 0) {
            // The shadow spans shadowWidth pixels just left of the content's edge. It is drawn
            // after the children, so it lies over the menu.
            int left = (int) offset - shadowWidth;
            shadowDrawable.setBounds(left, 0, (int) offset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    private boolean startsOnContent(float x) {
        if (isMenuShowing()) {
            // With the menu open, only the strip of content still showing counts, meaning x at or
            // past offset.
            return x >= offset;
        }
        return touchModeAbove == TOUCHMODE_FULLSCREEN || x <= margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = startsOnContent(downX);
                // With the menu open, any touch on the content still showing is ours.
                return tracking && isMenuShowing();
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    // Only a mostly horizontal move past the slop becomes a drag, so vertical
                    // scrolling stays with the children.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        lastX = ev.getX();
                    }
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || !tracking) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can also begin here when the gesture came to this view directly; here the
                // move is not checked against vertical motion.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    updateOffset(offset + ev.getX() - lastX);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    float fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4;
                    // A fling faster than four times the platform minimum decides by direction,
                    // with rightward opening. Otherwise the menu opens if the content is past
                    // halfway.
                    boolean open = Math.abs(velocity) > fling ? velocity > 0 : offset > openOffset() / 2f;
                    smoothSlideTo(open ? openOffset() : 0);
                } else if (isMenuShowing()) {
                    // A tap without a drag on the content of an open menu closes it.
                    showContent();
                }
                dragging = false;
                tracking = false;
                return true;
            default:
                return true;
        }
    }
}
