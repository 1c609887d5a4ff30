/*
 * ButterKnife binding for a LogAdapter.ViewHolder. It fills the holder's two labels, the row
 * container and the divider from the row view, and routes container clicks to onContainerListItem.
 * unbind clears those fields and the click listener, and it may only run once.
 */
package cn.norrozo.rrt.ui.dec;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class LogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LogAdapter.ViewHolder target;

  /**
   * Kept apart from the target because unbind nulls the target's fields first and still needs this
   * view to remove its click listener.
   */
  private View containerListItemView;

  @UiThread
  public LogAdapter$ViewHolder_ViewBinding(LogAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.labelContent = Utils.findRequiredViewAsType(source, R.id.label_content, "field 'labelContent'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
    target.containerListItem = view;
    containerListItemView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks before forwarding to the
    // holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContainerListItem(clicked);
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider_log, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LogAdapter.ViewHolder target = this.target;
    // Clearing the target marks the binding as spent, so a second unbind throws instead of acting
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelContent = null;
    target.labelTime = null;
    target.containerListItem = null;
    target.divider = null;

    containerListItemView.setOnClickListener(null);
    containerListItemView = null;
  }
}
