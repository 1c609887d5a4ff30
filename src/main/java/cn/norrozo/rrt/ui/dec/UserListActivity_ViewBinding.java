/*
 * ButterKnife binding for UserListActivity that binds no views. It keeps the target only so that
 * unbind can release it once and throw on any later call.
 */
package cn.norrozo.rrt.ui.dec;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.v1.ui.R;

public class UserListActivity_ViewBinding implements Unbinder {
  private UserListActivity target;

  @UiThread
  public UserListActivity_ViewBinding(UserListActivity target) {
    // Passes the window's decor view as the root, as with the other activity bindings.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserListActivity_ViewBinding(UserListActivity target, View source) {
    this.target = target;

  }

  @Override
  @CallSuper
  public void unbind() {
    UserListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

  }
}
