/*
 * Connects an album photo cell's image view to its holder. The constructor finds the required
 * view, stores it in the holder's imageView field and routes clicks through ButterKnife's
 * debouncing listener to onImageClick. The view is also kept here so that unbind can detach the
 * listener, and unbind clears both and may run only once.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yalantis.ucrop.R;

public class UserAlbumDetailActivity$ImageViewHolder_ViewBinding implements Unbinder {
  private UserAlbumDetailActivity.ImageViewHolder target;

  private View view7f0902a3;

  public UserAlbumDetailActivity$ImageViewHolder_ViewBinding(
      final UserAlbumDetailActivity.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.image, "field 'imageView'", ImageView.class);
    view7f0902a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserAlbumDetailActivity.ImageViewHolder target = this.target;
    // A second unbind call lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    view7f0902a3.setOnClickListener(null);
    view7f0902a3 = null;
  }
}
