/*
 * Binds the tip label and the input field of EditUserInfomationActivity by view id, using the
 * activity's decor view when no root is given. unbind clears both fields and the target.
 */
package cn.norrozo.rrt.ui.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class EditUserInfomationActivity_ViewBinding implements Unbinder {
  private EditUserInfomationActivity target;

  public EditUserInfomationActivity_ViewBinding(EditUserInfomationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditUserInfomationActivity_ViewBinding(EditUserInfomationActivity target, View source) {
    this.target = target;

    target.inputNotice = Utils.findRequiredViewAsType(source, R.id.txt_pde_ts, "field 'inputNotice'", TextView.class);
    target.input = Utils.findRequiredViewAsType(source, R.id.et_pde, "field 'input'", EditText.class);
  }

  @Override
  public void unbind() {
    EditUserInfomationActivity target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputNotice = null;
    target.input = null;
  }
}
