/*
 * Binds the new-column screen's name input from a view tree, which for the one-argument
 * constructor is the window's decor view, and unbind clears that field again.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ArticleColumnNewActivity_ViewBinding implements Unbinder {
  private ArticleColumnNewActivity target;

  public ArticleColumnNewActivity_ViewBinding(ArticleColumnNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleColumnNewActivity_ViewBinding(ArticleColumnNewActivity target, View source) {
    this.target = target;

    target.inputName = Utils.findRequiredViewAsType(source, R.id.item_input, "field 'inputName'", EditText.class);
  }

  @Override
  public void unbind() {
    ArticleColumnNewActivity target = this.target;
    // Unbinding twice throws, since the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputName = null;
  }
}
