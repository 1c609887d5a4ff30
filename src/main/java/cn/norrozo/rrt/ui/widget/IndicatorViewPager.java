/*
 * Passes its own scroll offsets to a FlowIndicator from onScrollChanged, so the indicator updates
 * whatever page listener is set. For a CircleFlowIndicator it also keeps the page width, the pager
 * width plus the page margin, up to date when the indicator is set and on every size change. The
 * indicator uses that width to turn offsets into page positions.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports its scrolling to a FlowIndicator, whatever page listener is set.
 */
public class IndicatorViewPager extends ViewPager {
    private FlowIndicator flowIndicator;

    public IndicatorViewPager(Context context) {
        super(context);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        this.flowIndicator = flowIndicator;
        updatePageWidth();
        // Sends the current offset at once, so the dot matches the page already shown instead of
        // waiting for the next scroll.
        flowIndicator.onScrolled(getScrollX(), getScrollY());
    }

    private void updatePageWidth() {
        // Only a CircleFlowIndicator takes a page width; other indicators receive only the raw
        // offsets. A width of 1080 with a margin of 20 gives 1100 per page.
        if (flowIndicator instanceof CircleFlowIndicator) {
            ((CircleFlowIndicator) flowIndicator).setPageWidth(getWidth() + getPageMargin());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePageWidth();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling before an indicator is set reports nothing.
        if (flowIndicator != null) {
            flowIndicator.onScrolled(l, t);
        }
    }
}
