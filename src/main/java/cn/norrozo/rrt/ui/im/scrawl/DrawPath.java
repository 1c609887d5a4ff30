/*
 * Each touch-down starts a new Path paired with a copy of the current paint. Moves and the lift
 * extend the newest path, and onDraw replays all pairs in order. Changing colour or width affects
 * only strokes begun afterwards.
 */
package cn.norrozo.rrt.ui.im.scrawl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen: every stroke since the tool was picked, each with the colour and width it was drawn with.
 */
public class DrawPath implements DrawBrush {

    /**
     * paths and paints are parallel lists: entry i of each belongs to the same stroke, so
     * onTouchDown grows both together.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    protected final Paint paint = new Paint();

    public DrawPath(int color, int strokeWidth) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public void onTouchDown(Point point) {
        Path path = new Path();
        path.moveTo(point.x, point.y);
        paths.add(path);
        // A copy freezes this stroke's colour, width and mode. Sharing paint would restyle every
        // earlier stroke.
        paints.add(new Paint(paint));
    }

    @Override
    public void onTouchMove(Point point) {
        if (!paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(point.x, point.y);
        }
    }

    @Override
    public void onTouchUp(Point point) {
        onTouchMove(point);
    }
}
