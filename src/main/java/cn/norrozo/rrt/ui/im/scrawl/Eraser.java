package cn.norrozo.rrt.ui.im.scrawl;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The eraser: a wide pen that clears what it passes over (ScrawlView draws it on the floor layer).
 */
public class Eraser extends DrawPath {

    private static final int ERASER_WIDTH = 30;

    public Eraser(int color) {
        super(color, ERASER_WIDTH);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setPaintColor(int color) {
    }
}
