/*
 * Computes a rectangle once at construction and afterwards only shifts it. Drawing stretches the
 * bitmap into that rectangle, and free recycles the bitmap so later draws skip it.
 */
package cn.norrozo.rrt.ui.im.scrawl.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.norrozo.rrt.ui.im.scrawl.ScrawlView;

/**
 * A picture laid on the scrawl, scaled to fit the view and centred; it can be dragged.
 */
public class StickerBitmap {

    private final StickerBitmapList list;
    private Bitmap bitmap;
    private final RectF bounds = new RectF();

    public StickerBitmap(ScrawlView view, StickerBitmapList list, Bitmap bitmap) {
        this.list = list;
        this.bitmap = bitmap;
        // Before layout the view is 0 by 0, so the bitmap's own size is used and the scale stays
        // 1.
        float width = view.getWidth() > 0 ? view.getWidth() : bitmap.getWidth();
        float height = view.getHeight() > 0 ? view.getHeight() : bitmap.getHeight();
        // Shrinks to fit but never enlarges: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5
        // to 1000x500, placed at left 0 and top 250.
        float scale = Math.min(1f, Math.min(width / bitmap.getWidth(), height / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        bounds.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    void moveBy(float dx, float dy) {
        bounds.offset(dx, dy);
    }

    void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    void free() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
