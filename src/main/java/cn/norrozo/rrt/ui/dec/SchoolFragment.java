/*
 * Builds a school home page inside a pull-to-refresh scroll view, first from a cached SchoolHome
 * and then from the network. initView reads the "special" flag and the signed-in user's school id,
 * and works out the photo cell width. It then puts the home layout into the scroll view, draws any
 * cached copy and starts a refresh whose listener calls loadData. loadData writes each successful
 * result to a cache keyed by school id and calls fillData, which clears the container and appends
 * five blocks, each framed by header. Each list item carries its bean as a tag and a view id, and
 * itemClick branches on that id to open a detail screen.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.SchoolArchive;
import cn.norrozo.rrt.data.bean.SchoolHome;
import cn.norrozo.rrt.data.bean.SchoolHuodong;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SchoolFragment  extends BaseFragment {


    PullToRefreshScrollView pullScroll;
    LinearLayout container;

    long schoolId;
    /**
     * When true, every block and item is restyled with white text, transparent backgrounds and a
     * white arrow; read from the fragment arguments in initView.
     */
    boolean special;
    DynamicMode mode;
    /**
     * Passed by position to schoolHome as the requested item counts per block. fillActivities
     * shows only the first activity whatever the count.
     */
    int announceCount=3,photoCount=3,activityCount=1,archiveCount=3;

    /**
     * The flag goes into the arguments bundle, which Android restores when it recreates the
     * fragment; initView reads it back from there.
     */
    public static SchoolFragment newInstance(boolean special) {
        SchoolFragment fragment = new SchoolFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("special", special);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void init() {
        resLayout = R.layout.fragment_school_space;
    }

    @Override
    protected void initView(View view) {

        // getArguments() must be non-null, so the fragment has to be created through newInstance.
        special = getArguments().getBoolean("special");
        mode = new DynamicMode().setSchoolMode();

        // Assumes a user is signed in; the school id taken here drives both the API call and the
        // cache key.
        UserModel userModel = UserManager.INSTANCE.getSignedInUser();
        userModel.getSchoolname();
        schoolId = userModel.getSchoolid();

        // Subtracts twice 1.5dp and twice 10dp from the screen width and splits the rest into
        // three columns. Example at density 2 on a 1080px screen: py = 3*2 = 6, px = 20*2 = 40,
        // and (1080 - 6 - 40) / 3 = 344 after integer division.
        int py = DensityUtil.dp2px(1.5f) * 2;
        int px = DensityUtil.dp2px(10.0f) * 2;
        itemWidth = (DensityUtil.screenWidth - py - px) / 3;

        pullScroll = findViewById(R.id.scroll);
        // Only a pull-down reloads; the pull-up callback is empty.
        pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        ScrollView scrollView = pullScroll.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        // A ScrollView accepts a single direct child, so any existing child is removed before
        // view2 is added.
        scrollView.removeAllViews();

        View view2 = getLayoutInflater().inflate(R.layout.fragment_school_home, null);
        container = view2.findViewById(R.id.container);

        scrollView.addView(view2);

        // Shows cached content before the network answers; null means nothing is cached yet for
        // this school, and the page stays empty until loadData succeeds.
        SchoolHome cache = SharedPreferences.readSingleCache(cacheKey(), SchoolHome.class);
        if (cache != null) fillData(cache);

        // Starts the first load through the pull widget rather than by calling loadData directly,
        // so the refresh indicator is shown while it runs.
        pullScroll.doPullRefreshing(true, 100L);

    }

    /**
     * schoolId must already be set, which initView does before the first read. Example: school 42
     * gives "space_school_42".
     */
    String cacheKey() {
        return StringUtils.format("space_school_%d", schoolId);
    }

    void loadData() {
        // Work runs on the io scheduler and results come back on the main thread, so the callbacks
        // may touch views.
        Network.getNewApi().schoolHome(schoolId, announceCount, photoCount, activityCount, archiveCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SchoolHome>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<SchoolHome> homeAeduResponse) {
                        // The refresh indicator is stopped on both the success and the error path,
                        // so it never stays spinning.
                        pullScroll.onPullDownRefreshComplete();
                        if (homeAeduResponse.succeed()) {


                            Echo.INSTANCE.api(JasonParsons.parseToString(homeAeduResponse));

                            SchoolHome schoolHome = homeAeduResponse.data;

                            // The cache is updated even when the fragment is no longer active, so
                            // the next visit starts from the newest data; views are only touched
                            // while isActive() holds.
                            SharedPreferences.writeCache(cacheKey(), schoolHome);
                            if (isActive()) fillData(schoolHome);

                        } else {
                            // A response that is not a success is handed to the host activity's
                            // tokenExpired instead of being drawn.
                            activity.tokenExpired(homeAeduResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        pullScroll.onPullDownRefreshComplete();
                        activity.onNetError(e);

                    }
                });
    }





    /**
     * Clearing first matters because fillData runs twice on a normal start (cache, then network);
     * without it the blocks would be duplicated. The call order fixes the block order on screen:
     * announcements, photos, activities, news, articles.
     */
    void fillData(SchoolHome model) {
        container.removeAllViews();

        ImageView face = findViewById(R.id.header_school_image);
        GlideTools.crop(glide,face,model.schoolFace);

        fillAnnounces(model.announcements);
        fillPhotos(model.photos);
        fillActivities(model.activities);
        fillNews(model.news);
        fillArticles(model.archives);
    }

    /**
     * Builds the frame shared by every block: a title, an action that starts the given intent, and
     * a sub_container that the caller fills.
     */
    View header(String title, final Intent intent) {
        View head = getLayoutInflater().inflate(R.layout.item_home_block, null);
        if (special) {
            head.findViewById(R.id.container).setBackgroundResource(R.drawable.border_white_trans);
            // 0x00000000 is fully transparent, which hides the divider in the special style.
            head.findViewById(R.id.divider).setBackgroundColor(0x00000000);
            ImageView action = head.findViewById(R.id.arrow);
            action.setImageResource(R.drawable.arrow_solid_white);
            ViewUtils.setFontWhite((TextView) head.findViewById(R.id.general_block_label));
        }

        head.findViewById(R.id.action).setOnClickListener(v -> startActivity(intent));

        ((TextView) head.findViewById(R.id.general_block_label)).setText(title);

        return head;
    }

    /**
     * Announcements block. The list screen is opened with schoolAnnounce set, and a null or empty
     * list shows a single placeholder item instead.
     */
    void fillAnnounces(List<SchoolArchive> archives) {
        View head = header("本校公告",
                new Intent(activity, ArticleListActivity.class)
                        .putExtra("mode", mode)
                        .putExtra("schoolId", schoolId)
                        .putExtra("schoolAnnounce", true)
        );
        LinearLayout container2 = head.findViewById(R.id.sub_container);
        container2.removeAllViews();
        if (archives != null && !archives.isEmpty()) {
            int i = 0;
            for (SchoolArchive archive : archives) {
                i++;
                View item = getLayoutInflater().inflate(R.layout.item_log_school, null);
                ((TextView) item.findViewById(R.id.general_list_item_title)).setText(archive.archiveTitle);
                ((TextView) item.findViewById(R.id.general_list_item_time)).setText(archive.createTime);
                if (special) {
                    item.findViewById(R.id.container_list_item).setBackgroundColor(0x00000000);
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_title));
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_time));
                }
                // i counts from 1, so the divider is hidden only on the last row; with 3
                // announcements the third row has none.
                if (i == archives.size()) item.findViewById(R.id.divider).setVisibility(View.GONE);
                // The id and the tag are what itemClick reads to route the tap and find the
                // announcement.
                item.setId(R.id.action_school_announce);
                item.setTag(R.id.tag_first, archive);
                item.setOnClickListener(itemClick);

                container2.addView(item);
            }
        } else {
            View item = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
            if (special)
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_empty));
            container2.addView(item);
        }

        container.addView(head);
    }

    /**
     * Photo block. Each photo path is wrapped in an ImageInfo and shown in one grid whose cells
     * use itemWidth; the adapter is given data.size() as its count.
     */
    void fillPhotos(List<UserSpacePhoto> photos) {
        View head = header("本校相册",
                new Intent(activity, AlbumGridActivity.class)
                        .putExtra("schoolId", schoolId)
                        .putExtra("mode", mode)
        );
        LinearLayout container2 = head.findViewById(R.id.sub_container);
        container2.removeAllViews();
        if (photos != null && !photos.isEmpty()) {
            List<ImageInfo> data = new ArrayList<>();
            for (UserSpacePhoto photo : photos) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setFilePath(photo.photoPath);
                data.add(imageInfo);
            }

            View item = getLayoutInflater().inflate(R.layout.item_home_grid, null);

            GridView grid = item.findViewById(R.id.grid_album);

            grid.setAdapter(new ImageGridAdapter(activity, data, itemWidth, data.size(),activity.glide));
            // Each tap rebuilds the list of paths through removeThumb and opens the gallery at the
            // tapped position, so the gallery gets every photo in grid order.
            grid.setOnItemClickListener((parent, view, position, id) -> {
                List<String> images = new ArrayList<>();
                for (ImageInfo info : data) {
                    images.add(StringUtils.removeThumb(info.getFilePath()));
                }
                startActivity(activity.gallerySave(position, images));
            });

            container2.addView(item);

        } else {
            View item = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
            if (special)
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_empty));
            container2.addView(item);
        }

        container.addView(head);
    }

    /**
     * Activities block. Only activities.get(0) is drawn, even if more are returned. The list
     * screen is opened with schoolActivity set.
     */
    void fillActivities(List<SchoolHuodong> activities) {
        View head = header("本校活动",
                new Intent(activity, ArticleListActivity.class)
                        .putExtra("schoolId", schoolId)
                        .putExtra("mode", mode)
                .putExtra("schoolActivity",true)
        );
        LinearLayout container2 = head.findViewById(R.id.sub_container);
        container2.removeAllViews();
        if (activities != null && !activities.isEmpty()) {
            View item = getLayoutInflater().inflate(R.layout.item_school_activity, null);

            SchoolHuodong model = activities.get(0);
            ((TextView) item.findViewById(R.id.label_title)).setText(model.activitiesName);
            ((TextView) item.findViewById(R.id.general_list_item_title)).setText(model.activitiesIntroduction);
            // Joins begin and end dates with a wave dash, e.g. "活动时间：<begin>〜<end>".
            String date = StringUtils.format("活动时间：%s〜%s", model.beginDate, model.endDate);
            ((TextView) item.findViewById(R.id.general_list_item_time)).setText(date);

            if (special) {
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_title));
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_title));
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_time));
            }

            item.setId(R.id.action_school_activity);
            item.setTag(R.id.tag_first, model);
            item.setOnClickListener(itemClick);
            container2.addView(item);
        } else {
            View item = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
            if (special)
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_empty));
            container2.addView(item);
        }

        container.addView(head);
    }

    /**
     * Articles block. Unlike announcements, the second line shows uploader and time ("<user>
     * <time> 上传").
     */
    void fillArticles(List<SchoolArchive> archives) {
        View head = header("本校文章",
                new Intent(activity, ArticleListActivity.class)
                        .putExtra("mode", mode)
                        .putExtra("schoolId", schoolId)
        );
        LinearLayout container2 = head.findViewById(R.id.sub_container);
        container2.removeAllViews();
        if (archives != null && !archives.isEmpty()) {
            int i = 0;
            for (SchoolArchive archive : archives) {
                i++;
                View item = getLayoutInflater().inflate(R.layout.item_log_school, null);
                ((TextView) item.findViewById(R.id.general_list_item_title)).setText(archive.archiveTitle);
                String date = StringUtils.format("%s %s 上传", archive.userName, archive.createTime);
                ((TextView) item.findViewById(R.id.general_list_item_time)).setText(date);

                // Same last-row rule as the other lists: only the final article loses its divider.
                if (i == archives.size())
                    item.findViewById(R.id.divider).setVisibility(View.GONE);

                if (special) {
                    item.findViewById(R.id.container_list_item).setBackgroundColor(0x00000000);
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_title));
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_time));
                }

                item.setId(R.id.action_school_article);
                item.setTag(R.id.tag_first, archive);
                item.setOnClickListener(itemClick);

                container2.addView(item);
            }
        } else {
            View item = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
            if (special)
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_empty));
            container2.addView(item);
        }

        container.addView(head);
    }

    /**
     * Set once in initView and used only as the cell width of the photo grid.
     */
    int itemWidth;

    /**
     * News block, built like the articles block. Its items also get action_school_article, so taps
     * go through the article branch of itemClick; only the header intent differs, through
     * schoolNews.
     */
    void fillNews(List<SchoolArchive> archives) {
        View head = header("本校新闻",
                new Intent(activity, ArticleListActivity.class)
                        .putExtra("mode", mode)
                        .putExtra("schoolId", schoolId)
                        .putExtra("schoolNews", true)
        );
        LinearLayout container2 = head.findViewById(R.id.sub_container);
        container2.removeAllViews();
        if (archives != null && !archives.isEmpty()) {
            int i = 0;
            for (SchoolArchive archive : archives) {
                i++;
                View item = getLayoutInflater().inflate(R.layout.item_log_school, null);
                ((TextView) item.findViewById(R.id.general_list_item_title)).setText(archive.archiveTitle);
                String date = StringUtils.format("%s %s 上传", archive.userName, archive.createTime);
                ((TextView) item.findViewById(R.id.general_list_item_time)).setText(date);
                if (i == archives.size()) item.findViewById(R.id.divider).setVisibility(View.GONE);

                if (special) {
                    item.findViewById(R.id.container_list_item).setBackgroundColor(0x00000000);
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_title));
                    ViewUtils.setFontWhite((TextView) item.findViewById(R.id.general_list_item_time));
                }

                // Reusing the article id means itemClick needs no separate news branch; the tag
                // still carries the SchoolArchive.
                item.setId(R.id.action_school_article);
                item.setTag(R.id.tag_first, archive);
                item.setOnClickListener(itemClick);
                container2.addView(item);
            }
        } else {
            View item = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
            if (special)
                ViewUtils.setFontWhite((TextView) item.findViewById(R.id.label_empty));
            container2.addView(item);
        }

        container.addView(head);
    }

    /**
     * Routes taps by view id. Announcements and articles (news included) wrap the tagged
     * SchoolArchive in a Weibo and open its detail. An activity opens SchoolHuodongActivity with
     * its activitiesId. Views with any other id do nothing.
     */
    View.OnClickListener itemClick = v -> {
        if (R.id.action_school_announce == v.getId()) {
            SchoolArchive archive = (SchoolArchive) v.getTag(R.id.tag_first);
            new Weibo(archive).toDetail(activity);
        } else if (R.id.action_school_article == v.getId()) {
            SchoolArchive archive = (SchoolArchive) v.getTag(R.id.tag_first);
            new Weibo(archive).toDetail(activity);
        } else if (R.id.action_school_activity == v.getId()) {
            SchoolHuodong model = (SchoolHuodong) v.getTag(R.id.tag_first);
            startActivity(new Intent(activity, SchoolHuodongActivity.class)
                    .putExtra("activityId", model.activitiesId)
            );
        }
    };

}
