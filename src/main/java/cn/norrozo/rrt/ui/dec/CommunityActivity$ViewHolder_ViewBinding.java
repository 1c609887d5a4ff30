/*
 * Binds one CommunityActivity.ViewHolder to its inflated row. The constructor looks up every
 * required child by id and stores it in the holder's fields. It also wires six clickable views to
 * holder handlers through debouncing listeners. References to those six views stay in this object
 * so that unbind can later detach their listeners. unbind clears the holder's fields and the
 * listeners, and it may run only once: a second call throws.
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

public class CommunityActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, and that is how a repeated unbind is detected.
   */
  private CommunityActivity.ViewHolder target;

  /**
   * This and the next five fields each hold a view that received a click listener. They are kept
   * only so unbind can remove those listeners.
   */
  private View avatarClick;

  private View thumbClick;

  private View commentClick;

  private View thumbsClick;

  private View followClick;

  private View itemClick;

  public CommunityActivity$ViewHolder_ViewBinding(CommunityActivity.ViewHolder target,
      View view) {
    this.target = target;

    View view1;
    // findRequiredView fails with the quoted description when the row layout lacks the id, so
    // every id used here must exist in the inflated layout. castView then checks that the avatar
    // really is an ImageView.
    view1 = Utils.findRequiredView(view, R.id.avatar, "field 'avatarView' and method 'onAvatar'");
    target.avatarView = Utils.castView(view1, R.id.avatar, "field 'avatarView'", ImageView.class);
    avatarClick = view1;
    // The listener calls the constructor's target parameter, not the field. Clearing the field in
    // unbind therefore does not cut this link; only removing the listener does. The debouncing
    // base class drops rapid repeat taps.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatar(p0);
      }
    });
    // findRequiredViewAsType combines lookup and type check. A widget of the wrong type in the
    // layout fails here at bind time rather than at first use.
    target.labelUserName = Utils.findRequiredViewAsType(view, R.id.label_user_name, "field 'labelUserName'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(view, R.id.label_time, "field 'labelTime'", TextView.class);
    target.labelContent = Utils.findRequiredViewAsType(view, R.id.label_content, "field 'labelContent'", TextView.class);
    target.containerImage = Utils.findRequiredView(view, R.id.container_image, "field 'containerImage'");
    target.gridImages = Utils.findRequiredViewAsType(view, R.id.gridImages, "field 'gridImages'", GridView.class);
    target.containerActions = Utils.findRequiredView(view, R.id.container_actions, "field 'containerActions'");
    target.containerThumbCommentAll = Utils.findRequiredView(view, R.id.container_thumb_comment_all, "field 'containerThumbCommentAll'");
    // Clickable views that are plain View fields need no cast. The found view is assigned directly
    // and also remembered for unbind.
    view1 = Utils.findRequiredView(view, R.id.action_thumb, "field 'actionThumb' and method 'onThumb'");
    target.actionThumb = view1;
    thumbClick = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumb(p0);
      }
    });
    target.iconThumb = Utils.findRequiredViewAsType(view, R.id.icon_thumb, "field 'iconThumb'", ImageView.class);
    target.labelThumbCount = Utils.findRequiredViewAsType(view, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
    view1 = Utils.findRequiredView(view, R.id.action_comment, "field 'actionComment' and method 'onComment'");
    target.actionComment = view1;
    commentClick = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComment(p0);
      }
    });
    target.labelCommentCount = Utils.findRequiredViewAsType(view, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
    target.containerThumbComment = Utils.findRequiredView(view, R.id.container_thumb_comment, "field 'containerThumbComment'");
    view1 = Utils.findRequiredView(view, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
    target.containerThumbs = view1;
    thumbsClick = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbUsers(p0);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.action_follow, "field 'actionFollow' and method 'follow'");
    target.actionFollow = view1;
    followClick = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.follow(p0);
      }
    });
    target.labelThumbs = Utils.findRequiredViewAsType(view, R.id.label_thumbs, "field 'labelThumbs'", TextView.class);
    target.containerComments = Utils.findRequiredViewAsType(view, R.id.container_comments, "field 'containerComments'", LinearLayout.class);
    target.dividerThumbComment = Utils.findRequiredView(view, R.id.divider_thumb_comment, "field 'dividerThumbComment'");
    view1 = Utils.findRequiredView(view, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
    target.containerListItem = view1;
    itemClick = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerListItem(p0);
      }
    });
    target.containerNormal = Utils.findRequiredView(view, R.id.container_normal, "field 'containerNormal'");
    target.containerForward = Utils.findRequiredView(view, R.id.container_forward, "field 'containerForward'");
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be nulled before the rest of the teardown uses the
    // holder.
    CommunityActivity.ViewHolder target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.labelUserName = null;
    target.labelTime = null;
    target.labelContent = null;
    target.containerImage = null;
    target.gridImages = null;
    target.containerActions = null;
    target.containerThumbCommentAll = null;
    target.actionThumb = null;
    target.iconThumb = null;
    target.labelThumbCount = null;
    target.actionComment = null;
    target.labelCommentCount = null;
    target.containerThumbComment = null;
    target.containerThumbs = null;
    target.actionFollow = null;
    target.labelThumbs = null;
    target.containerComments = null;
    target.dividerThumbComment = null;
    target.containerListItem = null;
    target.containerNormal = null;
    target.containerForward = null;

    // Listeners are removed after the holder's fields are nulled. This still works because the six
    // views are held here and not read back from the holder.
    avatarClick.setOnClickListener(null);
    avatarClick = null;
    thumbClick.setOnClickListener(null);
    thumbClick = null;
    commentClick.setOnClickListener(null);
    commentClick = null;
    thumbsClick.setOnClickListener(null);
    thumbsClick = null;
    followClick.setOnClickListener(null);
    followClick = null;
    itemClick.setOnClickListener(null);
    itemClick = null;
  }
}
