/*
 * Connects a ShakeActivity to its views. The constructor looks up each required view by resource
 * id, stores it in the activity's fields, and attaches debouncing click listeners that forward to
 * the activity's handler methods; unbind reverses all of this. The binding keeps its own reference
 * to every clickable view, so unbind can detach the listeners after the activity's fields have
 * been nulled. The constructor must run before unbind, and unbind may be called only once.
 */
package cn.norrozo.rrt.ui.meta;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ShakeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private ShakeActivity target;

  /**
   * Clickable views are held here separately from the target's fields, because two of them
   * (action_right_label and action_back) have no field on the activity.
   */
  private View actionImageClickView;

  private View sendClickView;

  private View labelCommentClickView;

  private View starAClickView;

  private View starBClickView;

  private View starCClickView;

  private View actionRightLabelClickView;

  private View titleBackClickView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set or
   * the required lookups fail.
   */
  public ShakeActivity_ViewBinding(ShakeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShakeActivity_ViewBinding(final ShakeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.action_right_image, "field 'actionImage' and method 'onActionImageClick'");
    // castView checks that the found view is an ImageView and fails with the field description
    // otherwise.
    target.actionImage = Utils.castView(view, R.id.action_right_image, "field 'actionImage'", ImageView.class);
    actionImageClickView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap calls
    // onActionImageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionImageClick();
      }
    });
    target.labelTextCount = Utils.findRequiredViewAsType(source, R.id.label_text_count, "field 'labelTextCount'", TextView.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentText'", EditText.class);
    // commentPanel and containerComment are bound as plain View, with no type check.
    target.commentPanel = Utils.findRequiredView(source, R.id.comment_panel, "field 'commentPanel'");
    view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onSend'");
    target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
    sendClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.label_comment, "field 'labelComment' and method 'onLabelComment'");
    target.labelComment = Utils.castView(view, R.id.label_comment, "field 'labelComment'", TextView.class);
    labelCommentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLabelComment();
      }
    });
    // Each star is stored as a plain View and forwards to its own handler.
    view = Utils.findRequiredView(source, R.id.star_a, "field 'starA' and method 'onStarA'");
    target.starA = view;
    starAClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarA();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_b, "field 'starB' and method 'onStarB'");
    target.starB = view;
    starBClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarB();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_c, "field 'starC' and method 'onStarC'");
    target.starC = view;
    starCClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStarC();
      }
    });
    target.labelStar = Utils.findRequiredViewAsType(source, R.id.label_star, "field 'labelStar'", TextView.class);
    target.containerComment = Utils.findRequiredView(source, R.id.container_comment, "field 'containerComment'");
    // Only a listener is attached here; the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.action_right_label, "method 'onActionRightLabel'");
    actionRightLabelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionRightLabel();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onTitleBack'");
    titleBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleBack();
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. It nulls the activity fields first, then
   * removes the listeners. This ordering matters because the anonymous listeners capture target,
   * so removing them stops the views from holding the activity.
   */
  @Override
  public void unbind() {
    ShakeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionImage = null;
    target.labelTextCount = null;
    target.commentText = null;
    target.commentPanel = null;
    target.send = null;
    target.labelComment = null;
    target.starA = null;
    target.starB = null;
    target.starC = null;
    target.labelStar = null;
    target.containerComment = null;

    // Listeners are removed through the stored references, because the activity fields were nulled
    // above and two of the clickable views never had one.
    actionImageClickView.setOnClickListener(null);
    actionImageClickView = null;
    sendClickView.setOnClickListener(null);
    sendClickView = null;
    labelCommentClickView.setOnClickListener(null);
    labelCommentClickView = null;
    starAClickView.setOnClickListener(null);
    starAClickView = null;
    starBClickView.setOnClickListener(null);
    starBClickView = null;
    starCClickView.setOnClickListener(null);
    starCClickView = null;
    actionRightLabelClickView.setOnClickListener(null);
    actionRightLabelClickView = null;
    titleBackClickView.setOnClickListener(null);
    titleBackClickView = null;
  }
}
