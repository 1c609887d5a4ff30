/*
 * Wires the album-detail screen's views to the activity. The one-argument constructor searches the
 * window's decor view. The two-argument constructor fills the recycler, cover, description,
 * right-label, visibility and upload fields, and attaches ButterKnife's debouncing click listeners
 * for the cover, right label, upload and back views. Each view is looked up by id, and a missing
 * one makes the bind fail. The four clicked views are kept in fields so that unbind can detach
 * their listeners after nulling the activity's fields.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class UserAlbumDetailActivity_ViewBinding implements Unbinder {
  private UserAlbumDetailActivity target;

  private View view7f0902ae;

  private View view7f0900bb;

  private View view7f0900d7;

  private View view7f0900d3;

  public UserAlbumDetailActivity_ViewBinding(UserAlbumDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserAlbumDetailActivity_ViewBinding(final UserAlbumDetailActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.image_cover, "field 'imageCover' and method 'onImageCover'");
    target.imageCover = Utils.castView(view, R.id.image_cover, "field 'imageCover'", ImageView.class);
    view7f0902ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageCover();
      }
    });
    target.labelDescription = Utils.findRequiredViewAsType(source, R.id.label_description, "field 'labelDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_right_label, "field 'actionRightLabel' and method 'onActionRight'");
    target.actionRightLabel = Utils.castView(view, R.id.action_right_label, "field 'actionRightLabel'", TextView.class);
    view7f0900bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRight();
      }
    });
    target.labelVisibility = Utils.findRequiredViewAsType(source, R.id.label_visibility, "field 'labelVisibility'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_upload, "field 'actionUpload' and method 'onActionUpload'");
    // No cast is needed because actionUpload is declared as a plain View.
    target.actionUpload = view;
    view7f0900d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionUpload();
      }
    });
    // The back view gets only a listener, and no activity field holds it.
    view = Utils.findRequiredView(source, R.id.action_title_back, "method 'onActionBack'");
    view7f0900d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBack();
      }
    });
  }

  @Override
  public void unbind() {
    UserAlbumDetailActivity target = this.target;
    // unbind works once. The first call sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.imageCover = null;
    target.labelDescription = null;
    target.actionRightLabel = null;
    target.labelVisibility = null;
    target.actionUpload = null;

    view7f0902ae.setOnClickListener(null);
    view7f0902ae = null;
    view7f0900bb.setOnClickListener(null);
    view7f0900bb = null;
    view7f0900d7.setOnClickListener(null);
    view7f0900d7 = null;
    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
  }
}
