/*
 * Draws a filled rounded rectangle covering the view, in a colour and corner radius read from XML
 * attributes. The constructor chain funnels into the three-argument form, which reads the
 * attributes once; onDraw lazily builds the paint and bounds, and onSizeChanged clears the cached
 * bounds so they follow resizing.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.norrozo.v1.ui.R;

/**
 *  绘制圆角矩形
 */
public class RoundCornerView extends View {
    public RoundCornerView(Context context) {
        this(context, null);
    }
    public RoundCornerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        // Values are read by index, so index 0 of the RoundCornerView styleable must be the colour
        // and index 1 the radius; missing values fall back to black and 20 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerView, defStyle,0);
        color=a.getColor(0,Color.BLACK);
        radius=a.getDimension(1,20);
        a.recycle();
    }

    /**
     * Built lazily in onDraw, so it stays null until the first draw.
     */
    Paint paint;
    private float radius;
    private int color;
    RectF drawingRect;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawingRect = null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is built on the first draw only, so later colour changes keep the first value.
        // The bounds are rebuilt on the next draw after a size change.
        if (paint==null){
            paint=new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        if (null==drawingRect){
            Rect rect = new Rect();
            // getDrawingRect includes the view's scroll offsets, so the shape covers the visible
            // area even after scrolling.
            this.getDrawingRect(rect);
            drawingRect= new RectF(rect);
        }
        canvas.drawRoundRect(drawingRect,radius,radius,paint);
    }
}
