/*
 * A finger-drawing view that keeps two full-size bitmaps: a floor layer for finished strokes and a
 * transparent surface layer for the stroke in progress. onDraw paints both layers and the sticker
 * list onto the screen. A background thread asks for a redraw about every 10 ms, so drawing
 * continues even between touches. Each gesture goes either to the current brush or to the sticker
 * list, chosen at ACTION_DOWN. Changing tool or clearing the brush flattens the surface and the
 * stickers into the floor, and the result can be exported as PNG bytes.
 */
package cn.norrozo.rrt.ui.im.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import cn.norrozo.rrt.ui.im.scrawl.sticker.StickerBitmap;
import cn.norrozo.rrt.ui.im.scrawl.sticker.StickerBitmapList;

public class ScrawlView extends View implements Runnable {

    /**
     * Tool codes for setDrawTool. Only PAINT and ERASER install a brush there; every other value
     * leaves drawBrush null.
     */
    public static final int LINE      = 0;
    public static final int RECTANGLE = 1;
    public static final int CIRCLE   = 2;
    public static final int TRIANGLE = 3;
    public static final int CUBE     = 4;
    public static final int COLUMN   = 5;
    public static final int PAINT    = 6;
    public static final int ERASER   = 10;
    /**
     * Layer codes compared with the sticker list's hit-test result. Touch handling only tells
     * STICKER_BITMAP apart from all other values.
     */
    public static final int PAINT_LAYER    = 0;
    public static final int STICKER_BITMAP = 1;
    public static final int STICKER_TOOL   = 2;
    /**
     * These are static, so all instances share the size of whichever panel created its layers
     * last. They are set only when the layer bitmaps are created.
     */
    public static int  scrawlPanelHeight;
    public static int  scrawlPanelWidth;
    private DrawBrush drawBrush = null;
    private Canvas    floorCanvas;        // 底层画布
    private Canvas    surfaceCanvas;      // 表层画布
    private Bitmap    floorBitmap;        // 底层画布对应的bitmap
    private Bitmap    surfaceBitmap;      // 表层画布对应的bitmap
    private boolean   isEraser = false;
    private int       color = Color.RED;
    private int       strokeWidth = 5;
    private int       touchLayer;   //记录每次触摸事件触摸的层次
    /**
     * One Point is reused for every event and handed to the brush, so it only ever holds the
     * latest coordinates.
     */
    private Point     eventPoint;
    private StickerBitmapList stickerBitmapList = null;
    private Thread    redrawThread;

    public ScrawlView(Context context) {
        super(context);
        drawBrush = new DrawPath(color, strokeWidth);
        eventPoint = new Point();
        stickerBitmapList = new StickerBitmapList(this);
        // The redraw thread starts here and runs until the view is detached from its window.
        redrawThread = new Thread(this);
        redrawThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching nulls the thread field, so reattaching starts a fresh redraw thread. On the
        // first attach the constructor's thread is still set, so no second thread is added.
        if (redrawThread == null) {
            redrawThread = new Thread(this);
            redrawThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (redrawThread != null) {
            // Interrupting ends the loop in run, which checks the interrupt flag on each pass.
            redrawThread.interrupt();
            redrawThread = null;
        }
        super.onDetachedFromWindow();
    }

    public void setColor(int color) {
        // The stored colour and width are also used by brushes that setDrawTool creates later.
        this.color = color;
        drawBrush.setPaintColor(color);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        drawBrush.setStrokeWidth(strokeWidth);
    }

    /***
     * 两张画布：底层画布保存已画好的内容，表层画布用于绘制过程中的预览（如矩形、圆形等的线条）
     * onDraw 时只需要把这两张 Bitmap 画出来即可
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layers are created lazily on the first draw, once the view has a size, because
        // createBitmap rejects a zero width or height.
        initialTwoCanvas();
        canvas.drawBitmap(floorBitmap, 0, 0, null);

        // The surface is painted before the brush updates it below. A stroke drawn there therefore
        // appears on the next frame, which the redraw thread requests within about 10 ms.
        canvas.drawBitmap(surfaceBitmap, 0, 0, null);
        if (drawBrush != null) {
            if (isEraser) {  //  如果使用的是 橡皮擦 则直接在底层画的，不能再面层画 否则看不到效果【因为画中途是画在表层画布 最终会显示的】
                drawBrush.onDraw(floorCanvas);
                canvas.drawBitmap(floorBitmap, 0, 0, null);
            } else {
                drawBrush.onDraw(surfaceCanvas);
            }
        }
        stickerBitmapList.drawStickerBitmapList(canvas);  //把贴图　绘图到主画布
    }

    private void initialTwoCanvas() {
        if (floorBitmap != null && surfaceBitmap != null){
            return;
        }
        floorBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        floorCanvas = new Canvas(floorBitmap);
        floorCanvas.drawColor(Color.WHITE);

        surfaceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        surfaceCanvas = new Canvas(surfaceBitmap);
        surfaceCanvas.drawColor(Color.TRANSPARENT);

        scrawlPanelHeight = getHeight();
        scrawlPanelWidth = getWidth();
    }

    public Canvas getPaintCanvas() {
        return floorCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        eventPoint.set((int) event.getX(), (int) event.getY());
        // getAction is not masked, so multi-touch pointer actions that carry an index fall into
        // default and reach only the sticker list.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The layer is hit-tested only on ACTION_DOWN and kept for the rest of the
                // gesture. A stroke that starts on the canvas stays a stroke even if it crosses a
                // sticker.
                getTouchLayer(event);
                if (drawBrush != null && touchLayer != STICKER_BITMAP) {
                    drawBrush.onTouchDown(eventPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawBrush != null && touchLayer != STICKER_BITMAP) {
                    drawBrush.onTouchMove(eventPoint);
                }
                if (surfaceBitmap!=null) {
                    // Clearing the surface on each move lets the brush redraw its whole preview
                    // from scratch instead of piling up earlier previews.
                    surfaceBitmap.eraseColor(Color.TRANSPARENT);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (drawBrush != null && touchLayer != STICKER_BITMAP) {
                    drawBrush.onTouchUp(eventPoint);
                }
                break;
            default:
                break;
        }
        if (touchLayer == STICKER_BITMAP) {
            stickerBitmapList.onTouchEvent(event);
        }
        // Returning true claims the gesture, so the later MOVE and UP events keep arriving.
        return true;
    }

    private void getTouchLayer(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        touchLayer = stickerBitmapList.getOnTouchType(x, y);
    }

    public  void setDrawTool(int mode) {
        switch (mode) {
            case PAINT:
                drawBrush = new DrawPath(color, strokeWidth);
                break;
            case ERASER:
                drawBrush = new Eraser(color);
                break;
            default:
                drawBrush = null;
                break;
        }
        isEraser = mode == ERASER;

        // The stickers and the surface are flattened into the floor before the new tool is used.
        // floorCanvas exists only after onDraw has run once. Example: RECTANGLE leaves the brush
        // null, so later touches draw nothing.
        stickerBitmapList.drawAllStickerBitmapInCanvas();
        floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
    }

    public void clearDrawBrush() {
        // Commits the surface preview to the floor before dropping the brush, so the stroke in
        // progress stays visible.
        floorCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
        drawBrush = null;
    }

    public Bitmap getCurrentBitmap() {
        // Destroying the cache first forces a rebuild from the current layers. The returned bitmap
        // belongs to the view's drawing cache.
        destroyDrawingCache();
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        return getDrawingCache();
    }

    public byte[] getPictureBytes() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        getCurrentBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // sleep clears the interrupt flag when it throws, so the catch sets the flag again
                // and the loop condition can stop the thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // postInvalidate may be called off the UI thread; it queues onDraw on the main thread.
            postInvalidate();
        }
    }

    public void freeBitmaps() {
        // The fields are nulled after recycling, so the next onDraw creates fresh blank layers.
        floorBitmap.recycle();
        surfaceBitmap.recycle();
        floorBitmap = null;
        surfaceBitmap = null;
        stickerBitmapList.freeBitmaps();
    }

    public boolean addStickerBitmap(Bitmap stickerBitmap) {
        PointF centerPoint = new PointF(0, 0);
        // Sticker tools are switched on with a centre point of (0, 0) before the sticker is added.
        // The method returns the list's add result.
        stickerBitmapList.setIsStickerToolsDraw(true, centerPoint);
        return stickerBitmapList.addStickerBitmap(new StickerBitmap(this, stickerBitmapList, stickerBitmap));

    }
}
