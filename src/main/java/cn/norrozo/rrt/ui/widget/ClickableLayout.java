/*
 * Lets a RelativeLayout cut its children off from touches: while forbidden is true,
 * onInterceptTouchEvent claims every event, so touches go to the layout itself instead of any
 * child; it starts false.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickableLayout extends RelativeLayout {

    private boolean forbidden;

    public ClickableLayout(Context context) {
        super(context);
    }

    public ClickableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.forbidden;
    }
}
