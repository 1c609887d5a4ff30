/*
 * Runs the show and hide animations for the two buttons with ids action_notice and action_homework
 * inside a ViewGroup, and builds centred rotations. Offsets are static state shared by every
 * caller. initOffset scales them by screen density and should run before startAnimationsOut;
 * otherwise the default pixel values apply. startAnimationsIn brings back the buttons that
 * startAnimationsOut hid.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import cn.norrozo.v1.ui.R;

public class NoticeAnimations {

    static int ax;
    static int ay;
    static int bx;
    static int by;
    static int cx;
    static int cy;

    /**
     * Pixel offsets used when hiding the buttons. With density 3, initOffset sets them to (int)
     * 32.001 = 32 and -(int) 26.001 = -26.
     */
    private static int xOffset = 15;
    private static int yOffset = -13;

    /**
     * Needs at least six values, stored as the pairs a, b and c; fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void init(int... locations) {
        ax = locations[0];
        ay = locations[1];
        bx = locations[2];
        by = locations[3];
        cx = locations[4];
        cy = locations[5];
    }

    public static void initOffset(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        xOffset = (int) (density * 10.667);
        yOffset = -(int) (density * 8.667);
    }

    public static Animation getRotateAnimation(float start, float end, int durationMillis) {
        // A pivot at 0.5 of the view's own size spins it about its centre, and fill-after holds
        // the end angle once the animation finishes.
        RotateAnimation anim = new RotateAnimation(start, end,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(durationMillis);
        anim.setFillAfter(true);
        return anim;
    }

    public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View fab = viewgroup.getChildAt(i);
            // Only the two button ids are animated; every other child is skipped.
            if (fab.getId() != R.id.action_notice && fab.getId() != R.id.action_homework) {
                continue;
            }
            fab.setVisibility(View.VISIBLE);
            // A zero-distance translation makes each button visible and holds it at its layout
            // position for the given duration.
            final Animation animation = new TranslateAnimation(0,  0,  0,  0);
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            fab.startAnimation(animation);
        }
    }

    public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            final View fab = viewgroup.getChildAt(i);
            if (fab.getId() != R.id.action_notice && fab.getId() != R.id.action_homework) {
                continue;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            // Slides each button by its right margin minus xOffset and its bottom margin plus
            // yOffset. For example, margins 100 and 200 with offsets 32 and -26 give a move of 68
            // by 174 pixels.
            final Animation animation = new TranslateAnimation(0,  layoutParams.rightMargin - xOffset,  0, layoutParams.bottomMargin + yOffset);
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // Staggers the starts. With 5 children, child 1 starts at (5-1)*100/4 = 100 ms and
            // child 4 at 25 ms, so later children leave first. Because the divisor is the child
            // count minus one, there must be at least two children.
            animation.setStartOffset((viewgroup.getChildCount() - i) * 100 / (viewgroup.getChildCount() - 1));
            // A tension of 2.0 pulls the button back before it moves off.
            animation.setInterpolator(new AnticipateInterpolator(2.0F));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the button is hidden, so the button stays
                    // invisible at its layout position until startAnimationsIn shows it.
                    fab.clearAnimation();
                    fab.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            fab.startAnimation(animation);
        }
    }
}
