// Stand-in for the android-wheel listener (android.kankan.wheel.widget, a local copy of the
// kankan wheel that no registry serves): told when the user starts and ends scrolling a wheel.
package android.kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
