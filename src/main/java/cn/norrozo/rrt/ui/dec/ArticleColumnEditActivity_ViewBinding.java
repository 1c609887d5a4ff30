/*
 * Binds the edit screen's name field and remove view, taking them from a view tree that defaults
 * to the window's decor view, and routes debounced clicks on the remove view to the activity's
 * onRemove. unbind reverses this by clearing both fields and the click listener.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ArticleColumnEditActivity_ViewBinding implements Unbinder {
  private ArticleColumnEditActivity target;

  private View view7f0900b4;

  public ArticleColumnEditActivity_ViewBinding(ArticleColumnEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleColumnEditActivity_ViewBinding(final ArticleColumnEditActivity target, View source) {
    this.target = target;

    View view;
    target.inputName = Utils.findRequiredViewAsType(source, R.id.inputName, "field 'inputName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.remove, "field 'actionRemove' and method 'onRemove'");
    target.actionRemove = view;
    // Kept in its own field so unbind can detach the listener after the activity's reference has
    // been nulled.
    view7f0900b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemove();
      }
    });
  }

  @Override
  public void unbind() {
    ArticleColumnEditActivity target = this.target;
    // A second unbind throws, because the target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputName = null;
    target.actionRemove = null;

    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
  }
}
