/*
 * A repeating timer that sends an empty message with code what to the given handler every
 * interval. It keeps at most one pending run. Its own timeHandler is bound to the looper of the
 * thread that creates the timer. onDestory stops the timer and drops all references.
 */
package cn.norrozo.rrt.ui.widget;

import android.os.Handler;

public class MyTimer {
    private Handler handler;
    private long intval;
    private Handler timeHandler = new Handler();
    public int what = 0;

    public MyTimer(Handler handler) {
        this.handler = handler;
    }

    public MyTimer(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(what);
            // Each run reschedules itself with the current interval, so messages keep coming until
            // stopTimer removes the runnable.
            timeHandler.postDelayed(this, intval);
        }
    };

    public void startTimer() {
        startTimer(1000);
    }

    /**
     * Stops any pending run first, so restarting never leaves two loops. A value of 0 or less only
     * stops the timer. The first message arrives one interval after the call.
     */
    public void startTimer(long tim) {
        stopTimer();
        if (tim > 0) {
            intval = tim;
            timeHandler.postDelayed(runnable, tim);
        }
    }

    public void stopTimer() {
        // The null checks let stopTimer run safely after onDestory has cleared the fields.
        if (timeHandler != null && runnable != null) {
            timeHandler.removeCallbacks(runnable);
        }
    }

    public void onDestory() {
        stopTimer();
        timeHandler = null;
        handler = null;
        runnable = null;
    }
}
