/*
 * Forces a RelativeLayout's height to half its width by measuring with a height spec built from
 * the width spec's size halved and the width spec's mode; a width of exactly 720 pixels gives a
 * height spec of exactly 360, and 721 also gives 360 because the division rounds down.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
文件描述：固定宽高比为2:1的RelativeLayout
 */
public class HalfSquareItemLayout extends RelativeLayout {
    public HalfSquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HalfSquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfSquareItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.getMode(widthMeasureSpec)));
    }
}
