/*
 * Draws count outlined dots centred in the view, plus one filled dot at a fractional position
 * equal to the scroll offset divided by the page width. IndicatorViewPager supplies the page width
 * and the offsets. Until a positive page width is set, scroll reports are ignored. Each dot gets a
 * slot four radii wide, both when measuring and when drawing.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with a filled dot that follows the pager as it scrolls.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius is 4dp in pixels.
     */
    private final float radius;
    private int count;
    private int pageWidth;
    private float position;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        inactive.setStyle(Paint.Style.STROKE);
        // The outline is a third of the radius wide.
        inactive.setStrokeWidth(radius / 3);
        inactive.setColor(Color.WHITE);
        active.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        // The measured width depends on count, so the layout is redone as well as the drawing.
        requestLayout();
        invalidate();
    }

    /** Scroll distance from one page to the next. */
    void setPageWidth(int pageWidth) {
        // Package-private; IndicatorViewPager sets it to the pager width plus the page margin.
        this.pageWidth = pageWidth;
    }

    @Override
    public void onScrolled(int horizontalOffset, int verticalOffset) {
        // Skips updates while pageWidth is still 0, which would otherwise divide by zero.
        if (pageWidth > 0) {
            // With pageWidth 1080, an offset of 1620 gives 1.5, so the filled dot sits halfway
            // between the second and third dots.
            position = horizontalOffset / (float) pageWidth;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Count 3 at a 12px radius needs 144px plus padding. The height is one dot's diameter plus
        // padding plus 2px.
        int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = radius * 4;
        // The dots are centred on the full width, and padding is ignored here. With width 200,
        // count 3 and gap 48, start is 52 and the centres are at 52, 100 and 148.
        float start = (getWidth() - count * gap) / 2 + gap / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * gap, cy, radius, inactive);
        }
        if (count > 0) {
            // Clamped to between 0 and count-1, so over-scrolling past either end does not carry
            // the filled dot outside the row.
            float current = Math.max(0, Math.min(count - 1, position));
            canvas.drawCircle(start + current * gap, cy, radius, active);
        }
    }
}
