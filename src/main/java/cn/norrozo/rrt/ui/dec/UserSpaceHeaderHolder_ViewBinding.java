/*
 * Connects a UserSpaceHeaderHolder to its inflated layout: each annotated field is looked up in
 * the source view by id, type-checked and assigned. The four clickable views get listeners that
 * forward to the holder's click methods. ButterKnife.bind finds this class by the holder's class
 * name plus _ViewBinding. The clickable views are kept in private fields so unbind can detach
 * their listeners; unbind then clears every holder field and may run only once.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class UserSpaceHeaderHolder_ViewBinding implements Unbinder {
  private UserSpaceHeaderHolder target;

  private View tabFriendView;
  private View tabMeView;
  private View actionImagesView;
  private View actionLogsView;

  /**
   * findRequiredView throws if an id is missing, and the description string names the field or
   * method in that error. The layout must therefore contain every id listed here, including
   * action_images and action_logs, which have no field.
   */
  public UserSpaceHeaderHolder_ViewBinding(final UserSpaceHeaderHolder target, View source) {
    this.target = target;

    View view;
    target.actionImages = Utils.findRequiredViewAsType(source, R.id.label_images, "field 'actionImages'", TextView.class);
    target.actionWeibos = Utils.findRequiredViewAsType(source, R.id.label_weibos, "field 'actionWeibos'", TextView.class);
    target.actionLogs = Utils.findRequiredViewAsType(source, R.id.label_logs, "field 'actionLogs'", TextView.class);
    target.imageGrid = Utils.findRequiredViewAsType(source, R.id.grid_album, "field 'imageGrid'", GridView.class);
    target.albumEmpty = Utils.findRequiredView(source, R.id.album_empty, "field 'albumEmpty'");
    target.containerWeiboList = Utils.findRequiredViewAsType(source, R.id.container_weibo_list, "field 'containerWeiboList'", LinearLayout.class);
    target.containerLogList = Utils.findRequiredViewAsType(source, R.id.container_log_list, "field 'containerLogList'", LinearLayout.class);
    target.containerTabOther = Utils.findRequiredView(source, R.id.container_tab_other, "field 'containerTabOther'");
    target.containerTabMe = Utils.findRequiredView(source, R.id.container_tab_me, "field 'containerTabMe'");
    target.containerTabClass = Utils.findRequiredView(source, R.id.container_tab_class, "field 'containerTabClass'");
    // tab_friend is both a field and a click target, so it is found once, cast to TextView and
    // then wired to onTabFriend.
    view = Utils.findRequiredView(source, R.id.tab_friend, "field 'tabFriend' and method 'onTabFriend'");
    target.tabFriend = Utils.castView(view, R.id.tab_friend, "field 'tabFriend'", TextView.class);
    tabFriendView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the main
    // thread, so a fast double tap reaches onTabFriend once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabFriend();
      }
    });
    // tab_me follows the same find, cast and wire steps as tab_friend, ending in onTabMe.
    view = Utils.findRequiredView(source, R.id.tab_me, "field 'tabMe' and method 'onTabMe'");
    target.tabMe = Utils.castView(view, R.id.tab_me, "field 'tabMe'", TextView.class);
    tabMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabMe();
      }
    });
    target.boatFriend = Utils.findRequiredView(source, R.id.boat_friend, "field 'boatFriend'");
    target.boatMe = Utils.findRequiredView(source, R.id.boat_me, "field 'boatMe'");
    // action_images and action_logs are click-only targets. Their views are stored only in this
    // binding, for unbind, and never assigned to the holder.
    view = Utils.findRequiredView(source, R.id.action_images, "method 'onImages'");
    actionImagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_logs, "method 'onLogs'");
    actionLogsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogs();
      }
    });
  }

  @Override
  public void unbind() {
    UserSpaceHeaderHolder target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on view fields already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so the check above catches any repeat call.
    this.target = null;

    target.actionImages = null;
    target.actionWeibos = null;
    target.actionLogs = null;
    target.imageGrid = null;
    target.albumEmpty = null;
    target.containerWeiboList = null;
    target.containerLogList = null;
    target.containerTabOther = null;
    target.containerTabMe = null;
    target.containerTabClass = null;
    target.tabFriend = null;
    target.tabMe = null;
    target.boatFriend = null;
    target.boatMe = null;

    // The listeners capture target, so removing them stops these views from keeping the holder
    // reachable after unbind.
    tabFriendView.setOnClickListener(null);
    tabFriendView = null;
    tabMeView.setOnClickListener(null);
    tabMeView = null;
    actionImagesView.setOnClickListener(null);
    actionImagesView = null;
    actionLogsView.setOnClickListener(null);
    actionLogsView = null;
  }
}
