/*
 * Shows a paged list of articles from one source: a user's article category, a class's archive
 * category, or a school's announcements, activities, news or archives, chosen by Intent extras.
 * onCreate reads the mode and ids, sets the title and screen stat, then fills the adapter from a
 * SharedPreferences cache keyed by source. NewPullList calls loadData for each page, and loadData
 * dispatches to one network loader per source. Each loader maps its items to Weibo, hands them to
 * the pull list, and writes the first page back under the same cache key. Edit and detail results
 * update the column or list, and going back returns the column to the caller.
 */
package cn.norrozo.rrt.ui.dec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.AeduViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.bean.ClassArchiveBaseVM;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.SchoolArchive;
import cn.norrozo.rrt.data.bean.SchoolHuodong;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends BaseActivity implements NewPullList.LoadListener {

    /**
     * Category passed in as the "data" extra: its name titles the page, its categoryId selects the
     * user and class lists and their cache keys, and it is returned to the caller on back, renamed
     * or with itemCount lowered.
     */
    ArticleColumn articleColumn;

    NewPullList<Weibo> pullList;
    LogAdapter adapter;
    /**
     * Defaults to -1 when the extra is absent; classId and schoolId are read only in their own
     * mode and otherwise stay 0.
     */
    long userId;
    long classId;
    long schoolId;
    /**
     * Read without a null check in onCreate, so callers must always supply the "mode" extra.
     */
    DynamicMode mode;

    /**
     * Read only outside user and class mode; if several are true, announce wins over activity, and
     * activity over news, in the title, cacheKey and loadData alike.
     */
    boolean schoolAnnounce, schoolActivity, schoolNews;

    @OnClick(R.id.action_title_back)
    void onTitleBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        articleColumn = (ArticleColumn) getIntent().getSerializableExtra("data");
        userId = getIntent().getLongExtra("userId", -1);
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        // NewPullList holds the pageIndex and pageSize the loaders read, and calls back loadData
        // on this activity as its LoadListener.
        pullList = new NewPullList<Weibo>(findViewById(android.R.id.content), this, false, 10);
        adapter = new LogAdapter(this);
        pullList.setAdapter(adapter);

        String title = "", stat = "";
        if (mode.isUserMode()) {
            title = articleColumn.categoryName;
            stat = "个人空间_日志列表";
        } else if (mode.isClassMode()) {
            classId = getIntent().getLongExtra("classId", 0);
            title = articleColumn.categoryName;
            stat = "班级空间_文章列表";
        } else {
            schoolId = getIntent().getLongExtra("schoolId", 0);
            schoolAnnounce = getIntent().getBooleanExtra("schoolAnnounce", false);
            schoolActivity = getIntent().getBooleanExtra("schoolActivity", false);
            schoolNews = getIntent().getBooleanExtra("schoolNews", false);
            if (schoolAnnounce) {
                title = "公告列表";
                stat = "校园网_本校公告";
            } else if (schoolActivity) {
                title = "活动列表";
                stat = "校园网_本校活动";
            } else if (schoolNews) {
                title = "新闻列表";
                stat = "校园网_本校新闻";
            } else {
                title = "本校文章";
                stat = "校园网_本校文章";
            }
        }
        setMyTitle(title);
        mPageName = title;
        // Editing is offered only on the viewer's own user-mode list with a real category
        // (categoryId > 0); the result returns as Column_Edit.
        if (mode.isUserMode() && UserManager.INSTANCE.isMyself(userId) && articleColumn.categoryId > 0) {
            myTitle.setRightAction("编辑", () -> startActivityForResult(new Intent(activity, ArticleColumnEditActivity.class).putExtra("data", articleColumn), RequestCode.Column_Edit));
        }
        if (!TextUtils.isEmpty(stat)) {
            addScreenStat(stat);
        }
        // Runs after the adapter is attached, so cached items show before the first network page
        // arrives.
        loadCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A removed column is passed straight back to the caller and this screen closes; otherwise
        // only the new name is copied into the held column and the title.
        if (requestCode == RequestCode.Column_Edit && resultCode == Activity.RESULT_OK) {
            ArticleColumn column = (ArticleColumn) data.getSerializableExtra("data");
            if (column.removed) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("data", column));
                finish();
            } else {
                articleColumn.categoryName = column.categoryName;
                myTitle.setTitle(articleColumn.categoryName);
            }
        } else if (requestCode == RequestCode.Item_Detail && resultCode == Activity.RESULT_OK) {
            // A removed item is dropped locally and counted off the column, then the list is
            // refreshed from the server.
            Weibo weibo = (Weibo) data.getSerializableExtra("data");
            if (weibo.removed) {
                articleColumn.itemCount--;
                adapter.remove(weibo);
                pullList.startRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK, so the caller receives the column with any rename or item-count change
        // made here.
        setResult(RESULT_OK, new Intent().putExtra("data", articleColumn));
        finish();
    }

    private void loadCache() {
        // The result is used without a null check, so readCache must return an empty list when
        // nothing is cached.
        List<Weibo> list = SharedPreferences.readCache(cacheKey(), Weibo[].class);
        if (!list.isEmpty()) {
            cacheUsed = true;
            adapter.addData(list);
        }
    }

    private String cacheKey() {
        // Same branch order as loadData; the ids fill the %d slots in order, so user mode with
        // category 5 and user 42 gives "log_list_user_5_42", and a school news list for school 7
        // gives "school_news_list_7".
        return mode.isUserMode() ? StringUtils.format("log_list_user_%d_%d", articleColumn.categoryId, userId) : mode.isClassMode() ? StringUtils.format("log_list_class_%d_%d", articleColumn.categoryId, classId) : schoolAnnounce ? StringUtils.format("school_announce_list_%d", schoolId) : schoolActivity ? StringUtils.format("school_activity_list_%d", schoolId) : schoolNews ? StringUtils.format("school_news_list_%d", schoolId) : StringUtils.format("log_list_school_%d", schoolId);
    }

    @Override
    public void loadData() {
        if (mode.isUserMode()) {
            loadUserLogs();
        } else if (mode.isClassMode()) {
            loadClassLog();
        } else if (schoolAnnounce) {
            loadSchoolAnnouncements();
        } else if (schoolActivity) {
            loadSchoolActivity();
        } else if (schoolNews) {
            loadSchoolNews();
        } else {
            loadSchoolLog();
        }
    }

    private void loadClassLog() {
        // Arguments go in as classId, categoryId, pageIndex, pageSize.
        Network.getNewApi().classArchives(classId, articleColumn.categoryId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassArchiveBaseVM>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassArchiveBaseVM>> response) {
                        // Loading is hidden first so the indicator clears on both success and
                        // error.
                        pullList.hideLoading();
                        Echo.INSTANCE.api("class article list:%s", response);
                        List<Weibo> list = new ArrayList<>();
                        // each item gets its own, increasing timestamp
                        long i = System.currentTimeMillis();
                        if (response.succeed()) {
                            for (ClassArchiveBaseVM vm : response.data) {
                                i++;
                                list.add(new Weibo(vm, i));
                            }
                            // Unlike fillData, this path writes the first page to the cache even
                            // when it is empty.
                            if (pullList.isFirstPage()) {
                                SharedPreferences.writeCache(cacheKey(), list);
                            }
                            pullList.setData(list);
                        } else {
                            // A non-success response goes to the base class's tokenExpired and
                            // nothing is added to the list.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api("class article list:%s", e);
                        onNetError(e);
                    }
                });
    }

    private void loadUserLogs() {
        // This endpoint takes pageSize before pageIndex, the reverse of the other loaders.
        Network.getNewApi().sdk_article_category_articlelist(userId, articleColumn.categoryId, pullList.pageSize, pullList.pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SdkArticle>>>() {
                    @Override
                    public void onSuccess(AeduResponse<List<SdkArticle>> response) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api(response.toString());
                        if (response.succeed()) {
                            List<Weibo> list = new ArrayList<>();
                            for (SdkArticle article : response.data) {
                                list.add(new Weibo(article));
                            }
                            // Routed through fillData so the first page is cached only when it has
                            // items.
                            fillData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        onNetError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    private void loadSchoolLog() {
        // The archive, news and announcement loaders share this shape and differ only in the
        // endpoint; each maps SchoolArchive items one-to-one to Weibo.
        Network.getNewApi().schoolArchives(schoolId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SchoolArchive>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SchoolArchive>> response) {
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<Weibo> list = new ArrayList<>();
                            for (SchoolArchive archive : response.data) {
                                list.add(new Weibo(archive));
                            }
                            fillData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        onNetError(e);
                    }
                });
    }

    private void loadSchoolNews() {
        Network.getNewApi().schoolNews(schoolId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SchoolArchive>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SchoolArchive>> response) {
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<Weibo> list = new ArrayList<>();
                            for (SchoolArchive archive : response.data) {
                                list.add(new Weibo(archive));
                            }
                            fillData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        onNetError(e);
                    }
                });
    }

    private void loadSchoolAnnouncements() {
        Network.getNewApi().schoolAnnouncements(schoolId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SchoolArchive>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SchoolArchive>> response) {
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<Weibo> list = new ArrayList<>();
                            for (SchoolArchive archive : response.data) {
                                list.add(new Weibo(archive));
                            }
                            fillData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        onNetError(e);
                    }
                });
    }

    private void loadSchoolActivity() {
        // Activities come back as SchoolHuodong, which has its own Weibo constructor.
        Network.getNewApi().schoolActivities(schoolId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SchoolHuodong>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SchoolHuodong>> response) {
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<Weibo> list = new ArrayList<>();
                            for (SchoolHuodong huodong : response.data) {
                                list.add(new Weibo(huodong));
                            }
                            fillData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        onNetError(e);
                    }
                });
    }

    private void fillData(List<Weibo> weibos) {
        // Only a non-empty first page is cached, so an empty refresh keeps the previous cache and
        // later pages never overwrite it.
        if (pullList.isFirstPage() && ListUtils.isNotEmpty(weibos)) {
            SharedPreferences.writeCache(cacheKey(), weibos);
        }
        pullList.setData(weibos);
    }

    void detail(Weibo weibo) {
        // School items in an activity list open SchoolHuodongActivity by activityId; every other
        // item opens through Weibo.toDetail.
        if (weibo.fromSchool() && schoolActivity) {
            startActivity(new Intent(activity, SchoolHuodongActivity.class).putExtra("activityId", weibo.activityId));
        } else {
            weibo.toDetail(activity);
        }
    }

    /**
     * Inner class, holding the activity to reach its layout inflater.
     */
    class LogAdapter extends AeduAdapter<Weibo> {
        private ArticleListActivity activity;

        public LogAdapter(ArticleListActivity context) {
            super(context);
            this.activity = context;
        }

        @Override
        public View getViews(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            if (view == null) {
                // Rows are inflated once and their holder is stored as the tag, so recycled views
                // reuse the holder.
                view = activity.getLayoutInflater().inflate(R.layout.item_person_log, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // The last row hides its divider: with 4 items, position 3 is INVISIBLE and positions
            // 0 to 2 are VISIBLE.
            vh.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            vh.display(getItem(position));
            return view;
        }
    }

    /**
     * Non-static inner class, so item clicks can call the activity's detail method directly.
     */
    class ViewHolder extends AeduViewHolder<Weibo> {
        /**
         * Field initializers run after super(view) returns, so findViewById looks up ids inside
         * the row view passed to the constructor.
         */
        TextView labelContent = (TextView) findViewById(R.id.label_log_content);
        TextView labelTime = (TextView) findViewById(R.id.label_log_time);

        View divider = findViewById(R.id.divider_log);

        ViewHolder(View view) {
            super(view);
        }

        @Override
        public void itemClick(Weibo weibo) {
            super.itemClick(weibo);
            // Runs after the base click handling and picks the detail screen for the item's
            // source.
            detail(weibo);
        }

        @Override
        public void display(Weibo weibo) {
            super.display(weibo);
            // User items show only dateTime; class items show uploader and time followed by "上传";
            // other items show the same when dateTime is non-empty and otherwise an activity date
            // range.
            String time = "";
            labelContent.setText(weibo.title);
            if (weibo.fromUser()) {
                time = weibo.dateTime;
            } else if (weibo.fromClass()) {
                time = StringUtils.format("%s %s 上传", weibo.userName, weibo.dateTime);
            } else {
                if (!TextUtils.isEmpty(weibo.dateTime)) {
                    time = StringUtils.format("%s %s 上传", weibo.userName, weibo.dateTime);
                } else {
                    time = StringUtils.format("活动时间：%s\u301c%s", weibo.beginDate, weibo.endDate);
                }
            }
            labelTime.setText(time);
        }
    }
}
