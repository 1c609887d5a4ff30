// Stand-in for the android-wheel listener (android.kankan.wheel.widget, a local copy of the
// kankan wheel that no registry serves): told when the wheel's current item changes.
package android.kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
