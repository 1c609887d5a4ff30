/*
 * ButterKnife binding for SchoolAppsActivity that finds its containerApps layout. The one-argument
 * constructor uses the window's decor view as the root. unbind clears the field and throws if
 * called again.
 */
package cn.norrozo.rrt.ui.dec;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class SchoolAppsActivity_ViewBinding implements Unbinder {
  private SchoolAppsActivity target;

  @UiThread
  public SchoolAppsActivity_ViewBinding(SchoolAppsActivity target) {
    // The decor view spans the whole window, so ids anywhere in the content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SchoolAppsActivity_ViewBinding(SchoolAppsActivity target, View source) {
    this.target = target;

    target.containerApps = Utils.findRequiredViewAsType(source, R.id.container_apps, "field 'containerApps'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolAppsActivity target = this.target;
    // Clearing target marks the binding as spent, so a repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerApps = null;
  }
}
