package cn.norrozo.rrt.ui.im.scrawl.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.ui.im.scrawl.ScrawlView;

/**
 * The pictures laid on a ScrawlView (at most MAX_STICKERS): drawn above the strokes, dragged by
 * touch, and flattened into the floor layer when the drawing tool changes.
 */
public class StickerBitmapList {

    private static final int MAX_STICKERS = 5;

    private final ScrawlView view;
    private final List<StickerBitmap> stickers = new ArrayList<>();
    private final Paint toolPaint = new Paint();
    private boolean drawTools;
    private final PointF toolCenter = new PointF();
    private StickerBitmap touched;
    private float lastX, lastY;

    public StickerBitmapList(ScrawlView view) {
        this.view = view;
        toolPaint.setStyle(Paint.Style.STROKE);
        toolPaint.setStrokeWidth(2);
        toolPaint.setColor(0xFF3F51B5);
    }

    public boolean addStickerBitmap(StickerBitmap sticker) {
        if (stickers.size() >= MAX_STICKERS) {
            return false;
        }
        stickers.add(sticker);
        view.postInvalidate();
        return true;
    }

    /** Marks the sticker tools (a frame round the stickers) as shown, around the given centre. */
    public void setIsStickerToolsDraw(boolean draw, PointF center) {
        drawTools = draw;
        toolCenter.set(center);
    }

    public void drawStickerBitmapList(Canvas canvas) {
        for (StickerBitmap sticker : stickers) {
            sticker.draw(canvas);
        }
        if (drawTools && touched != null) {
            canvas.drawCircle(toolCenter.x, toolCenter.y, 8, toolPaint);
        }
    }

    /** STICKER_BITMAP when a sticker lies under the point, else PAINT_LAYER. */
    public int getOnTouchType(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return ScrawlView.STICKER_BITMAP;
            }
        }
        return ScrawlView.PAINT_LAYER;
    }

    public void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        touched = stickers.get(i);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    touched.moveBy(x - lastX, y - lastY);
                    toolCenter.set(x, y);
                }
                break;
            default:
                touched = null;
                break;
        }
        lastX = x;
        lastY = y;
    }

    /** Draws every sticker into the floor layer and drops them from the list. */
    public void drawAllStickerBitmapInCanvas() {
        Canvas floor = view.getPaintCanvas();
        if (floor == null) {
            return;
        }
        for (StickerBitmap sticker : stickers) {
            sticker.draw(floor);
        }
        stickers.clear();
        touched = null;
    }

    public void freeBitmaps() {
        for (StickerBitmap sticker : stickers) {
            sticker.free();
        }
        stickers.clear();
        touched = null;
    }
}
