/*
 * Attaches a MySpaceActivity.ViewHolder to one dynamic row. The constructor looks up the row's
 * views by resource id into the holder's fields and sets click listeners on avatar_image,
 * container_thumbs and container_list_item. Each listener hands the clicked view to onAvatar,
 * onThumbUsers or onContainerListItem, which read their data back from that view's tags. The three
 * clickable views are kept in private fields so unbind can detach their listeners after it clears
 * every holder field. unbind may run only once and throws IllegalStateException on a second call.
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

public class MySpaceActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, which uses null to detect a repeated call.
   */
  private MySpaceActivity.ViewHolder target;

  /**
   * Keeps the avatar_image view for unbind; the next two fields keep container_thumbs and
   * container_list_item.
   */
  private View view2131296515;

  private View view2131296743;

  private View view2131296688;

  public MySpaceActivity$ViewHolder_ViewBinding(final MySpaceActivity.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // This one lookup fills avatarView, which castView checks is an ImageView, and also becomes
    // the click target.
    view = Utils.findRequiredView(source, R.id.avatar_image, "field 'avatarView' and method 'onAvatar'");
    target.avatarView = Utils.castView(view, R.id.avatar_image, "field 'avatarView'", ImageView.class);
    view2131296515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is avatarView itself, so onAvatar reads the user id that display
        // stored in its tag.
        target.onAvatar(p0);
      }
    });
    target.labelUserName = Utils.findRequiredViewAsType(source, R.id.label_user_name, "field 'labelUserName'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
    target.labelContent = Utils.findRequiredViewAsType(source, R.id.label_content, "field 'labelContent'", TextView.class);
    // findRequiredView without a type leaves the field a plain View, which is enough for
    // containers that are only shown or hidden.
    target.containerImage = Utils.findRequiredView(source, R.id.container_image, "field 'containerImage'");
    target.gridImages = Utils.findRequiredViewAsType(source, R.id.grid_images, "field 'gridImages'", GridView.class);
    target.containerActions = Utils.findRequiredView(source, R.id.container_actions, "field 'containerActions'");
    target.actionThumb = Utils.findRequiredView(source, R.id.action_thumb, "field 'actionThumb'");
    target.iconThumb = Utils.findRequiredViewAsType(source, R.id.icon_thumb, "field 'iconThumb'", ImageView.class);
    target.labelThumbCount = Utils.findRequiredViewAsType(source, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
    target.actionComment = Utils.findRequiredView(source, R.id.action_comment, "field 'actionComment'");
    target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
    target.containerThumbComment = Utils.findRequiredView(source, R.id.container_thumb_comment, "field 'containerThumbComment'");
    view = Utils.findRequiredView(source, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
    // containerThumbs is a plain View, so the lookup result is stored without castView.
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
    target.dividerThumbComment = Utils.findRequiredView(source, R.id.divider_thumb_comment, "field 'dividerThumbComment'");
    view = Utils.findRequiredView(source, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
    target.containerListItem = view;
    view2131296688 = view;
    // A click anywhere on the row container opens the detail of the Weibo that display put in this
    // view's tag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerListItem(p0);
      }
    });
    target.containerNormal = Utils.findRequiredView(source, R.id.container_normal, "field 'containerNormal'");
    target.containerForward = Utils.findRequiredView(source, R.id.container_forward, "field 'containerForward'");
  }

  @Override
  public void unbind() {
    MySpaceActivity.ViewHolder target = this.target;
    // A second unbind finds target null and throws instead of touching the views again.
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

    // The saved views are the only remaining references to the clickable views, because the holder
    // fields were nulled above.
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296688.setOnClickListener(null);
    view2131296688 = null;
  }
}
