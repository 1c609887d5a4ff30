/*
 * Shows the image through three matrices. baseMatrix fits the drawable into the view, suppMatrix
 * holds the user's zoom and pan, and drawMatrix is base followed by supp and is what the view
 * draws with. Touches go from onTouch to the scale-drag detector, which calls back onDrag, onScale
 * and onFling, and to a tap detector for single and double taps. Each of these changes only
 * suppMatrix, then calls checkAndDisplay, which clamps the result so edges leave no gap and a
 * smaller side stays centred. update() resets both matrices; it runs on construction, on a new
 * image and on each size change.
 */
package cn.norrozo.rrt.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import cn.norrozo.rrt.ui.widget.photoview.gestures.OnGestureListener;
import cn.norrozo.rrt.ui.widget.photoview.gestures.ScaleDragGestureDetector;

/**
 * Makes an ImageView zoomable: the picture first fits the view, centred; pinching zooms between
 * {@link #MIN_SCALE} and {@link #MAX_SCALE} times that, a double tap steps through 1x, 1.75x and
 * 3x, dragging and flinging pan a zoomed picture without uncovering its sides. A single tap goes
 * to the {@link OnViewTapListener}.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted picture, which is scale 1.
     */
    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 1.75f;
    static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for reading matrix entries.
     */
    private final float[] values = new float[9];
    private final ScaleDragGestureDetector scaleDragDetector;
    private final GestureDetector tapDetector;
    private final OverScroller scroller;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type makes the view draw through setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // A size change refits the picture through onLayoutChange.
        imageView.addOnLayoutChangeListener(this);
        scroller = new OverScroller(imageView.getContext());
        scaleDragDetector = new ScaleDragGestureDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Steps forward: below 1.75 goes to 1.75, from 1.75 up to below 3 goes to 3, and
                // at 3 or more goes back to 1. The zoom centres on the tap point.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY());
                return true;
            }
        });
        // If the view has no size yet, baseMatrix stays identity until a size change calls update
        // again.
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /** Zoom relative to the fitted picture. */
    float getScale() {
        suppMatrix.getValues(values);
        // Length of the matrix's scaled x axis. suppMatrix only gets scales and translations here,
        // so this is its scale, for example 2 after zooming to 2x.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    void setScale(float scale, float focusX, float focusY) {
        // Scales by the ratio to the current zoom around the focus point, which stays in place.
        // For example, going from 1.75 to 3 uses a factor of about 1.714.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplay();
    }

    /** Fits the (new) picture to the view again and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // Content area inside the padding.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // An image with no intrinsic size, or a view not yet measured, keeps the identity matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio and centres the picture. For example, 1000×500 in a
            // 500×500 view gives scale 0.5, drawn 500×250 starting 125px down.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplay();
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Reuses the shared displayRect, so each call overwrites the previous result.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplay() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // Works out the correction to apply to the supp part, then recomposes so the view gets
            // the clamped matrix.
            float dx = bound(rect.left, rect.right, viewWidth);
            float dy = bound(rect.top, rect.bottom, viewHeight);
            // Stored in suppMatrix, so the correction carries over into the next gesture.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /** Shift that centres a side smaller than the view, or closes a gap at its edges. */
    private static float bound(float start, float end, float size) {
        // For a 500 view: a 300-wide side at 50 gets +50, centring it at 100. An 800-wide side at
        // 20 gets -20. A side from -400 to 400 gets +100, so its right edge meets 500.
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Moves during a pinch are ignored.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
        // At an edge (or not zoomed) the pager around may take the swipe.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (parent != null && rect != null) {
            // With a 1px tolerance, dragging right with the left edge showing, or left with the
            // right edge showing, releases the parent so it can intercept.
            boolean atEdge = (dx > 0 && rect.left >= -1) || (dx < 0 && rect.right <= imageView.getWidth() + 1);
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Expresses the pan as a scroll position from 0 to the overflowing width. For example, a
        // picture 1500 wide in a 500 view with its left at -300 starts at 300 of 1000.
        int startLeft = Math.round(-rect.left);
        int startTop = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - width));
        int maxY = Math.max(0, Math.round(rect.height() - height));
        // Velocities arrive negated from the detector, so they move the scroll position the way
        // the finger moved.
        scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        imageView.post(new Runnable() {
            int lastX = startLeft;
            int lastY = startTop;

            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    int x = scroller.getCurrX();
                    int y = scroller.getCurrY();
                    // The scroll position grows as the picture moves left, hence last minus
                    // current.
                    suppMatrix.postTranslate(lastX - x, lastY - y);
                    checkAndDisplay();
                    lastX = x;
                    lastY = y;
                    // Runs on each animation frame until the scroller finishes or a new touch
                    // force-finishes it.
                    imageView.postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Clamped to 1–3x. For example, 2.8 × 1.2 = 3.36 becomes 3, and at a limit nothing
        // changes.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        if (target != scale) {
            setScale(target, focusX, focusY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Without a drawable, the touch is not consumed and goes on to the view.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            ViewParent parent = v.getParent();
            if (parent != null) {
                // Claims the gesture at first, and onDrag hands it back when the picture is at an
                // edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event. The scale-drag result is taken first and the tap
        // detector runs before the OR, so neither call is skipped.
        boolean handled = scaleDragDetector.onTouchEvent(ev);
        return tapDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits; a move without resizing keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
