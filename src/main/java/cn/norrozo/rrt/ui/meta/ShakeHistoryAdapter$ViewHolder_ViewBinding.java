/*
 * Fills the six view fields of a ShakeHistoryAdapter.ViewHolder from one inflated row view. It
 * fails with the field name if an id is missing or a view has the wrong type. unbind sets the
 * fields back to null and may run only once.
 */
package cn.norrozo.rrt.ui.meta;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ShakeHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShakeHistoryAdapter.ViewHolder target;

  /**
   * source is the row's root view, the convertView handed to ButterKnife.bind in the ViewHolder
   * constructor.
   */
  public ShakeHistoryAdapter$ViewHolder_ViewBinding(ShakeHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.labelDate = Utils.findRequiredViewAsType(source, R.id.label_date, "field 'labelDate'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
    target.labelClass = Utils.findRequiredViewAsType(source, R.id.label_class, "field 'labelClass'", TextView.class);
    target.labelName = Utils.findRequiredViewAsType(source, R.id.label_name, "field 'labelName'", TextView.class);
    // divider is bound as a plain View with no type check, since only its visibility is changed.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShakeHistoryAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelDate = null;
    target.labelTime = null;
    target.labelClass = null;
    target.labelName = null;
    target.divider = null;
    target.avatar = null;
  }
}
