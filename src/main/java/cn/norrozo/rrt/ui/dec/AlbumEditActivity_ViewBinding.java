/*
 * Connects an AlbumEditActivity to its views. It finds the required views by id, fills the
 * activity's fields, and attaches debounced click listeners that call onRadioAll, onRadioMe,
 * onActionRemove and onActionTitleBack. The four clicked views are kept in fields so that unbind
 * can detach their listeners and clear the activity's fields.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class AlbumEditActivity_ViewBinding implements Unbinder {
  private AlbumEditActivity target;

  private View view2131297298;

  private View view2131297299;

  private View view2131296436;

  private View view2131296467;

  public AlbumEditActivity_ViewBinding(AlbumEditActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public AlbumEditActivity_ViewBinding(final AlbumEditActivity target, View source) {
    this.target = target;

    View view;
    target.inputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'inputName'", EditText.class);
    target.inputDescription = Utils.findRequiredViewAsType(source, R.id.input_desc, "field 'inputDescription'", EditText.class);
    view = Utils.findRequiredView(source, R.id.radio_all, "field 'radioAll' and method 'onRadioAll'");
    // castView checks that the found view is a LinearLayout before assigning it.
    target.radioAll = Utils.castView(view, R.id.radio_all, "field 'radioAll'", LinearLayout.class);
    view2131297298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_me, "field 'radioMe' and method 'onRadioMe'");
    target.radioMe = Utils.castView(view, R.id.radio_me, "field 'radioMe'", LinearLayout.class);
    view2131297299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioMe();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_remove, "field 'actionRemove' and method 'onActionRemove'");
    target.actionRemove = view;
    view2131296436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRemove();
      }
    });
    // The back view gets a listener but no activity field.
    view = Utils.findRequiredView(source, R.id.action_title_back, "method 'onActionTitleBack'");
    view2131296467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionTitleBack();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumEditActivity target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputName = null;
    target.inputDescription = null;
    target.radioAll = null;
    target.radioMe = null;
    target.actionRemove = null;

    view2131297298.setOnClickListener(null);
    view2131297298 = null;
    view2131297299.setOnClickListener(null);
    view2131297299 = null;
    view2131296436.setOnClickListener(null);
    view2131296436 = null;
    view2131296467.setOnClickListener(null);
    view2131296467 = null;
  }
}
