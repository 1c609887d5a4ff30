/*
 * Connects an AlbumAdapter.ImageViewHolder to its item layout. The constructor looks up four
 * required views by id, stores them in the holder's fields, and attaches debounced click listeners
 * that call the holder's onImageClick and onAlbumNew. The two clickable views are also kept here
 * so that unbind can detach their listeners later.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class AlbumAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private AlbumAdapter.ImageViewHolder target;

  private View view2131296636;

  private View view2131296486;

  public AlbumAdapter$ImageViewHolder_ViewBinding(final AlbumAdapter.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call throws, naming the field and method, when its id is absent from
    // source, so the item layout must contain all four ids.
    target.albumName = Utils.findRequiredViewAsType(source, R.id.name, "field 'albumName'", TextView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.container_album, "field 'albumContainer' and method 'onImageClick'");
    target.albumContainer = view;
    view2131296636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_new, "field 'albumNew' and method 'onAlbumNew'");
    target.albumNew = view;
    view2131296486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumNew();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumAdapter.ImageViewHolder target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumName = null;
    target.coverImage = null;
    target.albumContainer = null;
    target.albumNew = null;

    view2131296636.setOnClickListener(null);
    view2131296636 = null;
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
  }
}
