/*
 * Binds ClassSpaceFragment's title label (the gray title id) and class header under a given root
 * view, and routes action_title clicks to onActionTitle. unbind() clears them once.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ClassSpaceFragment_ViewBinding implements Unbinder {
  private ClassSpaceFragment target;

  private View view2131296468;

  /**
   * The fragment passes its own root view here; there is no window-based constructor.
   */
  public ClassSpaceFragment_ViewBinding(final ClassSpaceFragment target, View source) {
    this.target = target;

    View view;
    // Reads label_screen_title_gray, not the plain title id the activity binding uses.
    target.labelScreenTitle = Utils.findRequiredViewAsType(source, R.id.label_screen_title_gray, "field 'labelScreenTitle'", TextView.class);
    target.headerClass = Utils.findRequiredView(source, R.id.header_class, "field 'headerClass'");
    view = Utils.findRequiredView(source, R.id.action_title, "method 'onActionTitle'");
    view2131296468 = view;
    // Debounced, so rapid taps reach onActionTitle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionTitle();
      }
    });
  }

  @Override
  public void unbind() {
    ClassSpaceFragment target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelScreenTitle = null;
    target.headerClass = null;

    // Clearing the listener lets the fragment be released while the view lives on.
    view2131296468.setOnClickListener(null);
    view2131296468 = null;
  }
}
