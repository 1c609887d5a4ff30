/*
 * Binds a ClassSpaceFragment.ViewHolder, the holder of one dynamic row, to the views under a
 * source view. Required ids are looked up and cast into holder fields. Five of them also get a
 * debouncing listener that hands the clicked view to a holder handler, and the handler reads the
 * tags that ViewHolder.display and its helpers put on that view. The five views are remembered so
 * unbind can remove their listeners. unbind nulls every holder field and fails if it is called
 * again.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class ClassSpaceFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It is null after unbind, and the guard there relies on that.
   */
  private ClassSpaceFragment.ViewHolder target;

  /**
   * The avatar view, kept so unbind can detach the listener set below.
   */
  private View view2131296515;

  private View view2131296464;

  private View view2131296346;

  private View view2131296743;

  private View view2131296688;

  public ClassSpaceFragment$ViewHolder_ViewBinding(final ClassSpaceFragment.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The avatar is both a field and a click source. The handler gets the clicked view so onAvatar
    // can read its tag_first.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onAvatar'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    view2131296515 = view;
    // Each click forwards the clicked view itself, so one handler serves whichever row's view was
    // tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatar(p0);
      }
    });
    target.labelUserName = Utils.findRequiredViewAsType(source, R.id.label_user_name, "field 'labelUserName'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
    target.labelContent = Utils.findRequiredViewAsType(source, R.id.label_content, "field 'labelContent'", TextView.class);
    target.containerImage = Utils.findRequiredView(source, R.id.container_image, "field 'containerImage'");
    target.gridImages = Utils.findRequiredViewAsType(source, R.id.grid_forward, "field 'gridImages'", GridView.class);
    target.containerActions = Utils.findRequiredView(source, R.id.container_actions, "field 'containerActions'");
    // actionThumb is declared as a plain View, so the found view is assigned without a cast.
    view = Utils.findRequiredView(source, R.id.action_thumb, "field 'actionThumb' and method 'onThumb'");
    target.actionThumb = view;
    view2131296464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumb(p0);
      }
    });
    target.iconThumb = Utils.findRequiredViewAsType(source, R.id.icon_thumb, "field 'iconThumb'", ImageView.class);
    target.iconMessage = Utils.findRequiredViewAsType(source, R.id.icon_message, "field 'iconMessage'", ImageView.class);
    target.thumbB = Utils.findRequiredViewAsType(source, R.id.thumb_b, "field 'thumbB'", ImageView.class);
    target.labelThumbCount = Utils.findRequiredViewAsType(source, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
    // The comment action's handler reads the Weibo that setComments stored in tag_first.
    view = Utils.findRequiredView(source, R.id.action_comment, "field 'actionComment' and method 'onComment'");
    target.actionComment = view;
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComment(p0);
      }
    });
    target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
    target.containerThumbComment = Utils.findRequiredView(source, R.id.container_thumb_comment, "field 'containerThumbComment'");
    // The thumbs container's handler reads two tags, a response in tag_first and a PraisePost in
    // tag_second. setThumbs sets both.
    view = Utils.findRequiredView(source, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
    target.containerThumbs = view;
    view2131296743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbUsers(p0);
      }
    });
    target.labelThumbs = Utils.findRequiredViewAsType(source, R.id.label_thumbs, "field 'labelThumbs'", TextView.class);
    target.containerComments = Utils.findRequiredViewAsType(source, R.id.container_comments, "field 'containerComments'", LinearLayout.class);
    target.containerNormal = Utils.findRequiredView(source, R.id.container_normal, "field 'containerNormal'");
    target.containerForward = Utils.findRequiredView(source, R.id.container_forward, "field 'containerForward'");
    target.dividerThumbComment = Utils.findRequiredView(source, R.id.divider_thumb_comment, "field 'dividerThumbComment'");
    // The whole row container takes clicks that open the row's detail, using the Weibo tag set in
    // display.
    view = Utils.findRequiredView(source, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
    target.containerListItem = view;
    view2131296688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerListItem(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ClassSpaceFragment.ViewHolder target = this.target;
    // Repeating unbind fails here instead of nulling an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is released, including those that also had listeners.
    target.avatarView = null;
    target.labelUserName = null;
    target.labelTime = null;
    target.labelContent = null;
    target.containerImage = null;
    target.gridImages = null;
    target.containerActions = null;
    target.actionThumb = null;
    target.iconThumb = null;
    target.iconMessage = null;
    target.thumbB = null;
    target.labelThumbCount = null;
    target.actionComment = null;
    target.labelCommentCount = null;
    target.containerThumbComment = null;
    target.containerThumbs = null;
    target.labelThumbs = null;
    target.containerComments = null;
    target.containerNormal = null;
    target.containerForward = null;
    target.dividerThumbComment = null;
    target.containerListItem = null;

    // Listeners come off the stored views before their references are dropped. After this, the row
    // views no longer reach the holder.
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296464.setOnClickListener(null);
    view2131296464 = null;
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296688.setOnClickListener(null);
    view2131296688 = null;
  }
}
