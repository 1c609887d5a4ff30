/*
 * Contract for a recognizer that consumes MotionEvents and reports drags, flings and scaling to a
 * listener.
 */
package cn.norrozo.rrt.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector
{

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
