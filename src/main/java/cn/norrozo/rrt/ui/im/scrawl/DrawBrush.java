package cn.norrozo.rrt.ui.im.scrawl;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * A drawing tool of ScrawlView: follows the touch points and draws what it made so far.
 */
public interface DrawBrush {

    void setPaintColor(int color);

    void setStrokeWidth(int strokeWidth);

    void onDraw(Canvas canvas);

    void onTouchDown(Point point);

    void onTouchMove(Point point);

    void onTouchUp(Point point);
}
