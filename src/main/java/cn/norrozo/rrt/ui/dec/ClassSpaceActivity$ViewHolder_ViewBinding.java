/*
 * Connects a ClassSpaceActivity.ViewHolder to the views of one post row and undoes that
 * connection. The constructor stores every bound view in the holder. Five of them also get a
 * debouncing listener that calls the holder's handler with the tapped view, and those handlers
 * read their data back from that view's tags. The five View fields keep those clickable views so
 * unbind can remove their listeners once it has nulled the holder fields. A second unbind call
 * throws.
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

public class ClassSpaceActivity$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null here marks a binding that was already
     * cleared.
     */
    private ClassSpaceActivity.ViewHolder target;

    /**
     * This field and the next four keep the views that got click listeners, solely so unbind can
     * detach them.
     */
    private View view7f090103;

    private View view7f0900d0;

    private View view7f09005a;

    private View view7f0901e7;

    private View view7f0901b0;

    public ClassSpaceActivity$ViewHolder_ViewBinding(final ClassSpaceActivity.ViewHolder target,
                                                     View source) {
        this.target = target;

        View view;
        // The avatar is both a field and a click target, so the one lookup is cast to ImageView
        // for the field and kept as a plain View for the listener.
        view = Utils.findRequiredView(source, R.id.avatar_drawee, "field 'avatarView' and method 'onAvatar'");
        target.avatarView = Utils.castView(view, R.id.avatar_drawee, "field 'avatarView'", ImageView.class);
        view7f090103 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view p0 is passed on because onAvatar reads the user id from its tag
                // rather than from a holder field.
                target.onAvatar(p0);
            }
        });
        target.labelUserName = Utils.findRequiredViewAsType(source, R.id.label_user_name, "field 'labelUserName'", TextView.class);
        target.labelTime = Utils.findRequiredViewAsType(source, R.id.label_time, "field 'labelTime'", TextView.class);
        target.labelContent = Utils.findRequiredViewAsType(source, R.id.label_content, "field 'labelContent'", TextView.class);
        target.containerImage = Utils.findRequiredView(source, R.id.container_image, "field 'containerImage'");
        target.gridImages = Utils.findRequiredViewAsType(source, R.id.grid_images, "field 'gridImages'", GridView.class);
        target.containerActions = Utils.findRequiredView(source, R.id.container_actions, "field 'containerActions'");
        // The action views are bound as plain View, so no castView type check is needed and the
        // looked-up view is stored as it is.
        view = Utils.findRequiredView(source, R.id.action_thumb, "field 'actionThumb' and method 'onThumb'");
        target.actionThumb = view;
        view7f0900d0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passing p0 lets onThumb read the Weibo that setThumbs tagged onto this same
                // view.
                target.onThumb(p0);
            }
        });
        target.iconThumb = Utils.findRequiredViewAsType(source, R.id.icon_thumb, "field 'iconThumb'", ImageView.class);
        target.labelThumbCount = Utils.findRequiredViewAsType(source, R.id.label_thumb_count, "field 'labelThumbCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action_comment, "field 'actionComment' and method 'onComment'");
        target.actionComment = view;
        view7f09005a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onComment(p0);
            }
        });
        target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.label_comment_count, "field 'labelCommentCount'", TextView.class);
        target.containerThumbComment = Utils.findRequiredView(source, R.id.container_thumb_comment, "field 'containerThumbComment'");
        // The thumbs container both shows the liker names and opens the liker list; its tags carry
        // the prepared user response and PraisePost.
        view = Utils.findRequiredView(source, R.id.container_thumbs, "field 'containerThumbs' and method 'onThumbUsers'");
        target.containerThumbs = view;
        view7f0901e7 = view;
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
        // The whole-row container is registered last; a tap on it opens the post's detail through
        // onContainerListItem.
        view = Utils.findRequiredView(source, R.id.container_list_item, "field 'containerListItem' and method 'onContainerListItem'");
        target.containerListItem = view;
        view7f0901b0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContainerListItem(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ClassSpaceActivity.ViewHolder target = this.target;
        // Fails fast on a repeated unbind, since the kept listener views would already be null and
        // the calls below would fail.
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
        target.containerNormal = null;
        target.containerForward = null;
        target.dividerThumbComment = null;
        target.containerListItem = null;

        // The listeners hold target, so they are removed before the view references are dropped,
        // which lets the holder be collected.
        view7f090103.setOnClickListener(null);
        view7f090103 = null;
        view7f0900d0.setOnClickListener(null);
        view7f0900d0 = null;
        view7f09005a.setOnClickListener(null);
        view7f09005a = null;
        view7f0901e7.setOnClickListener(null);
        view7f0901e7 = null;
        view7f0901b0.setOnClickListener(null);
        view7f0901b0 = null;
    }
}
