/*
 * Binds the title and pull-to-refresh scroll view of SchoolSpaceActivity through required lookups
 * in a source view, which defaults to the window's decor view. unbind nulls both fields and throws
 * if it is called twice.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView;

public class SchoolSpaceActivity_ViewBinding implements Unbinder {
  private SchoolSpaceActivity target;

  public SchoolSpaceActivity_ViewBinding(SchoolSpaceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SchoolSpaceActivity_ViewBinding(SchoolSpaceActivity target, View source) {
    this.target = target;

    target.myTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'myTitle'", MyTitle.class);
    // The title id comes from the imported butterknife R class, while this id is qualified with
    // the app's own R class.
    target.pullScroll = Utils.findRequiredViewAsType(source, cn.norrozo.v1.ui.R.id.scroll, "field 'pullScroll'", PullToRefreshScrollView.class);
  }

  @Override
  public void unbind() {
    SchoolSpaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myTitle = null;
    target.pullScroll = null;
  }
}
