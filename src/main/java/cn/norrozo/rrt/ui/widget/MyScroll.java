/*
 * Caps a ScrollView's height at the notice_scroll_max dimension, which each constructor reads in
 * pixels; onMeasure drops the parent's height spec and measures with an AT_MOST spec of that cap
 * instead.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.norrozo.v1.ui.R;

public class MyScroll extends ScrollView {

    int maxHeight;

    public MyScroll(Context context) {
        super(context);
        maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.notice_scroll_max);

    }

    public MyScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.notice_scroll_max);
    }

    public MyScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.notice_scroll_max);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // height is capped at maxHeight
        int h = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, h);
    }
}
