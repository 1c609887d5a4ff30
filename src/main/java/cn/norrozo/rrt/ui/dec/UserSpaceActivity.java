/*
 * Shows one user's personal space as a pull-to-refresh list. The adapter's first row is a profile
 * header (name, school, avatar, fan and follow counts, album grid and recent logs) and every later
 * row is one dynamic converted to a Weibo. In user mode, onCreate shows the cached header and
 * first page at once, then asks the network for the header, the counts and the school, and starts
 * a refresh. Each refresh goes through loadData and loadUserDynamics. Responses arrive on the main
 * thread and write into shared adapter fields, then redraw through notifyDataSetChanged. Results
 * from detail screens and tab switches update rows already in the list.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.FollowUser;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.SdkUserHome;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserInfo;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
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
import java.util.List;

public class UserSpaceActivity extends BaseActivity implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {

    private NewPullList<Weibo> pullList;

    private MyAdapter adapter;

    private long userId;

    /**
     * Timestamp tokens for dynamic-list requests. A response is applied only while its token is
     * still in this list, and onTabChanged drops the newest token so an older response is ignored.
     */
    List<Long> tasks = new ArrayList<>();
    /**
     * Set from the header tab. When true, the first page is cached even when the space belongs to
     * the signed-in user.
     */
    boolean addFriend;
    /**
     * Read from the intent in onCreate and dereferenced without a null check, so the starting
     * intent must carry a "mode" extra.
     */
    DynamicMode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // Falls back to -1 when the intent has no "userId" extra, and that value then goes into
        // every request and cache key.
        userId = getUserIdExtra();
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        setContentView(R.layout.activity_user_space);
        setMyTitle("");
        setChildBody();
        ButterKnife.bind(this);

        pullList = new NewPullList<Weibo>(findViewById(android.R.id.content), UserSpaceActivity.this, true, 10);
        // The adapter must exist before loadDynamicCache and the header callbacks run, because
        // they write into its fields.
        adapter = new MyAdapter();
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);

        // Cached content is shown before any request is sent, so the screen fills before the
        // network answers. startRefresh comes last so it runs against an adapter that is already
        // filled.
        if (mode.isUserMode()) {
            loadDynamicCache();
            loadUserHeader();
            fansAndFollow();
            pullList.startRefresh();
        }
        // Runs in every mode, unlike the user-mode loads above.
        school();

        addScreenStat("个人空间");
    }

    private void fansAndFollow() {
        // The returned info feeds the fan and follow counts, which getViews draws only once
        // userInfo is non-null.
        loadHttp(Network.getV5Api().signAndFuns(userId), info -> {
            adapter.userInfo = info;
            adapter.notifyDataSetChanged();
        });
    }

    private void school() {
        http(Network.getUserApi().user_profile(userId, "Criteria"), output -> {
            // An empty or null school name is replaced with the same placeholder the adapter
            // starts with, so the header always shows some text.
            if (TextUtils.isEmpty(output.getSchoolName())) {
                output.setSchoolName("未知学校");
            }
            adapter.schoolName = output.getSchoolName();
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void userInfo() {
        // Shows the debug label and fills it with two independent requests. Their lines are added
        // in whichever order the responses arrive.
        TextView label_debug = findViewById(R.id.label_debug);
        label_debug.setVisibility(View.VISIBLE);
        http(Network.getUserApi().user_profile(userId, "Criteria"), userInfo -> {
            if (TextUtils.isEmpty(userInfo.getSchoolName())) {
                userInfo.setSchoolName("未知学校");
            }
            append(label_debug,
                    StringUtils.format("学校:%s 角色:%s",
                            userInfo.getSchoolName(),
                            userInfo.getUserRoleDescription()));
        });
        http(Network.getSdkDynamicApiV2().sdk_dynamic_praiseCommentCount(userId),
                data -> append(label_debug,
                        StringUtils.format("点赞:%d 评论:%d", data.praiseCount, data.commentCount)));
    }

    /**
     * Joins lines with a newline. The first string goes in without a leading newline, so "A" and
     * then "B" gives "A\nB".
     */
    private void append(TextView label_debug, String string) {
        String text = label_debug.getText().toString();
        label_debug.setText(TextUtils.isEmpty(text) ? string : StringUtils.format("%s\n%s", text, string));
    }

    @Override
    public void loadData() {
        // Outside user mode no dynamics are requested, so a refresh leaves the list empty.
        if (mode.isUserMode()) {
            loadUserDynamics();
        }
    }

    private void loadUserDynamics() {
        // The request time doubles as this request's token. The callback captures it, and it is
        // checked against tasks when the response arrives.
        final long now = System.currentTimeMillis();
        tasks.add(now);
        Network.getSdkDynamicApiV2().sdk_dynamic_user_dynamic_list(userId, pullList.pageIndex, pullList.pageSize, 10, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserDynamic>> userDynamicAdeduResponse) {
                        // Loading indicators are hidden first, so they stop even when the response
                        // is discarded below.
                        pullList.hideLoading();
                        cancelLoading();
                        Echo.INSTANCE.api("user dynamic list:%s", userDynamicAdeduResponse);
                        // When the token was dropped by a tab switch, this branch is skipped even
                        // for a successful response. The else branch then handles both that case
                        // and a failed response.
                        if (userDynamicAdeduResponse.succeed() && tasks.contains(now)) {
                            List<Weibo> listWeibo = new ArrayList<>();
                            for (UserDynamic ud : userDynamicAdeduResponse.data) {
                                listWeibo.add(new Weibo(ud));
                            }
                            // setData gets the converted page. Which page it lands on depends on
                            // pullList.pageIndex at the time the request was sent.
                            pullList.setData(listWeibo);

                            // 首页缓存好友的
                            if (pullList.isFirstPage()) {
                                // Only the first page is cached. Another user's space is always
                                // cached, while the signed-in user's own space is cached only
                                // after the tab switch has set addFriend.
                                if (!UserManager.INSTANCE.isMyself(userId) || addFriend) {
                                    // 排除自己进入缓存
                                    SharedPreferences.writeCache(cacheKeyForUserLogs(), listWeibo);
                                }
                            }
                        } else {
                            tokenExpired(userDynamicAdeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only stop the loading indicators. Rows already shown, including
                        // cached ones, stay as they are.
                        pullList.hideLoading();
                        cancelLoading();
                    }
                });
    }

    @Override
    public void onRetry() {

    }

    private void loadDynamicCache() {
        // Outside user mode the key stays empty and no cache is read.
        String key = !mode.isUserMode() ? "" : cacheKeyForUserLogs();
        if (!TextUtils.isEmpty(key)) {
            List<Weibo> cache = SharedPreferences.readCache(key, Weibo[].class);
            if (!cache.isEmpty()) {
                // Marks that cached rows were put in place before any network result.
                cacheUsed = true;
                adapter.addData(cache);
            }
        }
    }

    private String cacheKeyForUserHeader() {
        // Keys are per user. For userId 42 this gives "space_user_header_42", and logs below use
        // "space_user_logs_42".
        return StringUtils.format("space_user_header_%d", userId);
    }

    private String cacheKeyForUserLogs() {
        return StringUtils.format("space_user_logs_%d", userId);
    }

    private void loadUserHeader() {
        SdkUserHome header = SharedPreferences.readSingleCache(cacheKeyForUserHeader(), SdkUserHome.class);
        // A cached header is drawn right away. The network result below replaces it and rewrites
        // the cache.
        if (header != null) {
            fillUserHeader(header);
        }
        Echo.INSTANCE.api("sdk_dynamic_myspace_home input userId:%d", userId);
        // 开始加载信息
        Network.getSdkDynamicApiV2().sdk_dynamic_myspace_home(userId, 3, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SdkUserHome>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SdkUserHome> userHomeAeduResponse) {
                        Echo.INSTANCE.api("sdk_dynamic_myspace_home: %s", userHomeAeduResponse);
                        if (userHomeAeduResponse.succeed()) {
                            SdkUserHome home = userHomeAeduResponse.data;
                            // Logs are rebuilt from articles as Weibo objects before caching, so
                            // the cached header already has the list that showLogs and
                            // checkInHeader use.
                            home.logs = new ArrayList<>();
                            for (SdkArticle log : home.articles) {
                                home.logs.add(new Weibo(log));
                            }
                            SharedPreferences.writeCache(cacheKeyForUserHeader(), home);
                            fillUserHeader(home);
                        } else {
                            tokenExpired(userHomeAeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void fillUserHeader(SdkUserHome home) {
        // The title uses the user name from the header response, replacing the empty title set in
        // onCreate.
        setMyTitle(home.userName);
        adapter.setUserSpace(home);
    }

    static final int imageMaxCount = 9;
    /**
     * Shared click handler for log rows. Each row stores its entry under tag_first, and only Weibo
     * entries open a detail screen.
     */
    View.OnClickListener adapterClick = v -> {
        Object weibo = v.getTag(R.id.tag_first);
        if (weibo instanceof Weibo) {
            ((Weibo) weibo).toDetail(activity);
        }
    };

    private class MyAdapter extends AeduAdapter<Weibo> implements UserSpaceHeaderHolder.UserSpaceHeaderClick, UserSpaceViewHolder.UserSpaceItemClick {

        /**
         * Width of one album grid cell in pixels, computed once in the constructor.
         */
        int itemWidth;

        /**
         * Null until fansAndFollow returns. Until then the header keeps the layout's default count
         * text.
         */
        private UserInfo userInfo;

        private String schoolName = "未知学校";

        private SdkUserHome userSpace;

        /**
         * Starts true and is passed to the header tabs on every header bind. onTabChanged sets it
         * to the inverse of the value it receives.
         */
        boolean tabFriendFocused;

        public MyAdapter() {
            super(activity);
            final int gridSpace = DensityUtil.dp2px(1.5f);
            final int paddingOther = DensityUtil.dp2px(10);
            // Screen width minus two 1.5dp gaps and 10dp padding on both sides. If dp2px gives 3
            // and 20 on a 1080-pixel screen, that is 1080-6-40=1034, so itemWidth is 1034/3=344.
            final int gridWidth = (DensityUtil.screenWidth - gridSpace * 2 - paddingOther * 2);
            itemWidth = gridWidth / 3;
            tabFriendFocused = true;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header and every other position is a dynamic. Row n shows
            // data item n-1.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getCount() {
            // One extra row for the header, so an empty data list still shows the profile.
            return super.getCount() + 1;
        }

        /**
         * 配置UserSpace
         */
        public void setUserSpace(SdkUserHome userSpace) {
            this.userSpace = userSpace;
            this.notifyDataSetChanged();
        }

        /**
         * 显示相册
         */
        void showAlbums(GridView gv_list, List<UserSpacePhoto> photos) {
            // Photos become ImageInfo entries in the same order, so a grid position also indexes
            // photos.
            List<ImageInfo> allPhoto = new ArrayList<>();
            for (UserSpacePhoto photo : photos) {
                ImageInfo info = new ImageInfo();
                info.setFilePath(photo.path);
                allPhoto.add(info);
            }
            gv_list.setAdapter(new ImageGridAdapter(activity, allPhoto, itemWidth,
                    allPhoto.size(), activity.glide));
            gv_list.setOnItemClickListener((parent, view, position, id) -> {
                // Only an approved photo opens the gallery. The gallery still gets every path and
                // starts at the tapped position.
                if (photos.get(position).visible()) {
                    List<String> list = new ArrayList<>();
                    for (ImageInfo info : allPhoto) {
                        list.add(info.getFilePath());
                    }
                    startActivity(gallerySave(position, list));
                } else {
                    toast("该图片还没通过审核");
                }
            });
        }

        /**
         * 日志实体填充
         */
        View itemView(Object weibo, String title, String content, List<String> images, List<? extends Object> list) {
            View itemView = getLayoutInflater().inflate(R.layout.item_space, null);
            itemView.setId(R.id.user_home_item);
            // The entry is stored as the tag that adapterClick reads back.
            itemView.setTag(R.id.tag_first, weibo);
            itemView.setOnClickListener(adapterClick);
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(title);
            ((TextView) itemView.findViewById(R.id.tv_content)).setText(content);
            ImageView imageView = itemView.findViewById(R.id.image_weibo);
            // The divider is hidden under the last entry. The match uses indexOf, so it goes by
            // the entry's equals.
            final boolean bottom = list.indexOf(weibo) == list.size() - 1;
            itemView.findViewById(R.id.divider).setVisibility(bottom ? View.GONE : View.VISIBLE);
            if (images != null && !images.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                // Only the first image becomes the thumbnail, and tapping it opens all images
                // starting at index 0.
                GlideTools.crop(glide, imageView, images.get(0));
                imageView.setOnClickListener(v -> startActivity(gallerySave(0, images)));
            } else {
                imageView.setVisibility(View.GONE);
            }
            return itemView;
        }

        /**
         * 检查集合是否为空 相关提醒显示
         */
        boolean checkEmpty(LinearLayout container, List list) {
            return checkEmpty(container, list, "");
        }

        /**
         * 检查集合是否为空 相关提醒显示
         */
        boolean checkEmpty(LinearLayout container, List list, String text) {
            // The container is always cleared first, so callers refill it from scratch on every
            // bind. The empty view is added only for an empty list.
            container.removeAllViews();
            boolean isEmpty = list.isEmpty();
            if (isEmpty) {
                View empty = getLayoutInflater().inflate(R.layout.item_block_empty_other, null);
                // An empty text keeps the notice text from the layout.
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) empty.findViewById(R.id.label_notice)).setText(text);
                }
                container.addView(empty);
            }
            return isEmpty;
        }

        /**
         * 我的日志填充
         *
         * @param container
         * @param logs      日志集合
         */
        void showLogs(LinearLayout container, List<Weibo> logs) {
            // After the empty notice the method returns early. Otherwise one row per log is added
            // in list order, showing the title and date.
            if (checkEmpty(container, logs, "TA的日志暂无内容")) return;
            for (Weibo weibo : logs) {
                View item = itemView(weibo, weibo.title, weibo.dateTime, weibo.imagesUrl, logs);
                container.addView(item);
            }
        }

        /**
         * 根据图片路径显示图片
         */
        void galleryy(List<String> imgurls, int position) {
            startActivity(gallerySave(position, imgurls));
        }

        void images() {
            Intent intent = new Intent(activity, AlbumGridActivity.class);
            // The intent is built in every mode but started only in user mode, so album taps do
            // nothing in other modes.
            intent.putExtra("userId", userId)
                    .putExtra("mode", mode);
            if (mode.isUserMode()) {
                startActivity(intent);
            }
        }

        void thirdItem() {
            if (mode.isUserMode()) {
                logs();
            } else {
                resources();
            }
        }

        void resources() {
        }

        void logs() {
            Intent intent = new Intent(activity, ArticleColumnListActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("mode", mode);
            startActivity(intent);
        }

        void onTabChanged(boolean isTabFriendFocused) {
            // Both flags get the inverse of the argument. A later first-page load then follows the
            // new addFriend rule for caching.
            addFriend = !isTabFriendFocused;
            tabFriendFocused = !isTabFriendFocused;
            notifyDataSetChanged();
            // Dropping the newest token makes an in-flight response fail the tasks check, so it
            // cannot overwrite the list being refreshed.
            if (!tasks.isEmpty()) {
                tasks.remove(tasks.size() - 1);
            }
            startLoading();
            pullList.refresh();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The header is inflated fresh on every call and ignores convertView. Its views
                // and listeners are rebuilt each time the adapter is notified.
                convertView = getLayoutInflater().inflate(R.layout.include_person_header, null);
                final UserSpaceHeaderHolder holder = new UserSpaceHeaderHolder(convertView, activity, this);
                if (mode.isUserMode()) {
                    final View body = convertView.findViewById(R.id.container_other_user);
                    body.setVisibility(View.VISIBLE);
                    final int bodyHeight = DensityUtil.screenWidth * 395 / 750;
                    // isChild comes from the base activity and only picks the header background.
                    if (isChild){
                        body.setBackgroundResource(R.drawable.header_user);
                    }
                    TextView tvUsername = convertView.findViewById(R.id.tv_username);
                    if (userSpace != null) {
                        tvUsername.setText(userSpace.userName);
                    }
                    TextView tvSchool = convertView.findViewById(R.id.label_school);
                    tvSchool.setText(schoolName);
                    ImageView imageView = convertView.findViewById(R.id.image_header);
                    // Tapping the avatar opens this user's details, using the activity's userId
                    // instead of any list item.
                    imageView.setOnClickListener(v -> toUserDetail(userId));
                    GlideTools.avatar(glide, imageView, userId);
                    TextView label_followed = convertView.findViewById(R.id.label_followed);
                    // Both count labels open the same follow-list screen. The "following" extra is
                    // false for fans and true for follows.
                    label_followed.setOnClickListener(v -> {
                        startActivity(new Intent(activity, FollowUsersActivity.class)
                                .putExtra("following", false)
                                .putExtra("userId", userId));
                    });
                    TextView label_following = convertView.findViewById(R.id.label_following);
                    label_following.setOnClickListener(v -> {
                        startActivity(new Intent(activity, FollowUsersActivity.class)
                                .putExtra("following", true)
                                .putExtra("userId", userId));
                    });
                    if (userInfo != null) {
                        label_followed.setText(StringUtils.format("粉丝 %d", userInfo.getFansCount()));
                        label_following.setText(StringUtils.format("关注 %d", userInfo.getFollowCount()));
                    }
                    userHeader(holder);
                }
            } else {
                UserSpaceViewHolder holder;
                // Dynamic rows reuse convertView and its tagged holder. View type 1 is never mixed
                // with the header, which has its own type.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_user_dynamic, null);
                    holder = new UserSpaceViewHolder(convertView, this);
                    holder.setActivity(activity);
                    convertView.setTag(holder);
                } else {
                    holder = (UserSpaceViewHolder) convertView.getTag();
                }
                // Shifted by one because position 0 is the header.
                Weibo item = getItem(position - 1);
                holder.display(item);
                GlideTools.avatar(glide, holder.avatarView, item.userId);
            }
            return convertView;
        }

        private void userHeader(UserSpaceHeaderHolder holder) {
            // The header texts and tab containers depend on whether the space belongs to the
            // signed-in user. The tab container for the hidden case is set to INVISIBLE, not GONE,
            // so it keeps its space.
            holder.containerTabClass.setVisibility(View.GONE);
            if (UserManager.INSTANCE.isMyself(userId)) {
                holder.actionImages.setText("我的相册");
                holder.actionWeibos.setText("我的微博");
                holder.actionLogs.setText("我的日志");
                holder.containerTabMe.setVisibility(View.VISIBLE);
                holder.containerTabOther.setVisibility(View.INVISIBLE);
            } else {
                holder.actionImages.setText("TA的相册");
                holder.actionWeibos.setText("TA的微博");
                holder.actionLogs.setText("TA的日志");
                holder.containerTabMe.setVisibility(View.INVISIBLE);
                holder.containerTabOther.setVisibility(View.VISIBLE);
            }
            holder.tab(tabFriendFocused);
            // Albums and logs are drawn only after a header has come from cache or network.
            if (userSpace != null) {
                if (userSpace.photos.isEmpty()) {
                    holder.albumEmpty.setVisibility(View.VISIBLE);
                    TextView tvNotice = holder.albumEmpty.findViewById(R.id.label_notice);
                    tvNotice.setText("TA的相册暂无内容");
                    holder.imageGrid.setVisibility(View.GONE);
                } else {
                    holder.albumEmpty.setVisibility(View.GONE);
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    showAlbums(holder.imageGrid, userSpace.photos);
                }
                showLogs(holder.containerLogList, userSpace.logs);
            }
        }

        void updateItem(Weibo weibo) {
            // Both checks run before the test, so a changed entry is updated in both the list and
            // the header logs when it appears in each.
            final boolean inList = checkInList(weibo, getList());
            final boolean inHeader = checkInHeader(weibo);
            if (inList || inHeader) {
                notifyDataSetChanged();
            }
        }

        private boolean checkInHeader(Weibo weibo) {
            // Header logs are checked only in user mode and once a header has loaded.
            if (mode.isUserMode() && userSpace != null) {
                return checkInList(weibo, userSpace.logs);
            }
            return false;
        }

        private boolean checkInList(Weibo weibo, List<Weibo> list) {
            boolean in = false;
            // Looks the entry up by equals. A match flagged removed is taken out of the list, one
            // flagged updated replaces the stored entry, and any other match is left as is but
            // still counts as found.
            final int index = list.indexOf(weibo);
            if (index > -1) {
                in = true;
                if (weibo.removed) {
                    list.remove(index);
                } else if (weibo.updated) {
                    list.set(index, weibo);
                }
            }
            return in;
        }

        void updateThumbState(boolean isThumb, long articleId) {
            Weibo item = getItemByLogId(articleId);
            if (item != null) {
                item.isPraise = isThumb;
                // The count changes by one in the direction of the new state and is not checked
                // against the server value.
                if (isThumb) item.praiseCount++;
                else item.praiseCount--;
                notifyDataSetChanged();
            }
        }

        Weibo getItemByLogId(long logId) {
            // Builds a probe with only activityId set, so the lookup depends on Weibo's equals
            // matching on that id. It returns null when nothing matches.
            Weibo search = new Weibo();
            search.activityId = logId;
            return getList().contains(search) ? getList().get(getList().indexOf(search)) : null;
        }

        public void userDetail(long userId) {
            // A tap on the same user's avatar does nothing, so the space does not reopen itself.
            if (userId != UserSpaceActivity.this.userId){
                toUserSpace(userId);
            }
        }

        /**
         * <p>个人填充头事件相关</p>
         * <p>查看图片</p>
         */
        @Override
        public void onHeaderImages() {
            images();
        }

        @Override
        public void onHeaderThirdItem() {
            thirdItem();
        }

        @Override
        public void onHeaderTabChanged(boolean isTabFriendFocused) {
            onTabChanged(isTabFriendFocused);
        }

        @Override
        public void onItemUserDetail(long id) {
            userDetail(id);
        }

        @Override
        public void onItemThumb(Weibo weibo) {

        }

        @Override
        public void onItemComment(Weibo weibo) {

        }

        @Override
        public void onItemComment(Weibo weibo, CommentContent commentContent) {

        }

        @Override
        public void onItemDetail(Weibo weibo) {
            weibo.toDetail(activity);
        }

        @Override
        public void onItemGallery(List<String> imgurls, int position) {
            galleryy(imgurls, position);
        }

        @Override
        public void onItemThumbUsers(AeduResponse users, PraisePost post) {
            thumbUsers(users, post);
        }

        /**
         * The response and the praise request are passed on unchanged as extras, so both types
         * must be storable in an Intent.
         */
        void thumbUsers(AeduResponse users, PraisePost post) {
            startActivity(new Intent(activity, UserListActivity.class)
                    .putExtra("users", users)
                    .putExtra("praisePost", post));
        }
    }

    void follow() {
        loadHttp(Network.getV5Api().followUser(userId, true), aeduResponse -> {
            // The toast shows only while the activity is still active when the response arrives.
            if (active) {
                toast("关注成功");
            }
        });
    }

    private void checkFollow() {
        long myId = UserManager.INSTANCE.getMyId();
        // The two lists are fetched one after the other. The second call is made only inside the
        // first callback, so both are in hand when the relation is worked out.
        loadHttp(Network.getV5Api().fansOrFollow(myId, 0, 1, 1000), fans -> {
            loadHttp(Network.getV5Api().fansOrFollow(myId, 1, 1, 1000), following -> {
                TextView label_debug = findViewById(R.id.label_debug);
                // 1. 是我的粉丝 myfans
                // 2. 我的关注 myfollow
                // 3. 是我的粉丝 && 我的关注
                FollowUser followUser = new FollowUser();
                followUser.setUserId(userId);
                String info = "";
                if (fans.contains(followUser) && following.contains(followUser)) {
                    info += "互相关注";
                } else if (fans.contains(followUser)) {
                    info += "我的粉丝";
                } else if (following.contains(followUser)) {
                    info += "已关注";
                }
                // When no case matches, info stays empty. Appending it then adds only a trailing
                // newline to any existing text, or leaves an empty label empty.
                append(label_debug, info);
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from an item detail screen is handled. The returned Weibo, with
        // its removed or updated flag, is applied through updateItem.
        if (requestCode == RequestCode.Item_Detail && resultCode == RESULT_OK) {
            Weibo weibo = (Weibo) data.getSerializableExtra("data");
            adapter.updateItem(weibo);
        }
    }

    long getUserIdExtra() {
        return getIntent().getLongExtra("userId", -1);
    }
}
