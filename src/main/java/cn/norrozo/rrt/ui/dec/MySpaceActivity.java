/*
 * Shows the signed-in user's space: a header row with album and log previews and a friend/me tab
 * switch, followed by a paged list of dynamics. onCreate takes the current user's id, fills the
 * list from a cached copy and starts a refresh; loadData then fetches friend or own dynamics
 * depending on addFriend. Every request stores its start time in tasks, and a reply is applied
 * only while that time is still there, so after a tab switch drops the newest entry the pending
 * reply is ignored. onResume loads the header from cache and then from the network into MyAdapter,
 * which draws the header at position 0 and shifts list items down by one. The title popup opens
 * image or article creation for a result, after which the header and list reload.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.SdkUserHome;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySpaceActivity extends BaseActivity implements PullList.LoadListener, ErrorFragment.OnRetryClickListener {

    /**
     * Wraps the list view; its pageIndex and pageSize go into each dynamics request, and its
     * first-page state decides whether the adapter is cleared.
     */
    private PullList pullList;
    /**
     * Set only in onCreate, to the current user's id; it keys both caches and is passed to the
     * own-dynamics and header requests and as an extra to the album and log screens.
     */
    private long userId;
    /**
     * Put into user mode in onCreate; it is sent as the "mode" extra to the creation, album and
     * log screens, and checkInHeader looks at the header logs only when it reports user mode.
     */
    private DynamicMode mode;

    private View headerView;
    /**
     * Created on the first titleMenu call and reused after that; popClick dismisses it through
     * this field.
     */
    Popup popup;

    /**
     * HeaderHolder and ViewHolder reach the adapter only through this field, the adapter of their
     * own screen.
     */
    private MyAdapter adapter;
    /**
     * True while the friend tab is selected. loadData fetches friend dynamics when it is true and
     * own dynamics when it is false, and onTabChanged sets it together with the adapter's
     * tabFriendFocused.
     */
    boolean addFriend;


    /**
     * Shared by the back arrow and the right-hand image in the header; the clicked view's id picks
     * the action.
     */
    View.OnClickListener titleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_title_back == v.getId()) {
                onBackPressed();
            } else if (R.id.action_right_image == v.getId()) {
                titleMenu();
            }
        }
    };

    /**
     * Builds the popup once from popup_space, closes it if it is open, and shows it below the
     * header's holder_pop view.
     */
    private void titleMenu() {
        if (popup == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
            popup = new Popup(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
        View v = headerView.findViewById(R.id.holder_pop);
        popup.showAsDropDown(v, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        this.userId = UserManager.INSTANCE.getMyId();
        this.mode = new DynamicMode().setUserMode();
        setContentView(R.layout.activity_my_space);
        title = "我的空间";
        ButterKnife.bind(this);
        pullList = new PullList(findViewById(android.R.id.content), this, true, 10);
        adapter = new MyAdapter();
        pullList.listView.setAdapter(adapter);
        onScroll(pullList.pullList);
        headerView = findViewById(R.id.header_user);
        View labelView = findViewById(R.id.label_dynamic_title);
        labelView.setVisibility(View.VISIBLE);
        // The friend tab starts selected, matching tabFriendFocused in MyAdapter, so the first
        // load fetches friend dynamics.
        addFriend = true;
        showTitleRightAction();

        // The cached list appears before the refresh starts; a successful first page clears the
        // adapter before adding its rows, so cached rows are replaced, not duplicated.
        loadDynamicCache();
        pullList.startRefresh();

        headerView.setVisibility(View.VISIBLE);
        View view = headerView.findViewById(R.id.action_title_back);
        view.setOnClickListener(titleClick);

        addScreenStat("个人空间");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, so the header is
        // refreshed each time.
        loadUserHeader();
    }

    void showTitleRightAction() {
        View view = headerView.findViewById(R.id.action_right_image);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(titleClick);
    }



    @Override
    public void loadData() {
        if(addFriend){
            loadFriendDynamics();
        }else {
            loadMyDynamics();
        }
    }

    /**
     * Start times of dynamics requests. A reply is used only if its time is still in this list.
     * Entries are removed only by onTabChanged, which drops the newest one. Two requests started
     * in the same millisecond share one value.
     */
    List<Long> tasks = new ArrayList<>();

    /**
     * Fetches one page of the user's own dynamics for userId, using the list's current page index
     * and page size.
     */
    private void loadMyDynamics() {
        final long now = System.currentTimeMillis();
        tasks.add(now);
        Network.getSdkDynamicApiV2()
                .sdk_dynamic_user_dynamic_list(userId,
                        pullList.pageIndex,
                        pullList.pageSize,
                        10,
                        10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserDynamic>> o) {
                        // The loading indicators are hidden before the checks, so they also close
                        // for failed and ignored replies.
                        pullList.hideLoading();
                        cancelLoading();
                        Echo.INSTANCE.api("user dynamics: " + o.toString());
                        // A failed reply and a reply whose start time a tab switch removed both go
                        // to tokenExpired.
                        if (o.succeed() && tasks.contains(now)) {
                            List<Weibo> weibos = new ArrayList<>();
                            for (UserDynamic bean : o.data) {
                                Weibo weibo = new Weibo(bean);
                                weibos.add(weibo);
                            }
                            // Reports this page's item count to pullList.
                            pullList.setListSize(weibos.size());
                            // On the first page the adapter's rows, cached ones included, are
                            // cleared before the new page is added; later pages are appended.
                            if (pullList.isFirstPage()) {
                                adapter.clearData();
                                if (addFriend) {// 缓存: 自己或朋友
                                    SharedPreferences.writeCache(cacheKeyForUserLogs(), weibos);
                                }
                            }
                            adapter.addData(weibos);
                        } else {
                            tokenExpired(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("user dynamics: " + e);
                        pullList.hideLoading();
                        cancelLoading();
                    }
                });
    }

    /**
     * Fetches one page of friend dynamics; unlike the own-dynamics request it sends no user id,
     * only the page index and page size. Reply handling mirrors loadMyDynamics.
     */
    private void loadFriendDynamics() {
        final long now = System.currentTimeMillis();
        tasks.add(now);
        Network.getSdkDynamicApiV2()
                .sdk_dynamic_friend_dynamic_list(pullList.pageIndex,
                        pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserDynamic>> o) {
                        pullList.hideLoading();
                        cancelLoading();
                        Echo.INSTANCE.api("friend dynamics: " + o.toString());
                        if (o.succeed() && tasks.contains(now)) {
                            List<Weibo> weibos = new ArrayList<>();
                            for (UserDynamic bean : o.data) {
                                Weibo weibo = new Weibo(bean);
                                weibos.add(weibo);
                            }
                            pullList.setListSize(weibos.size());
                            if (pullList.isFirstPage()) {
                                adapter.clearData();
                                if (!UserManager.INSTANCE.isMyself(userId) || addFriend) {// 缓存: 自己或朋友
                                    SharedPreferences.writeCache(cacheKeyForUserLogs(), weibos);
                                }
                            }
                            adapter.addData(weibos);
                        } else {
                            tokenExpired(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api("friend dynamics: " + e);
                        cancelLoading();
                    }
                });
    }


    /**
     * Shows the list cached under this user's log key, as written by the first-page handlers, and
     * sets cacheUsed only when that list has rows.
     */
    private void loadDynamicCache() {
        String key = cacheKeyForUserLogs();
        if (!TextUtils.isEmpty(key)) {
            List<Weibo> list = SharedPreferences.readCache(key, Weibo[].class);
            if (!list.isEmpty()) {
                cacheUsed = true;
                adapter.addData(list);
            }
        }
    }

    /**
     * Keyed by userId, so each account gets its own header cache entry and its own log cache
     * entry.
     */
    private String cacheKeyForUserHeader() {
        return StringUtils.format("space_user_header_%d", userId);
    }

    private String cacheKeyForUserLogs() {
        return StringUtils.format("space_user_logs_%d", userId);
    }

    /**
     * Shows the cached header at once if there is one, then requests the header from the network.
     * A thrown error leaves the cached header in place and is not shown to the user.
     */
    private void loadUserHeader() {
        SdkUserHome ob = SharedPreferences.readSingleCache(cacheKeyForUserHeader(), SdkUserHome.class);
        if (ob != null) {
            fillUserHeader(ob);
        }
        Network.getSdkDynamicApiV2().sdk_dynamic_myspace_home(userId, 3, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SdkUserHome>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SdkUserHome> o) {
                        Echo.INSTANCE.api("sdk_dynamic_myspace_home input userId:%d, output: %s", userId, o);
                        if (o.succeed()) {
                            SdkUserHome home = o.data;
                            // logs is rebuilt from articles on every reply, one Weibo per
                            // SdkArticle, and cached with the rest, so a header read back from the
                            // cache already has its logs.
                            home.logs = new ArrayList<>();
                            for (SdkArticle SdkArticle : home.articles) {
                                home.logs.add(new Weibo(SdkArticle));
                            }
                            SharedPreferences.writeCache(cacheKeyForUserHeader(), home);
                            fillUserHeader(home);
                        } else {
                            tokenExpired(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * The user name and avatar go into views of the activity's own layout, and the avatar is
     * loaded at 56 dp without data from home. The album and logs reach the adapter's header row
     * through setUserSpace, which redraws the list.
     */
    private void fillUserHeader(SdkUserHome home) {
        TextView userName = findViewById(R.id.user_name);
        userName.setText(home.userName);
        ImageView userPhoto = findViewById(R.id.avatar_image);
        GlideTools.myAvatar(glide, userPhoto, DensityUtil.dp2px(56));
        adapter.setUserSpace(home);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // Forwards to Activity.runOnUiThread.
        runOnUiThread(runnable);
    }

    /**
     * Item_Detail with RESULT_OK passes the edited Weibo in the "data" extra for updateItem to
     * replace or remove. Item_New with RESULT_OK reloads the header at once and the list 200 ms
     * later on the current thread's looper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RequestCode.Item_Detail){
            if(resultCode == RESULT_OK){
                Weibo weibo = (Weibo) data.getSerializableExtra("data");
                adapter.updateItem(weibo);
            }
        }else if(requestCode == RequestCode.Item_New){
            if(resultCode == RESULT_OK){
                loadUserHeader();
                new Handler().postDelayed(() -> loadData(), 200);
            }
        }
    }

    /**
     * One popup entry per constant, in declaration order. label is the shown text, id becomes the
     * entry's view id that popClick matches, and imageRid is the entry's icon.
     */
    enum Filter {
        image("传照片", R.id.action_log_image, R.drawable.dec_menu_image),
        log("写日志", R.id.action_log_log, R.drawable.dec_menu_log);

        String label;
        int id;
        int imageRid;

        Filter(String label, int id, int imageRid) {
            this.label = label;
            this.id = id;
            this.imageRid = imageRid;
        }
    }


    class Popup extends BasePopupPanel {

        /**
         * Clears the popup container and adds one entry per Filter, with a divider after every
         * entry except the last. index runs from 1 to n and a divider is added while index < n, so
         * with the two filters only the first entry gets one.
         */
        public Popup(View view, int width, int height, boolean isFocusable) {
            super(view, width, height, isFocusable);
            LinearLayout containerFilter = (LinearLayout) view.findViewById(R.id.container);
            containerFilter.removeAllViews();
            List<Filter> filters = new ArrayList<>(Arrays.asList(Filter.values()));
            int index = 0;
            for (Filter e : filters) {
                index++;
                fillAction(containerFilter, e, index < filters.size());
            }
        }

        /**
         * Dismisses the popup first, then opens the image or article creation screen with the
         * space mode for Item_New; that result reloads the header and list.
         */
        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (R.id.action_log_image == v.getId()) {
                    Intent intent= new Intent(activity, DynamicImageActivity.class);
                    intent.putExtra("mode", mode);
                    startActivityForResult(intent, RequestCode.Item_New);
                } else if (R.id.action_log_log == v.getId()) {
                    Intent intent = new Intent(activity, DynamicArticleActivity.class);
                    intent.putExtra("mode", mode);
                    startActivityForResult(intent, RequestCode.Item_New);
                }
            }
        };

        /**
         * Inflates one entry and sets its id to the filter's id so popClick can tell entries
         * apart. If withDivider is set, it adds a full-width divider 1 dp high below the entry.
         */
        void fillAction(LinearLayout container, Filter e, boolean withDivider) {
            View action = getLayoutInflater().inflate(R.layout.item_space_filter, null);
            action.setId(e.id);
            ImageView image = (ImageView) action.findViewById(R.id.icon);
            image.setImageResource(e.imageRid);
            TextView label = (TextView) action.findViewById(R.id.user_name);
            label.setText(e.label);
            label.setTextColor(getResources().getColor(R.color.gray_e));
            action.setOnClickListener(popClick);
            container.addView(action);
            if (withDivider) {
                View divider = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1));
                divider.setLayoutParams(params);
                divider.setBackgroundColor(getResources().getColor(R.color.gray_f));
                container.addView(divider);
            }
        }
    }

    /**
     * List adapter whose position 0 is the header row and whose positions 1..n show the n stored
     * Weibo items.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {
        int itemWidth;
        boolean tabFriendFocused;

        public MyAdapter() {
            super(MySpaceActivity.this.activity);
            int imageDivider = DensityUtil.dp2px(1.5f);
            int padding = DensityUtil.dp2px(10);
            // Width of one album cell: three columns across the screen, minus two 1.5 dp gaps and
            // 10 dp of padding on each side. At density 2 on a 1080 px screen that is (1080 - 6 -
            // 40) / 3 = 344 px.
            itemWidth = (DensityUtil.screenWidth - imageDivider * 2 - padding * 2) / 3;
            tabFriendFocused = true;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            View view;
            // The header row is inflated and bound anew on every call, ignoring convertView; item
            // rows reuse convertView and the ViewHolder stored in its tag.
            if (getItemViewType(position) == 0) {
                view = getLayoutInflater().inflate(R.layout.include_person_header, null);
                userHeader(new HeaderHolder(view, activity));
            } else {
                ViewHolder h;
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.item_user_dynamic, null);
                    h = new ViewHolder(view);
                    // setActivity must come before display, because setBody and the image grid
                    // load images through the holder's activity.
                    h.setActivity(activity);
                    view.setTag(h);
                } else {
                    view = convertView;
                    h = (ViewHolder) view.getTag();
                }

                // Shifted by one because the header holds position 0, so position 1 shows item 0.
                Weibo weibo = getItem(position-1);
                h.display(weibo);
                GlideTools.avatar(glide, h.avatarView, weibo.userId);
            }
            return view;
        }

        /**
         * Fills the header for the own-space view: the class tab and the weibo label are hidden,
         * the "me" tab block is shown and the other block is made invisible. The tab colors follow
         * tabFriendFocused. The album and logs are filled only once userSpace has been set.
         */
        private void userHeader(HeaderHolder h) {
            h.containerTabClass.setVisibility(View.GONE);
            h.actionImages.setText("我的相册");
            h.actionWeibos.setVisibility(View.GONE);
            h.actionLogs.setText("我的日志");
            h.containerTabMe.setVisibility(View.VISIBLE);
            h.containerTabOther.setVisibility(View.INVISIBLE);
            h.tab(tabFriendFocused);

            if (userSpace != null) {
                // With no photos the empty notice replaces the grid; otherwise the grid shows
                // every photo.
                if (userSpace.photos.isEmpty()) {
                    h.albumEmpty.setVisibility(View.VISIBLE);
                    TextView notice = (TextView) h.albumEmpty.findViewById(R.id.label_notice);
                    notice.setText("您还没有上传过图片，赶紧去上传吧！");
                    h.imageGrid.setVisibility(View.GONE);
                } else {
                    h.albumEmpty.setVisibility(View.GONE);
                    h.imageGrid.setVisibility(View.VISIBLE);
                    showAlbums(h.imageGrid, userSpace.photos);
                }
                showLogs(h.containerLogList, userSpace.logs);
            }
        }

        /**
         * Null until fillUserHeader passes a cached or fetched header; until then the header row
         * shows only the tabs.
         */
        private SdkUserHome userSpace;

        public void setUserSpace(SdkUserHome userSpace) {
            this.userSpace = userSpace;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One more than the stored items to make room for the header row, so the count is 1
            // even with no items.
            return super.getCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep header and item rows apart, so a header view is never handed
            // back as convertView for an item row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        void images() {
            Intent intent = new Intent(activity, AlbumGridActivity.class);
            intent.putExtra("userId", userId).putExtra("mode", mode);
            startActivity(intent);
        }



        /**
         * Handles the header's logs action by opening the log list.
         */
        void thirdItem() {
            logs();
        }

        void logs() {
            Intent intent = new Intent(activity, ArticleColumnListActivity.class);
            intent.putExtra("userId", userId).putExtra("mode", mode);
            startActivity(intent);
        }

        void openGallery(List<String> list, int index) {
            startActivity(gallerySave(index, list));
        }

        public void userDetail(long userId) {
            toUserSpace(userId);
        }

        /**
         * Updates both tab flags and redraws so the header shows the new tab. It then drops the
         * newest start time from tasks, so a reply still pending for the old tab is ignored.
         * Finally it shows loading and refreshes the list.
         */
        void onTabChanged(boolean isTabMe) {
            addFriend = !isTabMe;
            tabFriendFocused = !isTabMe;
            notifyDataSetChanged();
            if(!tasks.isEmpty()){
                tasks.remove(tasks.size() - 1);
            }
            startLoading();
            pullList.refresh();
        }

        /**
         * Opens the user list, with the praise response and the post passed as extras.
         */
        void thumbUsers(AeduResponse response, PraisePost post) {
            startActivity(new Intent(activity, UserListActivity.class)
                    .putExtra("users", response)
                    .putExtra("praisePost", post));
        }

        /**
         * Looks for the Weibo in both the list and the header logs, and redraws if either one held
         * it. Both checks always run, so both copies get updated.
         */
        void updateItem(Weibo weibo) {
            boolean inList = checkInList(weibo, getList());
            boolean inHeader = checkInHeader(weibo);
            if (inList || inHeader) {
                notifyDataSetChanged();
            }
        }

        private boolean checkInHeader(Weibo weibo) {
            // Header logs are checked only in user mode and once userSpace is set; otherwise the
            // header is treated as not holding the item.
            if (mode.isUserMode() && userSpace != null) {
                return checkInList(weibo, userSpace.logs);
            }
            return false;
        }

        /**
         * Finds the Weibo with List.indexOf, so matching follows Weibo.equals. A match is removed
         * if weibo.removed is set, replaced if weibo.updated is set, and otherwise left as is, but
         * true is still returned.
         */
        private boolean checkInList(Weibo weibo, List<Weibo> list) {
            int index = list.indexOf(weibo);
            boolean inList = index > -1;
            if (inList) {
                if (weibo.removed) {// 删除
                    list.remove(index);
                } else if (weibo.updated) {
                    list.set(index, weibo);
                }
            }
            return inList;
        }

        /**
         * Builds one header log row. The bean goes into tag_first for adapterClick, and the
         * divider is hidden on the last entry of imageGallery. The first image, if any, is shown
         * cropped, and tapping it opens the gallery at index 0 with all images.
         */
        View itemView(Object bean, String label, String timeLabel, List<String> images, List<? extends Object> imageGallery) {
            View view = getLayoutInflater().inflate(R.layout.item_space, null);
            view.setId(R.id.user_home_item);
            view.setTag(R.id.tag_first, bean);
            view.setOnClickListener(adapterClick);
            TextView titleLabel = (TextView) view.findViewById(R.id.label_content);
            titleLabel.setText(label);
            TextView time = (TextView) view.findViewById(R.id.label_time);
            time.setText(timeLabel);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_weibo);
            boolean lastItem = imageGallery.indexOf(bean) == imageGallery.size() - 1;
            view.findViewById(R.id.divider).setVisibility(lastItem ? View.GONE : View.VISIBLE);
            if (images != null && !images.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                GlideTools.crop(glide, imageView, images.get(0));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(gallerySave(0, images));
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
            return view;
        }

        boolean checkEmpty(LinearLayout container, List bean, String textTip) {
            // The container is always emptied first, so callers add rows to an empty container.
            // For an empty list a placeholder is added, with textTip as its notice unless textTip
            // is empty, and true is returned.
            container.removeAllViews();
            boolean retValue;// 是否为空
            if (bean.isEmpty()) {
                retValue = true;
                View view = getLayoutInflater().inflate(R.layout.item_block_empty_other, null);
                if (!TextUtils.isEmpty(textTip)) {
                    TextView label = (TextView) view.findViewById(R.id.label_notice);
                    label.setText(textTip);
                }
                container.addView(view);
            } else {
                retValue = false;
            }
            return retValue;
        }

        /**
         * Lists every log as a row, or shows the empty placeholder with the upload prompt.
         */
        void showLogs(LinearLayout container, List<Weibo> logs) {
            if (!checkEmpty(container, logs, "您还没有上传过日志，赶紧去上传吧！")) {
                for (Weibo article : logs) {
                    View item = itemView(article, article.title, article.dateTime, article.imagesUrl, logs);
                    container.addView(item);
                }
            }
        }

        /**
         * Shows every photo path in the album grid with no count cap, unlike the item grid. A tap
         * opens the gallery at the tapped position with all paths.
         */
        void showAlbums(GridView grid, List<UserSpacePhoto> photos) {
            final List<ImageInfo> images = new ArrayList<>();
            for (UserSpacePhoto photo : photos) {
                ImageInfo info = new ImageInfo();
                info.setFilePath(photo.path);
                images.add(info);
            }
            ImageGridAdapter gridAdapter = new ImageGridAdapter(activity, images, itemWidth, images.size(), activity.glide);
            grid.setAdapter(gridAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    List<String> files = new ArrayList<>();
                    for (ImageInfo info : images) {
                        files.add(info.getFilePath());
                    }
                    startActivity(gallerySave(position, files));
                }
            });
        }

        /**
         * 单击动弹
         */
        View.OnClickListener adapterClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only Weibo tags open a detail; header log rows carry their Weibo here, and other
                // tags are ignored.
                Object bean = v.getTag(R.id.tag_first);
                if (bean instanceof Weibo) {
                    ((Weibo) bean).toDetail(activity);
                }
            }
        };
    }

    /**
     * Holder for the header row. Tab and action clicks go to the screen's adapter field.
     */
    class HeaderHolder {
        @BindView(R.id.label_images)
        TextView actionImages;
        @BindView(R.id.label_weibos)
        TextView actionWeibos;
        @BindView(R.id.label_logs)
        TextView actionLogs;

        @BindView(R.id.container_second_block)
        View containerSecondBlock;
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
        GlideRequests glide;
        @BindView(R.id.tab_friend)
        TextView tabFriend;
        @BindView(R.id.tab_me)
        TextView tabMe;
        @BindView(R.id.boat_friend)
        View boatFriend;
        @BindView(R.id.boat_me)
        View boatMe;
        BaseActivity activity;

        /**
         * The friend tab sets addFriend to true through onTabChanged(false); the me tab below does
         * the opposite.
         */
        @OnClick(R.id.tab_friend)
        void onTabFriend() {
            adapter.onTabChanged(false);
        }

        @OnClick(R.id.tab_me)
        void onTabMe() {
            adapter.onTabChanged(true);
        }

        /**
         * Binds the annotated fields and click methods to view, then keeps the activity whose
         * resources tab uses for its colors.
         */
        HeaderHolder(View view, BaseActivity activity) {
            ButterKnife.bind(this, view);
            this.activity = activity;
            glide = activity.glide;
        }

        /**
         * The focused tab gets green text and a visible indicator. The other tab gets gray text
         * and an INVISIBLE indicator, which still takes up space so the tabs do not shift.
         */
        void tab(boolean friendFocused) {
            if (friendFocused) {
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

        @OnClick(R.id.action_images)
        void onImages() {
            adapter.images();
        }

        @OnClick(R.id.action_logs)
        void onLogs() {
            // Goes through thirdItem, which opens the log list.
            adapter.thirdItem();
        }
    }

    /**
     * Most images a row's grid adapter is given; with three columns and at most three rows, that
     * fills a 3 x 3 grid.
     */
    static final int imageMaxCount = 9;

    /**
     * Holder for one dynamic row; display fills it and stores in tags the values that the click
     * handlers read back.
     */
    class ViewHolder {

        @BindView(R.id.label_user_name)
        TextView labelUserName;
        @BindView(R.id.label_time)
        TextView labelTime;
        @BindView(R.id.label_content)
        TextView labelContent;
        @BindView(R.id.container_image)
        View containerImage;
        @BindView(R.id.grid_images)
        GridView gridImages;
        @BindView(R.id.container_actions)
        View containerActions;
        @BindView(R.id.action_thumb)
        View actionThumb;
        @BindView(R.id.icon_thumb)
        ImageView iconThumb;
        @BindView(R.id.label_thumb_count)
        TextView labelThumbCount;
        @BindView(R.id.action_comment)
        View actionComment;
        @BindView(R.id.label_comment_count)
        TextView labelCommentCount;
        @BindView(R.id.container_thumb_comment)
        View containerThumbComment;
        @BindView(R.id.container_thumbs)
        View containerThumbs;
        @BindView(R.id.label_thumbs)
        TextView labelThumbs;
        @BindView(R.id.container_comments)
        LinearLayout containerComments;
        @BindView(R.id.divider_thumb_comment)
        View dividerThumbComment;
        @BindView(R.id.container_list_item)
        View containerListItem;

        // 非转发容器, 转发容器
        @BindView(R.id.container_normal)
        View containerNormal;
        @BindView(R.id.container_forward)
        View containerForward;

        /**
         * Column count used to work out the grid's row count; the number of columns actually set
         * is computed separately in showGridImageView.
         */
        private int gridColumnCount = 3;
        @BindView(R.id.avatar_image)
        ImageView avatarView;
        private BaseActivity activity;

        @OnClick(R.id.avatar_image)
        void onAvatar(View v) {
            // The tag holds the boxed user id that display set, and the cast unboxes it.
            long userId = (long) v.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View v) {
            // Reads the praise response and the post from the clicked view's tag_first and
            // tag_second.
            AeduResponse bean = (AeduResponse) v.getTag(R.id.tag_first);
            PraisePost post = (PraisePost) v.getTag(R.id.tag_second);
            adapter.thumbUsers(bean, post);
        }

        @OnClick(R.id.container_list_item)
        void onContainerListItem(View v) {
            Weibo weibo = (Weibo) v.getTag(R.id.tag_first);

            weibo.toDetail(activity);
        }

        /**
         * Binds only the fields and click methods; setActivity has to be called before display.
         */
        ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        void display(Weibo weibo) {
            // Tags are set on every display, so after a row is recycled the click handlers read
            // its current item.
            avatarView.setTag(R.id.tag_first, weibo.userId);
            containerListItem.setTag(R.id.tag_first, weibo);

            labelUserName.setText(weibo.userName);
            labelTime.setText(weibo.dateTime);

            setBody(weibo);
            setThumbComments(weibo);
        }


        private void setBody(final Weibo weibo) {
            // A forward shows the template title, the summary and the first image in the forward
            // block and hides the normal block. Anything else shows the normal block with log or
            // photo text and the image grid.
            if (weibo.isUserForward()) {// 转发
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView image = (ImageView) containerForward.findViewById(R.id.image_forward);
                TextView label = (TextView) containerForward.findViewById(R.id.label_forward);
                label.setText(weibo.templateData.title);
                TextView title = (TextView) containerForward.findViewById(R.id.label_forward_title);
                title.setText(weibo.templateData.summary);
                if (!weibo.imagesUrl.isEmpty()) {
                    image.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, image, weibo.imagesUrl.get(0));
                } else {
                    image.setVisibility(View.GONE);
                }
            } else {// 普通日志 | 图片
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);
                labelContent.setVisibility(View.VISIBLE);
                TemplateData templateData = weibo.templateData;
                if (weibo.isUserDynamicLog()) {
                    labelContent.setText(StringUtils.format("%s\n%s", templateData.title, templateData.summary));
                } else if (weibo.isUserPhotoDynamic()) {
                    // Photo dynamics show the author, the album name and the photo count from
                    // templateData.
                    String note = StringUtils.format("%s在相册%s中上传了%d张照片", templateData.author, templateData.albumname, templateData.photocount);
                    labelContent.setText(note);
                }
                if (!weibo.imagesUrl.isEmpty()) {
                    // 展示图片列表
                    showGridImageView(weibo.imagesUrl);
                } else {
                    gridImages.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Sizes the grid from the URL count: rows = ceil(count / 3) capped at 3, and columns =
         * min(count, 3). Spacing is 2 dp for two columns, 1.5 dp for three and none for one. For
         * five URLs at density 2 on a 1080 px screen: 2 rows, 3 columns, 3 px spacing, a cell of
         * (1080 - 6 - 40) / 3 = 344 px, and a height of 344 * 2 + 3 + 32 = 723 px.
         */
        private void showGridImageView(List<String> imageUrls) {
            int urlCount = imageUrls.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);
            int rowCount = 0;
            if(urlCount % gridColumnCount != 0){
                rowCount = (urlCount / gridColumnCount) + 1;
            }else{
                rowCount = (urlCount / gridColumnCount);
            }

            // Matches imageMaxCount: at most three rows of three cells.
            if(rowCount > 3) rowCount = 3;
            int paddingH = DensityUtil.dp2px(8) * 2;

            int itemCount = imageUrls.size() > gridColumnCount ? gridColumnCount : imageUrls.size();
            int divider = (itemCount == 2) ? DensityUtil.dp2px(2) : (itemCount == 3) ? DensityUtil.dp2px(1.5f) : 0;
            //设置grid的间距等
            gridImages.setVerticalSpacing(divider);
            gridImages.setHorizontalSpacing(divider);
            int padding = DensityUtil.dp2px(10);
            int itemWidth = (DensityUtil.screenWidth - divider * (itemCount - 1) - padding * 2) / itemCount;

            gridImages.setNumColumns(itemCount);
            //设置grid宽高
            gridImages.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (itemWidth * rowCount + (divider*(rowCount - 1)) + paddingH)));

            final List<ImageInfo> images = new ArrayList<>();
            for (String url : imageUrls) {
                // Each URL passes through removeThumb and then nmapiFilePath before it goes to the
                // grid and the gallery.
                url = StringUtils.nmapiFilePath(StringUtils.removeThumb(url));
                ImageInfo info = new ImageInfo(url);
                info.setUpload(true);
                images.add(info);
            }
            // The adapter shows at most imageMaxCount cells, but images keeps every URL, so the
            // gallery can still page through all of them.
            int count = imageUrls.size() > imageMaxCount ? imageMaxCount : imageUrls.size();
            ImageGridAdapter gridAdapter = new ImageGridAdapter(activity, images, itemWidth, count, activity.glide);
            gridImages.setAdapter(gridAdapter);
            gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Clicks whose item id is -1 are ignored; otherwise the gallery opens at the
                    // item id rather than at the position.
                    if (id != -1) {
                        List<String> files = new ArrayList<>();
                        for (ImageInfo info : images) {
                            files.add(info.getFilePath());
                        }
                        adapter.openGallery(files, (int) id);
                    }
                }
            });
        }

        private void setThumbComments(Weibo weibo) {
            // The icon and the thumb/comment container are reset on each bind because rows are
            // recycled.
            iconThumb.setImageResource(R.drawable.dec_thumb);
            containerThumbComment.setVisibility(View.GONE);
            // 点赞以及其数据
            setThumbs(weibo);
            // 评论以及其数据
            setComments(weibo);
        }

        private void setComments(Weibo weibo) {
            actionComment.setTag(R.id.tag_first, weibo);

            containerComments.setVisibility(View.GONE);
            // A count of zero hides the number instead of showing 0.
            if (weibo.commentCount == 0) {
                labelCommentCount.setVisibility(View.GONE);
            } else {
                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(weibo.commentCount));
            }
        }

        private void setThumbs(Weibo weibo) {
            actionThumb.setTag(R.id.tag_first, weibo);

            containerThumbs.setVisibility(View.GONE);
            // The same rule applies to praises: a count of zero hides the number.
            if (weibo.praiseCount == 0) {
                labelThumbCount.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(weibo.praiseCount));
            }
        }
    }

    @Override
    public void onRetry() {

    }
}
