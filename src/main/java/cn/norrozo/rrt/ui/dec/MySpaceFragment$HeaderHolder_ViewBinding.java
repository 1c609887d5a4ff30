/*
 * Connects a MySpaceFragment.HeaderHolder to the views of one inflated header. The constructor
 * looks up each required view by id, stores it in the holder's fields, and gives four views click
 * listeners that call the holder's handler methods. unbind undoes this by nulling the holder's
 * fields and removing those listeners, and it may run only once per binding. The holder passed in
 * stays the same object for the whole binding, since every listener calls it.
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

public class MySpaceFragment$HeaderHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings are already
   * gone, which is how a second unbind call is detected.
   */
  private MySpaceFragment.HeaderHolder target;

  /**
   * Each of the four view fields keeps a view that received a click listener, so unbind can detach
   * it. Views bound only to holder fields are not kept here.
   */
  private View view2131296387;

  private View view2131296398;

  private View view2131297430;

  private View view2131297435;

  /**
   * findRequiredView and its typed forms throw when the id is absent from source, and the quoted
   * text names the field or method in that error. target is final so the anonymous listeners below
   * can call it.
   */
  public MySpaceFragment$HeaderHolder_ViewBinding(final MySpaceFragment.HeaderHolder target,
      View source) {
    this.target = target;

    View view;
    target.actionImages = Utils.findRequiredViewAsType(source, R.id.label_images, "field 'actionImages'", TextView.class);
    target.actionWeibos = Utils.findRequiredViewAsType(source, R.id.label_weibos, "field 'actionWeibos'", TextView.class);
    target.actionLogs = Utils.findRequiredViewAsType(source, R.id.label_logs, "field 'actionLogs'", TextView.class);
    target.containerSecondBlock = Utils.findRequiredView(source, R.id.container_second_block, "field 'containerSecondBlock'");
    target.imageGrid = Utils.findRequiredViewAsType(source, R.id.grid_album, "field 'imageGrid'", GridView.class);
    target.albumEmpty = Utils.findRequiredView(source, R.id.album_empty, "field 'albumEmpty'");
    target.containerWeiboList = Utils.findRequiredViewAsType(source, R.id.container_weibo_list, "field 'containerWeiboList'", LinearLayout.class);
    target.containerLogList = Utils.findRequiredViewAsType(source, R.id.container_log_list, "field 'containerLogList'", LinearLayout.class);
    target.labelEmpty = Utils.findRequiredView(source, R.id.label_empty, "field 'labelEmpty'");
    target.containerTabOther = Utils.findRequiredView(source, R.id.container_tab_other, "field 'containerTabOther'");
    target.containerTabMe = Utils.findRequiredView(source, R.id.container_tab_me, "field 'containerTabMe'");
    target.containerTabClass = Utils.findRequiredView(source, R.id.container_tab_class, "field 'containerTabClass'");
    // tab_friend is both a field and a click target. It is looked up once, cast to TextView for
    // the field, and the same view is kept for listener removal.
    view = Utils.findRequiredView(source, R.id.tab_friend, "field 'tabFriend' and method 'onTabFriend'");
    target.tabFriend = Utils.castView(view, R.id.tab_friend, "field 'tabFriend'", TextView.class);
    view2131297430 = view;
    // The debouncing listener drops further clicks until its re-enable runs on the main thread, so
    // a fast double tap calls onTabFriend once.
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
    // action_images and action_logs carry only click methods, so each view is kept in this class
    // alone and never written to the holder.
    view = Utils.findRequiredView(source, R.id.action_images, "method 'onImages'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImages();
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
    MySpaceFragment.HeaderHolder target = this.target;
    // The target is read into a local and the field is nulled before any other work, so a repeated
    // unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionImages = null;
    target.actionWeibos = null;
    target.actionLogs = null;
    target.containerSecondBlock = null;
    target.imageGrid = null;
    target.albumEmpty = null;
    target.containerWeiboList = null;
    target.containerLogList = null;
    target.labelEmpty = null;
    target.containerTabOther = null;
    target.containerTabMe = null;
    target.containerTabClass = null;
    target.tabFriend = null;
    target.tabMe = null;
    target.boatFriend = null;
    target.boatMe = null;

    // Each listener holds the holder. Removing the listeners drops that reference from header
    // views that may outlive the binding.
    view2131297430.setOnClickListener(null);
    view2131297430 = null;
    view2131297435.setOnClickListener(null);
    view2131297435 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
