/*
 * One-method callback type that receives a horizontal and a vertical offset.
 */
package cn.norrozo.rrt.ui.widget;

public interface FlowIndicator {
    public void onScrolled(int horizontalOffset, int verticalOffset);
}
