/*
 * Measures a list at a height that lets a scrolling parent, not the list, do the scrolling.
 * setMaxItem stores the cap and requests a new layout so that onMeasure applies it.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: as tall as its rows, or as its first {@code maxItem} rows
 * when a maximum is set.
 */
public class ListViewForScrollView extends ListView {
    private int maxItem;

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // The cap applies only when there are more rows than maxItem. With maxItem 0, no adapter
        // or few enough rows, the list takes its full height. Each of the first maxItem rows is
        // built fresh and measured at the list's width with free height. For example, cap 3, rows
        // of 40px, a 1px divider and no padding give 123px, passed as EXACTLY.
        if (maxItem > 0 && adapter != null && adapter.getCount() > maxItem) {
            int height = getPaddingTop() + getPaddingBottom();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            for (int i = 0; i < maxItem; i++) {
                View item = adapter.getView(i, null, this);
                item.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += item.getMeasuredHeight() + getDividerHeight();
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
            // MeasureSpec, and AT_MOST with it lets ListView measure every row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
