/*
 * Turns raw touch events into drag, fling and scale callbacks on one OnGestureListener. Every
 * event goes first to the platform scale detector, whose onScale passes finite factors on. The
 * rest of onTouchEvent follows one active pointer for drags and records its movement in a
 * VelocityTracker while dragging. When the finger lifts, it reports a fling if the movement was
 * fast enough. Drags are withheld while a pinch is in progress.
 */
package cn.norrozo.rrt.ui.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector on the platform's ScaleGestureDetector: one finger drags (and flings when let
 * go fast), two fingers pinch.
 */
public class ScaleDragGestureDetector implements GestureDetector {
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    /**
     * Last position of the active pointer; the deltas passed to onDrag are measured from it.
     */
    private float lastX, lastY;
    private boolean dragging;
    /**
     * -1 when no gesture is in progress.
     */
    private int activePointerId = -1;

    public ScaleDragGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    // Returning false keeps the detector's previous span, so the next factor
                    // counts from the last accepted event.
                    return false;
                }
                if (listener != null) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                // A fresh tracker for each gesture, released on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Another finger takes over the drag.
                int up = ev.getActionIndex();
                if (ev.getPointerId(up) == activePointerId) {
                    // Picks the other of the first two pointers and restarts deltas from its
                    // position, so the drag does not jump.
                    int next = up == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(next);
                    lastX = ev.getX(next);
                    lastY = ev.getY(next);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // A pointer that is not found gives -1, so the first pointer is used instead.
                int index = Math.max(0, ev.findPointerIndex(activePointerId));
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // lastX and lastY stay at the down point until dragging starts, so the slop is
                    // measured from there. With a slop of 8, a move of (5,6) is 7.8 and waits;
                    // (6,6) is 8.49 and starts, and the first drag carries the full (6,6).
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // During a pinch the position still advances, so the drag does not jump when
                    // the pinch ends.
                    if (!isScaling() && listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Velocity is in pixels per second. A fling needs either axis at the platform
                    // minimum, and the velocities are passed negated.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity && listener != null) {
                        listener.onFling(lastX, lastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Clears the tracking and releases the tracker.
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
