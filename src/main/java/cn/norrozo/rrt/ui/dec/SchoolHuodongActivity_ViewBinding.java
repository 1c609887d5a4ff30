/*
 * Binds the views of SchoolHuodongActivity by looking up each required view in a source view and
 * storing it in the activity's fields. The one-argument constructor uses the activity window's
 * decor view as that source. Clicks on the roll and sign-in views go through debouncing listeners
 * to onActionRoll and onSignIn. unbind nulls every bound field and detaches both listeners, and it
 * may run only once per binding.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class SchoolHuodongActivity_ViewBinding implements Unbinder {
  private SchoolHuodongActivity target;

  /**
   * Kept separately from the target's fields so that unbind can still reach these two views and
   * detach their listeners after it has nulled the target's fields.
   */
  private View actionRollView;
  private View actionSignInView;

  public SchoolHuodongActivity_ViewBinding(SchoolHuodongActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SchoolHuodongActivity_ViewBinding(final SchoolHuodongActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup uses the activity's R ids, and the quoted text names the field in the error
    // raised when a required view is missing.
    target.labelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'labelTitle'", TextView.class);
    target.labelDuration = Utils.findRequiredViewAsType(source, R.id.label_duration, "field 'labelDuration'", TextView.class);
    target.labelEndTime = Utils.findRequiredViewAsType(source, R.id.label_end_time, "field 'labelEndTime'", TextView.class);
    target.labelPeopleCount = Utils.findRequiredViewAsType(source, R.id.label_people_count, "field 'labelPeopleCount'", TextView.class);
    target.labelIntro = Utils.findRequiredViewAsType(source, R.id.label_intro, "field 'labelIntro'", TextView.class);
    target.labelContent = Utils.findRequiredViewAsType(source, R.id.general_list_item_title, "field 'labelContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_roll, "field 'actionRoll' and method 'onActionRoll'");
    target.actionRoll = view;
    actionRollView = view;
    // The listener captures the final target, so it keeps a reference to the activity until unbind
    // clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRoll();
      }
    });
    target.containerRolls = Utils.findRequiredViewAsType(source, R.id.container_rolls, "field 'containerRolls'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.action_sign_in, "field 'actionSignIn' and method 'onSignIn'");
    target.actionSignIn = view;
    actionSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
      }
    });
  }

  @Override
  public void unbind() {
    SchoolHuodongActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelTitle = null;
    target.labelDuration = null;
    target.labelEndTime = null;
    target.labelPeopleCount = null;
    target.labelIntro = null;
    target.labelContent = null;
    target.actionRoll = null;
    target.containerRolls = null;
    target.actionSignIn = null;

    // The listeners are cleared here as well as the fields, because each listener still holds the
    // captured activity.
    actionRollView.setOnClickListener(null);
    actionRollView = null;
    actionSignInView.setOnClickListener(null);
    actionSignInView = null;
  }
}
