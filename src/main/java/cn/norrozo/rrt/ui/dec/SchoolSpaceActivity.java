/*
 * Shows the signed-in user's school home page: a header image, then blocks for announcements,
 * photos, one activity, news and articles. onCreate shows any cached SchoolHome for the school at
 * once and then starts a pull refresh whose listener calls loadData. A successful response is
 * written back to the cache and passed to fillData, which empties the shared container and
 * rebuilds every block. Each block's header opens a list screen. Each row carries its item in a
 * tag and an id, and the shared itemClick listener uses them to choose the detail screen.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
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

public class SchoolSpaceActivity extends BaseActivity {

  @BindView(R.id.title) MyTitle myTitle;
  @BindView(R.id.scroll) PullToRefreshScrollView pullScroll;
  /**
   * Not bound by ButterKnife: it is found in the inflated home layout in onCreate and is the
   * parent that each fill method appends its block to.
   */
  LinearLayout container;
  /**
   * Width in pixels of one photo grid cell, sized so that three cells fit across the screen.
   */
  int itemWidth;

  DynamicMode mode;
  long schoolId;
  /**
   * Sent with every schoolHome request, in the order announcements, photos, activities, archives.
   */
  int announceCount = 3, photoCount = 3, activityCount = 1, archiveCount = 3;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needLogin = true;
    mode = new DynamicMode().setSchoolMode();
    setContentView(R.layout.activity_school_home);
    ButterKnife.bind(this);

    UserModel um = UserManager.INSTANCE.getSignedInUser();
    String schoolName = um.getSchoolname();
    schoolId = um.getSchoolid();

    addScreenStat("校园网");

    setMyTitle(schoolName);
    int dp = DensityUtil.dp2px(1.5f), dp10 = DensityUtil.dp2px(10);
    // Screen width minus two 1.5dp gaps and two 10dp margins, split into three. For example, with
    // 1080px, 4px and 30px, (1080 - 8 - 60) / 3 = 337 after integer division.
    itemWidth = (DensityUtil.screenWidth - dp * 2 - dp10 * 2) / 3;

    // pull refresh
    pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ScrollView> t) {
        // Only pull-down reloads; the pull-up callback below does nothing.
        loadData();
      }
      @Override public void onPullUpToRefresh(PullToRefreshBase<ScrollView> t) {}
    });
    ScrollView contentView = pullScroll.getRefreshableView();
    contentView.setVerticalScrollBarEnabled(false);
    // A ScrollView may hold only one direct child, so its content is cleared before the home
    // layout is added as that child.
    contentView.removeAllViews();

    // home
    View view = getLayoutInflater().inflate(R.layout.fragment_school_home, null);
    container = view.findViewById(R.id.container);
    contentView.addView(view);

    // The cached copy is drawn before any network result arrives; with no cache, the page stays
    // empty until loadData succeeds.
    SchoolHome sh = SharedPreferences.readSingleCache(cacheKey(), SchoolHome.class);
    if (sh != null) fillData(sh);
    // Starts a refresh in code; the listener above is the only place in this class that calls
    // loadData.
    pullScroll.doPullRefreshing(true, 100);
  }

  /**
   * The key embeds the school id, so each school keeps its own cache entry; for example, id 42
   * gives "space_school_42".
   */
  String cacheKey() {
    return StringUtils.format("space_school_%d", schoolId);
  }

  void loadData() {
    Network.getNewApi().schoolHome(
        schoolId, announceCount, photoCount, activityCount, archiveCount)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<SchoolHome>>() {
      @Override public void onSubscribe(Disposable d) {}
      @Override public void onSuccess(AeduResponse<SchoolHome> response) {
        // The refresh indicator is ended on both success and error so that it never stays
        // spinning.
        pullScroll.onPullDownRefreshComplete();
        if (response.succeed()) {
          Echo.INSTANCE.api(JasonParsons.parseToString(response));
          SchoolHome sh = response.data;
          // The cache is written before drawing, so the next onCreate shows this response. A
          // failed response leaves both the cache and the screen unchanged.
          SharedPreferences.writeCache(cacheKey(), sh);
          fillData(sh);
        }
        else tokenExpired(response);
      }
      @Override public void onError(Throwable e) {
        pullScroll.onPullDownRefreshComplete();
        onNetError(e);
      }
    });
  }

  void fillData(SchoolHome sh) {
    // fillData can run twice, first from the cache and then from the network, so old blocks are
    // removed to avoid showing them twice.
    container.removeAllViews();
    // The header image sits outside the container and is looked up in the activity's own view
    // tree.
    ImageView imageSchool = findViewById(R.id.header_school_image);
    GlideTools.show(glide, imageSchool, sh.schoolFace);
    // The call order fixes the vertical order of the blocks: announcements, photos, activities,
    // news, articles.
    fillAnnounces(sh.announcements);
    fillPhotos(sh.photos);
    fillActivities(sh.activities);
    fillNews(sh.news);
    fillArticles(sh.archives);
  }

  /**
   * Builds one block with a title. Tapping its action view starts the given intent, and callers
   * fill its sub_container with rows.
   */
  View header(String text, final Intent intent) {
    View view = getLayoutInflater().inflate(R.layout.item_home_block, null);
    view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(intent);
      }
    });
    ((TextView) view.findViewById(R.id.label_block_name)).setText(text);
    return view;
  }

  void fillAnnounces(List<SchoolArchive> items) {
    View view = header("本校公告",
        new Intent(activity, ArticleListActivity.class)
            .putExtra("mode", mode).putExtra("schoolId", schoolId).putExtra("schoolAnnounce", true));
    LinearLayout container = view.findViewById(R.id.sub_container);
    container.removeAllViews();
    // A null or empty list shows a single placeholder row instead of items.
    if (items == null || items.isEmpty()) {
      View viewEmptySchool = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
      container.addView(viewEmptySchool);
    }
    else {
      // current counts from 1, so it equals items.size() only on the last row, whose divider is
      // hidden. With 3 items, rows 1 and 2 keep their dividers.
      int current = 0;
      for (SchoolArchive item : items) {
        ++ current;
        View view2 = getLayoutInflater().inflate(R.layout.item_log_school, null);
        ((TextView) view2.findViewById(R.id.label_content)).setText(item.archiveTitle);
        ((TextView) view2.findViewById(R.id.label_time)).setText(item.createTime);
        if (current == items.size()) view2.findViewById(R.id.divider).setVisibility(View.GONE);
        // The id tells itemClick which kind of row this is, and the tag holds the item it opens.
        view2.setId(R.id.action_school_announce);
        view2.setTag(R.id.tag_first, item);
        view2.setOnClickListener(itemClick);
        container.addView(view2);
      }
    }
    this.container.addView(view);
  }

  void fillPhotos(List<UserSpacePhoto> photos) {
    View view = header("本校相册",
        new Intent(activity, AlbumGridActivity.class).putExtra("schoolId", schoolId).putExtra("mode", mode));
    LinearLayout block = view.findViewById(R.id.sub_container);
    block.removeAllViews();

    if (photos == null || photos.isEmpty()) {
      View viewEmptySchool = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
      block.addView(viewEmptySchool);
    }
    else {
      // Grid album
      final List<ImageInfo> imageInfos = new ArrayList<>();
      for (UserSpacePhoto item : photos) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setFilePath(item.photoPath);
        imageInfos.add(imageInfo);
      }
      View viewGrid = getLayoutInflater().inflate(R.layout.item_home_grid, null);
      GridView gridView = viewGrid.findViewById(R.id.grid_album);
      // All photos are passed, with the cell width computed in onCreate and a count equal to the
      // list size.
      ImageGridAdapter adapter = new ImageGridAdapter(activity, imageInfos, itemWidth, imageInfos.size(), activity.glide);
      gridView.setAdapter(adapter);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // On each click, the paths are rebuilt with removeThumb applied, and the gallery opens
          // at the tapped position.
          List<String> images = new ArrayList<>();
          for (ImageInfo imageInfo : imageInfos) {
            images.add(StringUtils.removeThumb(imageInfo.getFilePath()));
          }
          startActivity(gallerySave(position, images));
        }
      });
      block.addView(viewGrid);
    }
    container.addView(view);
  }

  /**
   * Only the first activity is drawn, even when the response holds more.
   */
  void fillActivities(List<SchoolHuodong> huodongs) {
    View view = header("本校活动",
        new Intent(activity, ArticleListActivity.class)
            .putExtra("schoolId", schoolId).putExtra("mode", mode).putExtra("schoolActivity", true));
    LinearLayout container = view.findViewById(R.id.sub_container);
    container.removeAllViews();

    if (huodongs == null || huodongs.isEmpty()) {
      View viewEmptySchool = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
      container.addView(viewEmptySchool);
    }
    else {
      View viewHuodong = getLayoutInflater().inflate(R.layout.item_school_activity, null);
      SchoolHuodong first = huodongs.get(0);
      ((TextView) viewHuodong.findViewById(R.id.label_title)).setText(first.activitiesName);
      ((TextView) viewHuodong.findViewById(R.id.label_content)).setText(first.activitiesIntroduction);
      // Produces text such as "活动时间：<begin>〜<end>", joining the two dates with a wave dash.
      String timeString = StringUtils.format("活动时间：%s\u301c%s", first.beginDate, first.endDate);
      ((TextView) viewHuodong.findViewById(R.id.label_time)).setText(timeString);
      viewHuodong.setId(R.id.action_school_activity);
      viewHuodong.setTag(R.id.tag_first, first);
      viewHuodong.setOnClickListener(itemClick);
      container.addView(viewHuodong);
    }
    this.container.addView(view);
  }

  void fillArticles(List<SchoolArchive> items) {
    View view = header("本校文章",
        new Intent(activity, ArticleListActivity.class).putExtra("mode", mode).putExtra("schoolId", schoolId));
    LinearLayout container = view.findViewById(R.id.sub_container);
    container.removeAllViews();

    if (items == null || items.isEmpty()) {
      View viewEmptySchool = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
      container.addView(viewEmptySchool);
    }
    else {
      int current = 0;
      for (SchoolArchive item : items) {
        ++ current;
        View view2 = getLayoutInflater().inflate(R.layout.item_log_school, null);
        ((TextView) view2.findViewById(R.id.label_content)).setText(item.archiveTitle);
        // The second line joins the uploader's name and the creation time.
        String time_person = StringUtils.format("%s %s 上传", item.userName, item.createTime);
        ((TextView) view2.findViewById(R.id.label_time)).setText(time_person);
        if (current == items.size()) view2.findViewById(R.id.divider).setVisibility(View.GONE);
        view2.setId(R.id.action_school_article);
        view2.setTag(R.id.tag_first, item);
        view2.setOnClickListener(itemClick);
        container.addView(view2);
      }
    }
    this.container.addView(view);
  }

  /**
   * News rows reuse the article id, so itemClick handles them exactly like articles; only the
   * header intent differs, through its schoolNews extra.
   */
  void fillNews(List<SchoolArchive> news) {
    View view = header("本校新闻",
        new Intent(activity, ArticleListActivity.class)
            .putExtra("mode", mode).putExtra("schoolId", schoolId).putExtra("schoolNews", true));
    LinearLayout container = view.findViewById(R.id.sub_container);
    container.removeAllViews();

    if (news == null || news.isEmpty()) {
      View viewEmptySchool = getLayoutInflater().inflate(R.layout.item_block_empty_school, null);
      container.addView(viewEmptySchool);
    }
    else {
      int current = 0;
      for (SchoolArchive item : news) {
        ++ current;
        View view2 = getLayoutInflater().inflate(R.layout.item_log_school, null);
        ((TextView) view2.findViewById(R.id.label_content)).setText(item.archiveTitle);
        String time_person = StringUtils.format("%s %s 上传", item.userName, item.createTime);
        ((TextView) view2.findViewById(R.id.label_time)).setText(time_person);
        if (current == news.size()) view2.findViewById(R.id.divider).setVisibility(View.GONE);
        view2.setId(R.id.action_school_article);
        view2.setTag(R.id.tag_first, item);
        view2.setOnClickListener(itemClick);
        container.addView(view2);
      }
    }
    this.container.addView(view);
  }

  /**
   * Dispatches on the id set by the fill methods. Announcement and article or news rows open their
   * SchoolArchive through a Weibo wrapper, and the activity row opens SchoolHuodongActivity with
   * its activitiesId.
   */
  View.OnClickListener itemClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (R.id.action_school_announce == v.getId()) {
        SchoolArchive item = (SchoolArchive) v.getTag(R.id.tag_first);
        new Weibo(item).toDetail(activity);
      }
      else if (R.id.action_school_article == v.getId()) {
        SchoolArchive item = (SchoolArchive) v.getTag(R.id.tag_first);
        new Weibo(item).toDetail(activity);
      }
      else if (R.id.action_school_activity == v.getId()) {
        SchoolHuodong item = (SchoolHuodong) v.getTag(R.id.tag_first);
        startActivity(new Intent(activity, SchoolHuodongActivity.class).putExtra("activityId", item.activitiesId));
      }
    }
  };
}
