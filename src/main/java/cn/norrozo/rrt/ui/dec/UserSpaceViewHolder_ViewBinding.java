/*
 * Connects a UserSpaceViewHolder to its row layout: each annotated field is found by id,
 * type-checked and assigned. Five views get click listeners that pass the clicked view to the
 * holder, which reads the entry data from its tags. ButterKnife.bind locates this class by the
 * holder's class name plus _ViewBinding. The clickable views are also kept privately so unbind can
 * detach their listeners; unbind clears every holder field and may run only once.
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

public class UserSpaceViewHolder_ViewBinding implements Unbinder {
  private UserSpaceViewHolder target;

  private View avatarView;
  private View thumbActionView;
  private View commentActionView;
  private View thumbsView;
  private View listItemView;

  /**
   * Each lookup throws if its id is missing from source, naming the field or method in the
   * message. The row layout must therefore contain all twenty ids.
   */
  public UserSpaceViewHolder_ViewBinding(final UserSpaceViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onAvatar'");
    // castView throws if the avatar view is not an ImageView.
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    avatarView = view;
    // Handlers here receive the clicked view p0 because the holder reads the entry data from that
    // view's tags.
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
    target.gridImages = Utils.findRequiredViewAsType(source, R.id.grid_images, "field 'gridImages'", GridView.class);
    target.containerActions = Utils.findRequiredView(source, R.id.container_actions, "field 'containerActions'");
    view = Utils.findRequiredView(source, R.id.action_thumb, "field 'actionThumb' and method 'onThumb'");
    // actionThumb is declared as a plain View, so it is assigned without a cast.
    target.actionThumb = view;
    thumbActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumb(p0);
      }
    });
    target.iconThumb = Utils.findRequiredViewAsType(source, R.id.icon_thumb, "field 'iconThumb'", ImageView.class);
    target.labelThumbCount = Utils.findRequiredViewAsType(source, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_comment, "field 'actionComment' and method 'onComment'");
    target.actionComment = view;
    commentActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComment(p0);
      }
    });
    target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
    target.containerThumbComment = Utils.findRequiredView(source, R.id.container_thumb_comment, "field 'containerThumbComment'");
    view = Utils.findRequiredView(source, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
    target.containerThumbs = view;
    thumbsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbUsers(p0);
      }
    });
    target.labelThumbs = Utils.findRequiredViewAsType(source, R.id.label_thumbs, "field 'labelThumbs'", TextView.class);
    target.containerComments = Utils.findRequiredViewAsType(source, R.id.container_comments, "field 'containerComments'", LinearLayout.class);
    target.dividerThumbComment = Utils.findRequiredView(source, R.id.divider_thumb_comment, "field 'dividerThumbComment'");
    // container_list_item is the whole-row click target. It leads to the detail callback with the
    // Weibo that display tagged on it.
    view = Utils.findRequiredView(source, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
    target.containerListItem = view;
    listItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerListItem(p0);
      }
    });
    // container_normal and container_forward get no listener; setBody only toggles their
    // visibility.
    target.containerNormal = Utils.findRequiredView(source, R.id.container_normal, "field 'containerNormal'");
    target.containerForward = Utils.findRequiredView(source, R.id.container_forward, "field 'containerForward'");
  }

  @Override
  public void unbind() {
    UserSpaceViewHolder target = this.target;
    // Repeat calls fail here instead of calling setOnClickListener on listener fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.labelUserName = null;
    target.labelTime = null;
    target.labelContent = null;
    target.containerImage = null;
    target.gridImages = null;
    target.containerActions = null;
    target.actionThumb = null;
    target.iconThumb = null;
    target.labelThumbCount = null;
    target.actionComment = null;
    target.labelCommentCount = null;
    target.containerThumbComment = null;
    target.containerThumbs = null;
    target.labelThumbs = null;
    target.containerComments = null;
    target.dividerThumbComment = null;
    target.containerListItem = null;
    target.containerNormal = null;
    target.containerForward = null;

    // The listeners capture target, so clearing them drops the views' reference to the holder.
    avatarView.setOnClickListener(null);
    avatarView = null;
    thumbActionView.setOnClickListener(null);
    thumbActionView = null;
    commentActionView.setOnClickListener(null);
    commentActionView = null;
    thumbsView.setOnClickListener(null);
    thumbsView = null;
    listItemView.setOnClickListener(null);
    listItemView = null;
  }
}
