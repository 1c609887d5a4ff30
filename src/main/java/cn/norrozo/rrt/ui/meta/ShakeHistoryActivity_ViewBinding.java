/*
 * Binds ShakeHistoryActivity's header TextView and PullToRefreshListView by resource id, and
 * clears both in unbind. No click listeners are attached.
 */
package cn.norrozo.rrt.ui.meta;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

public class ShakeHistoryActivity_ViewBinding implements Unbinder {
  private ShakeHistoryActivity target;

  /**
   * Uses the window's decor view, so setContentView must have run before this constructor.
   */
  public ShakeHistoryActivity_ViewBinding(ShakeHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShakeHistoryActivity_ViewBinding(ShakeHistoryActivity target, View source) {
    this.target = target;

    target.labelHeader = Utils.findRequiredViewAsType(source, R.id.label_header, "field 'labelHeader'", TextView.class);
    target.pullList = Utils.findRequiredViewAsType(source, R.id.pull_list, "field 'pullList'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    ShakeHistoryActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelHeader = null;
    target.pullList = null;
  }
}
