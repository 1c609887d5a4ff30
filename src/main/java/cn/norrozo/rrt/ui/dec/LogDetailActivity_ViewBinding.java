/*
 * Binds LogDetailActivity's views and click handlers with Butter Knife. The constructor looks up
 * each view by id under the source root, casts it when a typed field is wanted, stores it in the
 * activity's field, and for clickable views sets a DebouncingOnClickListener that forwards to the
 * matching activity method. The six clickable views are also kept in private fields so unbind can
 * detach their listeners. unbind clears the activity's fields and this object's reference, and a
 * second call throws.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class LogDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a repeated unbind is detected.
   */
  private LogDetailActivity target;

  private View viewAvatar;

  private View viewActionThumbb;

  private View viewContainerThumbs;

  private View viewTitleBack;

  private View viewActionComment;

  private View viewActionResend;

  /**
   * Uses the window's decor view as root, so views are searched across the whole activity layout;
   * the content view must already be set.
   */
  public LogDetailActivity_ViewBinding(LogDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LogDetailActivity_ViewBinding(final LogDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method the view serves; Butter Knife puts it in the
    // exception raised when the id is not found under source.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onAvatar'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    viewAvatar = view;
    // The debouncing listener drops a repeat click arriving before the previous one has been
    // handled, so a quick double tap calls onAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatar(p0);
      }
    });
    target.labelUserName = Utils.findRequiredViewAsType(source, R.id.label_user_name, "field 'labelUserName'", TextView.class);
    target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
    target.labelContent = Utils.findRequiredViewAsType(source, R.id.label_content, "field 'labelContent'", TextView.class);
    target.labelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'labelTitle'", TextView.class);
    // Fields bound without a type are kept as plain View.
    target.containerImage = Utils.findRequiredView(source, R.id.container_image, "field 'containerImage'");
    target.gridImages = Utils.findRequiredViewAsType(source, R.id.grid_images, "field 'gridImages'", GridView.class);
    target.containerActions = Utils.findRequiredView(source, R.id.container_actions, "field 'containerActions'");
    view = Utils.findRequiredView(source, R.id.action_thumbb, "field 'actionThumbb' and method 'onThumb'");
    target.actionThumbb = view;
    viewActionThumbb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumb();
      }
    });
    target.labelThumbCount = Utils.findRequiredViewAsType(source, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
    target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
    target.containerThumbComment = Utils.findRequiredView(source, R.id.container_thumb_comment, "field 'containerThumbComment'");
    // Tapping the area listing praising users calls onThumbUsers with the tapped view.
    view = Utils.findRequiredView(source, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
    target.containerThumbs = view;
    viewContainerThumbs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbUsers(p0);
      }
    });
    target.labelThumbs = Utils.findRequiredViewAsType(source, R.id.label_thumbs, "field 'labelThumbs'", TextView.class);
    target.containerComments = Utils.findRequiredViewAsType(source, R.id.container_comments, "field 'containerComments'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.dividerThumbComment = Utils.findRequiredView(source, R.id.divider_thumb_comment, "field 'dividerThumbComment'");
    target.labelCommentCountt = Utils.findRequiredViewAsType(source, R.id.label_comment_countt, "field 'labelCommentCountt'", TextView.class);
    target.imagePhoto = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'imagePhoto'", ImageView.class);
    // Back, comment and resend views are bound only for their clicks, with no activity field, so
    // only the private references hold them.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onTitleBack'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_notice_action_layout, "method 'onActionComment'");
    viewActionComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_resend, "method 'onActionResend'");
    viewActionResend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionResend();
      }
    });
  }

  @Override
  public void unbind() {
    LogDetailActivity target = this.target;
    // The reference is cleared before anything else so the check catches any later unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity keeps no views after unbinding.
    target.avatarView = null;
    target.labelUserName = null;
    target.labelTime = null;
    target.labelContent = null;
    target.labelTitle = null;
    target.containerImage = null;
    target.gridImages = null;
    target.containerActions = null;
    target.actionThumbb = null;
    target.labelThumbCount = null;
    target.labelCommentCount = null;
    target.containerThumbComment = null;
    target.containerThumbs = null;
    target.labelThumbs = null;
    target.containerComments = null;
    target.webView = null;
    target.dividerThumbComment = null;
    target.labelCommentCountt = null;
    target.imagePhoto = null;

    // Listeners are removed as well, since each one holds the activity.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewActionThumbb.setOnClickListener(null);
    viewActionThumbb = null;
    viewContainerThumbs.setOnClickListener(null);
    viewContainerThumbs = null;
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
    viewActionComment.setOnClickListener(null);
    viewActionComment = null;
    viewActionResend.setOnClickListener(null);
    viewActionResend = null;
  }
}
