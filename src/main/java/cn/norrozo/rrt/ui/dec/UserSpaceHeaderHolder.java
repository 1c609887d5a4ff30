/*
 * Wraps the header view of a user space screen: it binds the labels, album grid, list containers
 * and two tabs, and turns taps on the tabs and on the images and logs actions into calls on a
 * UserSpaceHeaderClick listener. A tab tap only reports which side was chosen and changes no view.
 * Colors and indicators change only when tab is called, so the owner decides when the visible tab
 * state follows the tap.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.v1.ui.R;

public class UserSpaceHeaderHolder {


    @BindView(R.id.label_images)
    TextView actionImages;
    @BindView(R.id.label_weibos)
    TextView actionWeibos;
    @BindView(R.id.label_logs)
    TextView actionLogs;
    @BindView(R.id.grid_album)
    GridView imageGrid;
    @BindView(R.id.album_empty)
    View albumEmpty;
    @BindView(R.id.container_weibo_list)
    LinearLayout containerWeiboList;
    @BindView(R.id.container_log_list)
    LinearLayout containerLogList;
    @BindView(R.id.container_tab_other)
    View containerTabOther;
    @BindView(R.id.container_tab_me)
    View containerTabMe;
    @BindView(R.id.container_tab_class)
    View containerTabClass;
    @BindView(R.id.tab_friend)
    TextView tabFriend;
    @BindView(R.id.tab_me)
    TextView tabMe;
    @BindView(R.id.boat_friend)
    View boatFriend;
    @BindView(R.id.boat_me)
    View boatMe;

    BaseActivity activity;
    GlideRequests glide;
    UserSpaceHeaderClick userSpaceHeaderClick;

    /**
     * Binding runs first so the bound views exist before any click can arrive. activity must be
     * non-null because its glide is read here.
     */
    UserSpaceHeaderHolder(View view, BaseActivity activity, UserSpaceHeaderClick userSpaceHeaderClick) {
        ButterKnife.bind(this, view);
        this.userSpaceHeaderClick = userSpaceHeaderClick;
        this.activity = activity;
        this.glide = activity.glide;
    }

    public interface UserSpaceHeaderClick {

        void onHeaderImages();

        void onHeaderThirdItem();

        void onHeaderTabChanged(boolean isMe);
    }

    /**
     * Reports false for the friend tab and true for the me tab below. The tabs keep their current
     * look until tab is called.
     */
    @OnClick(R.id.tab_friend)
    void onTabFriend() {
        userSpaceHeaderClick.onHeaderTabChanged(false);
    }

    @OnClick(R.id.tab_me)
    void onTabMe() {
        userSpaceHeaderClick.onHeaderTabChanged(true);
    }

    /**
     * Sets both tabs together so exactly one indicator, boatFriend or boatMe, is visible. The
     * other becomes INVISIBLE and keeps its layout space. With isMe true, tabFriend gets green_a
     * and boatFriend shows; with false the colors and indicators swap.
     */
    void tab(boolean isMe) {
        if (isMe) {
            tabFriend.setTextColor(activity.getResources().getColor(R.color.green_a));
            tabMe.setTextColor(activity.getResources().getColor(R.color.gray_e));
            boatFriend.setVisibility(View.VISIBLE);
            boatMe.setVisibility(View.INVISIBLE);
        } else {
            tabFriend.setTextColor(activity.getResources().getColor(R.color.gray_e));
            tabMe.setTextColor(activity.getResources().getColor(R.color.green_a));
            boatFriend.setVisibility(View.INVISIBLE);
            boatMe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click target is action_images, a different view from the label_images field bound above.
     */
    @OnClick(R.id.action_images)
    void onImages() {
        userSpaceHeaderClick.onHeaderImages();
    }

    /**
     * The logs action reports through the third header item callback, which has no log-specific
     * name.
     */
    @OnClick(R.id.action_logs)
    void onLogs() {
        userSpaceHeaderClick.onHeaderThirdItem();
    }

}
