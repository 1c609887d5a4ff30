/*
 * ButterKnife binding for SchoolUserListActivity that binds no views. It only holds the target so
 * that unbind can clear it and throw on a second call.
 */
package cn.norrozo.rrt.ui.dec;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.v1.ui.R;

public class SchoolUserListActivity_ViewBinding implements Unbinder {
  private SchoolUserListActivity target;

  @UiThread
  public SchoolUserListActivity_ViewBinding(SchoolUserListActivity target) {
    // Uses the window's decor view as the root, even though no views are looked up from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SchoolUserListActivity_ViewBinding(SchoolUserListActivity target, View source) {
    this.target = target;

  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolUserListActivity target = this.target;
    // The null check is the only guard here, so a repeat unbind fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

  }
}
