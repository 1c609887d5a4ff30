/*
 * Fills AlbumGridActivity.recyclerView from the view with id recyclerView, found by default under
 * the window's decor view, and nulls it again on unbind. A second unbind throws
 * IllegalStateException.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class AlbumGridActivity_ViewBinding implements Unbinder {
  private AlbumGridActivity target;

  public AlbumGridActivity_ViewBinding(AlbumGridActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlbumGridActivity_ViewBinding(AlbumGridActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AlbumGridActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
