/*
 * Connects a ClassSpaceActivity.HeaderHolder to the views of one inflated header layout, and later
 * undoes that connection. The constructor looks up each bound view under source and stores it in
 * the holder's fields. It also attaches debouncing click listeners that forward taps on the two
 * tabs and the three action blocks to the holder's handler methods. The five View fields keep the
 * clicked views so that unbind can detach their listeners after it nulls the holder fields. unbind
 * may run only once per binding.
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

public class ClassSpaceActivity$HeaderHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind; unbind treats null here as proof that it already
     * ran and throws.
     */
    private ClassSpaceActivity.HeaderHolder target;

    /**
     * This field and the four below hold the views that received click listeners, kept only so
     * unbind can remove those listeners again.
     */
    private View view7f090496;

    private View view7f09049b;

    private View view7f090083;

    private View view7f0900d9;

    private View view7f09008e;

    public ClassSpaceActivity$HeaderHolder_ViewBinding(final ClassSpaceActivity.HeaderHolder target,
                                                       View source) {
        this.target = target;

        View view;
        // Each findRequired call throws when the id is absent from source, and the AsType and
        // castView forms also check the view's class, so a layout missing a view or holding the
        // wrong widget fails here, naming the field in the message.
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
        // The tab views are both stored fields and click targets, so one lookup feeds castView,
        // the kept reference and the listener.
        view = Utils.findRequiredView(source, R.id.tab_friend, "field 'tabFriend' and method 'onTabFriend'");
        target.tabFriend = Utils.castView(view, R.id.tab_friend, "field 'tabFriend'", TextView.class);
        view7f090496 = view;
        // The debouncing listener ignores further clicks until it re-enables itself on the main
        // thread, so a quick double tap reaches onTabFriend once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabFriend();
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_me, "field 'tabMe' and method 'onTabMe'");
        target.tabMe = Utils.castView(view, R.id.tab_me, "field 'tabMe'", TextView.class);
        view7f09049b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabMe();
            }
        });
        target.boatFriend = Utils.findRequiredView(source, R.id.boat_friend, "field 'boatFriend'");
        target.boatMe = Utils.findRequiredView(source, R.id.boat_me, "field 'boatMe'");
        // The action_* views have click handlers but no holder field; the text fields bound above
        // come from the separate label_* ids.
        view = Utils.findRequiredView(source, R.id.action_images, "method 'onImages'");
        view7f090083 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImages();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_weibos, "method 'onWeibos'");
        view7f0900d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWeibos();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_logs, "method 'onLogs'");
        view7f09008e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogs();
            }
        });
    }

    @Override
    public void unbind() {
        ClassSpaceActivity.HeaderHolder target = this.target;
        // A second unbind is rejected before anything is touched, because the listener views below
        // would already be null.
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
        target.containerTabOther = null;
        target.containerTabMe = null;
        target.containerTabClass = null;
        target.tabFriend = null;
        target.tabMe = null;
        target.boatFriend = null;
        target.boatMe = null;

        // Each listener captures target, so clearing them stops the views from keeping the holder
        // alive after unbinding.
        view7f090496.setOnClickListener(null);
        view7f090496 = null;
        view7f09049b.setOnClickListener(null);
        view7f09049b = null;
        view7f090083.setOnClickListener(null);
        view7f090083 = null;
        view7f0900d9.setOnClickListener(null);
        view7f0900d9 = null;
        view7f09008e.setOnClickListener(null);
        view7f09008e = null;
    }
}
