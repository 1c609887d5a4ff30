/*
 * Binds a ClassSpaceFragment.HeaderHolder to views found under a source view, and later releases
 * them. The constructor looks up each required id, casts the typed ones into holder fields, and
 * gives five views a debouncing click listener that forwards to a holder method. Those five views
 * are also kept in fields, so unbind can detach their listeners. unbind may run only once per
 * binding: it nulls the holder's fields, then clears the listeners.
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

public class ClassSpaceFragment$HeaderHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private ClassSpaceFragment.HeaderHolder target;

  /**
   * One of the five views that got a click listener. It is kept only so unbind can remove that
   * listener.
   */
  private View view2131297430;

  private View view2131297435;

  private View view2131296387;

  private View view2131296473;

  private View view2131296398;

  public ClassSpaceFragment$HeaderHolder_ViewBinding(final ClassSpaceFragment.HeaderHolder target,
      View source) {
    this.target = target;

    View view;
    // A missing id makes this lookup fail, and the quoted text names the field in the error.
    target.labelEmpty = Utils.findRequiredView(source, R.id.label_empty, "field 'labelEmpty'");
    // The label_* ids fill the action* fields. The action_* ids further down only receive clicks,
    // so the text and the click target are separate views.
    target.actionImages = Utils.findRequiredViewAsType(source, R.id.label_images, "field 'actionImages'", TextView.class);
    target.actionWeibos = Utils.findRequiredViewAsType(source, R.id.label_weibos, "field 'actionWeibos'", TextView.class);
    target.actionLogs = Utils.findRequiredViewAsType(source, R.id.label_logs, "field 'actionLogs'", TextView.class);
    target.containerSecondBlock = Utils.findRequiredView(source, R.id.container_second_block, "field 'containerSecondBlock'");
    target.imageGrid = Utils.findRequiredViewAsType(source, R.id.grid_album, "field 'imageGrid'", GridView.class);
    target.albumEmpty = Utils.findRequiredView(source, R.id.album_empty, "field 'albumEmpty'");
    target.containerWeiboList = Utils.findRequiredViewAsType(source, R.id.container_weibo_list, "field 'containerWeiboList'", LinearLayout.class);
    target.containerLogList = Utils.findRequiredViewAsType(source, R.id.container_log_list, "field 'containerLogList'", LinearLayout.class);
    target.containerTabOther = Utils.findRequiredView(source, R.id.container_tab_other, "field 'containerTabOther'");
    target.containerTabMe = Utils.findRequiredView(source, R.id.container_tab_me, "field 'containerTabMe'");
    target.containerTabClass = Utils.findRequiredView(source, R.id.container_tab_class, "field 'containerTabClass'");
    // tab_friend both fills a field and takes clicks. The one found view is cast into the field,
    // stored for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.tab_friend, "field 'tabFriend' and method 'onTabFriend'");
    target.tabFriend = Utils.castView(view, R.id.tab_friend, "field 'tabFriend'", TextView.class);
    view2131297430 = view;
    // The debouncing listener filters rapid repeated clicks before calling the holder's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_me, "field 'tabMe' and method 'onTabMe'");
    target.tabMe = Utils.castView(view, R.id.tab_me, "field 'tabMe'", TextView.class);
    view2131297435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabMe();
      }
    });
    target.boatFriend = Utils.findRequiredView(source, R.id.boat_friend, "field 'boatFriend'");
    target.boatMe = Utils.findRequiredView(source, R.id.boat_me, "field 'boatMe'");
    // action_images has no holder field. Only the view is stored, so its listener can be cleared
    // later.
    view = Utils.findRequiredView(source, R.id.action_images, "method 'onImages'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_weibos, "method 'onWeibos'");
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeibos();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_logs, "method 'onLogs'");
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogs();
      }
    });
  }

  @Override
  public void unbind() {
    ClassSpaceFragment.HeaderHolder target = this.target;
    // A second unbind fails here instead of working on a holder that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so any later call trips the guard above.
    this.target = null;

    target.labelEmpty = null;
    target.actionImages = null;
    target.actionWeibos = null;
    target.actionLogs = null;
    target.containerSecondBlock = null;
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

    // Each stored view loses its listener and then its reference. After this, the views no longer
    // reach the holder through the anonymous listeners.
    view2131297430.setOnClickListener(null);
    view2131297430 = null;
    view2131297435.setOnClickListener(null);
    view2131297435 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
