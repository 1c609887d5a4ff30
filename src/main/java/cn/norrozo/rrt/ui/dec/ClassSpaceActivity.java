/*
 * Shows a class space screen as a pull-to-refresh list whose first row summarises the chosen class
 * (album photos, articles, resources) and whose other rows are that class's posts, held as Weibo
 * items. On creation it loads the user's classes, first from cache and then from the network, and
 * selects the first one. That selection drives both the header request (loadClassHeader) and the
 * paged post request (loadClassDynamics, reached through PullList's loadData callback). classItem
 * and the single MyAdapter are shared by the holders, dialogs and listeners, which all reach them
 * through the activity. Results from the detail, album, article and compose screens return through
 * onActivityResult and either patch the list in place or start a new refresh.
 */
package cn.norrozo.rrt.ui.dec;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassDynamic;
import cn.norrozo.rrt.data.bean.ClassHome;
import cn.norrozo.rrt.data.bean.ClassItem;
import cn.norrozo.rrt.data.bean.ClassLog;
import cn.norrozo.rrt.data.bean.ClassSource;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.PraiseUser;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.DynamicListPost;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.desk.WebResourceActivity;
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
import cn.norrozo.rrt.utils.ListUtils;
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
import java.util.Iterator;
import java.util.List;

public class ClassSpaceActivity extends LogBaseActivity implements PullList.LoadListener, ErrorFragment.OnRetryClickListener {
    @BindView(R.id.label_screen_title)
    TextView labelScreenTitle;
    /**
     * The signed-in user's id, read once in onCreate; it keys the cached class list and is passed
     * to the album and article screens.
     */
    private long userId;
    /**
     * Taken from the "mode" intent extra, or a new DynamicMode switched to class mode when the
     * extra is absent; loading and the header setup only happen in class mode.
     */
    DynamicMode mode;
    private PullList pullList;
    /**
     * The holders (ViewHolder, HeaderHolder) reach the adapter through it. onCreate replaces it
     * each time the screen is created.
     */
    private MyAdapter adapter;
    @BindView(R.id.header_class)
    View headerClass;
    /**
     * Set by onTabChanged to true when the friend tab is picked and false for the "me" tab.
     */
    boolean addFriend;

    /**
     * Shared by the back button and the right-hand menu icon; the menu opens only when
     * hideInputPanel returns false, so with the input panel up the first tap just closes it.
     */
    private View.OnClickListener titleClick = view -> {
        if (R.id.action_title_back == view.getId()) {
            onBackPressed();
        } else if (R.id.action_right_image == view.getId()) {
            if (!hideInputPanel()) {
                titleMenu();
            }
        }
    };

    /**
     * onTabChanged drops the last entry of this list, if there is one, before it starts a refresh.
     */
    List<Long> tasks = new ArrayList<>();

    /**
     * Points at headerClass once onCreate has taken the class-mode branch; the back button, right
     * icon and popup anchor are all looked up inside it.
     */
    View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        addScreenStat("班级空间");

        // The focused class is cleared on every creation and written again by classChanged once a
        // class is picked, so a class from an earlier visit is not left in that cache while the
        // class list loads.
        SharedPreferences.writeCache("focus_class", null);
        title = "班级空间";
        userId = UserManager.INSTANCE.getMyId();
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        if (null == mode) {
            mode = new DynamicMode();
            mode.setClassMode();
        }
        setContentView(R.layout.activity_class_space);
        // bind injects labelScreenTitle and headerClass, which headerView and classChanged depend
        // on later.
        ButterKnife.bind(this);
        initParentView();
        // This activity is passed as the LoadListener, so every refresh and page load PullList
        // starts comes back through loadData.
        pullList = new PullList(findViewById(android.R.id.content), this, true, 10);
        // The adapter must exist before loadClasses, because a cache hit calls fillClasses
        // synchronously, and that reaches adapter.notifyDataSetChanged through classChanged.
        adapter = new MyAdapter();
        pullList.listView.setAdapter(adapter);

        onScroll(pullList.pullList);
        if (mode.isClassMode()) {
            headerView = headerClass;
            showTitleRightAction();
            loadClasses();
        }
        headerView.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.action_title_back).setOnClickListener(titleClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRetry() {
    }

    void showTitleRightAction() {
        View rightAction = headerView.findViewById(R.id.action_right_image);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(titleClick);
    }

    /**
     * Called by PullList for both refreshes and further pages. Nothing happens until a class is
     * selected, so refreshes that fire before the class list arrives are dropped. Each call
     * fetches the header again along with the current page of posts.
     */
    @Override
    public void loadData() {
        if (mode.isClassMode()) {
            if (null != classItem) {
                loadClassDynamics();
                loadClassHeader();
            }
        }
    }

    /**
     * Requests page pullList.pageIndex of size pullList.pageSize for the selected class; classItem
     * must be non-null, as loadData and fillClasses ensure before calling.
     */
    private void loadClassDynamics() {
        DynamicListPost post = new DynamicListPost();
        post.setClass();
        post.classId = classItem.classId;
        post.pageIndex = pullList.pageIndex;
        post.pageSize = pullList.pageSize;
        Echo.INSTANCE.api("loadClassDynamics input: %s", post);
        Network.getMobileApi().classDynamicList(post, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassDynamic>> t) {
                        Echo.INSTANCE.api("loadClassDynamics: %s", t);
                        // The loading indicators are stopped before the success check, so they
                        // also stop when the response reports failure.
                        pullList.hideLoading();
                        cancelLoading();
                        if (t.succeed()) {
                            // Each ClassDynamic is wrapped as a Weibo, so list rows, thumbs,
                            // comments and the detail flow all work on one type.
                            List<Weibo> weibos = new ArrayList<>();
                            for (ClassDynamic classDynamic : t.data) {
                                weibos.add(new Weibo(classDynamic));
                            }
                            // Passes false for an empty page; the value reflects only this page,
                            // not how many rows the list already holds.
                            pullList.setListSize(weibos.size() > 0);
                            // Only the first page is cached, under the per-class key (classId 42
                            // gives "space_class_logs_42"), and only the first page replaces the
                            // adapter list; later pages are appended.
                            if (pullList.isFirstPage()) {
                                SharedPreferences.writeCache(cacheKeyForClassLogs(), weibos);
                            }
                            if (pullList.isFirstPage()) {
                                adapter.setList(weibos);
                            } else {
                                adapter.addData(weibos);
                            }
                        } else {
                            // A response that fails its success check goes to tokenExpired, and
                            // the rows already shown stay as they are.
                            tokenExpired(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        cancelLoading();
                    }
                });
    }

    /**
     * Per-class key for the cached first page of posts; needs classItem to be set.
     */
    private String cacheKeyForClassLogs() {
        return StringUtils.format("space_class_logs_%d", classItem.classId);
    }

    /**
     * Per-user key for the cached class list, e.g. userId 7 gives "space_dynamic_classes_7".
     */
    private String cacheKeyForClasses() {
        return StringUtils.format("space_dynamic_classes_%d", userId);
    }

    /**
     * Per-class key for the cached header summary; like the posts key it needs classItem to be
     * set.
     */
    private String cacheKeyForClassHeader() {
        return StringUtils.format("space_class_%d", classItem.classId);
    }


    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RequestCode.Item_Detail == requestCode) {
            if (RESULT_OK == resultCode) {
                // The returned item is located in the list by equality, not by reference, so a
                // deserialised copy still matches the row it came from.
                Weibo weibo = (Weibo) data.getSerializableExtra("data");
                // An updated item is replaced in place. A removed one is dropped from the list and
                // the header reloads.
                if (weibo.updated) {
                    adapter.updateItem(weibo);
                } else if (weibo.removed) {
                    // updateItem is called for the removal too; checkInList sees weibo.removed and
                    // drops the row instead of replacing it.
                    adapter.updateItem(weibo);
                    // After a removal the header summary is requested again so its counts and
                    // lists come from the server afresh.
                    loadClassHeader();
                }
            }
        } else if (RequestCode.Item_New == requestCode) {
            if (RESULT_OK == resultCode) {
                // A new post is shown by refetching from the first page rather than inserting it
                // locally.
                pullList.startRefresh();
            }
        } else if (RequestCode.Class_Album == requestCode) {
            // Album and article screens trigger a refresh whatever result code they return.
            pullList.startRefresh();
        } else if (RequestCode.Class_Article == requestCode) {
            pullList.startRefresh();
        }
    }

    @Override
    protected void addComment(CommentContent comment) {
        adapter.addComment(comment);
    }

    @Override
    protected void commentRemoved(CommentContent comment) {
        adapter.removeComment(comment);
    }

    @Override
    public void onBackPressed() {
        // With the input panel open, back only closes it; a second back finishes the screen.
        if (!hideInputPanel()) {
            finish();
        }
    }

    @Override
    protected void onThumbChanged(boolean isAdd, long logId) {
        adapter.updateThumbState(isAdd, logId);
    }

    /**
     * Rebuilt by each chooseClass call; choiceClick dismisses whichever dialog was built last.
     */
    Dialog choiceDialog;

    /**
     * Created on first use by titleMenu and reused after that.
     */
    Popup popup;

    /**
     * Shows cached classes at once and then asks the server. For example, a cache of two classes
     * fills the screen and starts a refresh; a server list of three then overwrites the cache and
     * runs fillClasses again, which reselects the first class and refreshes once more.
     */
    void loadClasses() {

        List<ClassItem> classItems = SharedPreferences.readCache(cacheKeyForClasses(), ClassItem[].class);
        if (!classItems.isEmpty()) {
            fillClasses(classItems);
        }
        Network.getNewApi().dynamicClasses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassItem>> t) {
                        Echo.INSTANCE.api("load classes: %s", t);
                        if (t.succeed()) {
                            List<ClassItem> classItems = t.data;
                            // Only a non-empty server list is written to the cache; an empty one
                            // shows the no-class panel and leaves any cached list in place.
                            if (!classItems.isEmpty()) {
                                SharedPreferences.writeCache(cacheKeyForClasses(), classItems);
                                fillClasses(classItems);
                            } else {
                                onClassEmpty();
                            }
                        } else {
                            tokenExpired(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onNetError(e);
                    }
                });
    }


    /**
     * Swaps the post list for the empty-class panel. The create-class action appears only for
     * users that isTeacherOrLeader accepts, while the join action is wired for everyone.
     */
    void onClassEmpty() {
        findViewById(R.id.container_list).setVisibility(View.GONE);
        findViewById(R.id.container_class_null).setVisibility(View.VISIBLE);
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            View addClass = findViewById(R.id.action_add_class);
            addClass.setVisibility(View.VISIBLE);
            addClass.setOnClickListener(classClick);
        }
        findViewById(R.id.action_join_class).setOnClickListener(classClick);
    }

    /**
     * Makes the title controls visible and selects the first class, even if another was picked
     * before. It then updates the title and the focus cache, restarts the post list and fetches
     * the header.
     */
    private void fillClasses(List<ClassItem> classItems) {
        findViewById(R.id.action_title).setVisibility(View.VISIBLE);
        findViewById(R.id.action_right_image).setVisibility(View.VISIBLE);
        findViewById(R.id.container_title_menu).setVisibility(View.VISIBLE);
        // The list is emptied and refilled rather than replaced, keeping the same object that
        // chooseClass passes to ChoiceAdapter.
        myClasses.clear();
        myClasses.addAll(classItems);
        classItem = classItems.get(0);
        classChanged();
        pullList.startRefresh();
        loadClassHeader();
    }

    /**
     * Opens the join-class or create-class web page through openUrlWithToken, depending on which
     * empty-panel action was tapped.
     */
    View.OnClickListener classClick = view -> {
        int id = view.getId();
        if (R.id.action_join_class == id) {
            openUrlWithToken("http://api.school-site.example/apph5/html/jionClass/index.html");
        } else if (R.id.action_add_class == id) {
            openUrlWithToken("http://api.school-site.example/apph5/html/class/index.html?token=%s");
        }
    };

    @OnClick(R.id.action_title)
    void onActionTitle() {
        if (!hideInputPanel()) {
            chooseClass();
        }
    }

    /**
     * Builds a new dialog listing myClasses on each call; its window attributes are copied and
     * then overridden so the dialog spans screenWidth.
     */
    void chooseClass() {
        choiceDialog = new Dialog(activity, R.style.MyDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_class_choice, null);
        TextView title = view.findViewById(R.id.title);
        title.setText("选择班级");
        ListView listView = view.findViewById(R.id.listView);
        ChoiceAdapter adapter = new ChoiceAdapter(activity, myClasses);
        listView.setAdapter(adapter);

        choiceDialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(choiceDialog.getWindow().getAttributes());
        lp.width = screenWidth;
        choiceDialog.getWindow().setAttributes(lp);

        showDialog(choiceDialog);
    }


    /**
     * Each row's tag holds its ClassItem, set in ChoiceAdapter.getViews. After dismissing, the
     * tapped class becomes current, is persisted and shown in the title, and the header and posts
     * reload.
     */
    private View.OnClickListener choiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            choiceDialog.dismiss();
            classItem = (ClassItem) view.getTag();
            classChanged();
            loadClassHeader();
            pullList.refresh();
        }
    };

    /**
     * Requires a non-null classItem: it stores it under focus_class, shows its name as the title
     * and redraws the list so the header row picks up the class image and slogan.
     */
    private void classChanged() {
        SharedPreferences.writeCache("focus_class", classItem);
        labelScreenTitle.setText(classItem.className);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a toast and returns false when no class has loaded yet, so the header actions do
     * nothing in that case.
     */
    private boolean choosedClass() {
        if (null == classItem) {
            toast("班级未加载成功");
        }
        return null != classItem;
    }

    List<ClassItem> myClasses = new ArrayList<>();

    /**
     * Reuses recycled rows through a ViewHolderClass kept in the row's tag. The click listener is
     * attached once when the row is inflated, but the ClassItem tag is rewritten on every bind, so
     * a recycled row reports its current class. With three classes, rows 0 and 1 show a divider
     * and row 2 hides it while keeping its space.
     */
    private class ChoiceAdapter extends AeduAdapter<ClassItem> {

        public ChoiceAdapter(Context context, List<ClassItem> items) {
            super(context, items);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolderClass vh;
            if (null == convertView) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                vh = new ViewHolderClass();
                vh.container = convertView.findViewById(R.id.container_choice_item);
                vh.label = convertView.findViewById(R.id.label_class_name);
                vh.divider = convertView.findViewById(R.id.divider);
                vh.container.setOnClickListener(choiceClick);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolderClass) convertView.getTag();
            }

            ClassItem classItem = getItem(position);
            vh.container.setTag(classItem);
            vh.label.setText(classItem.className);
            vh.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    private class ViewHolderClass {
        View container;
        TextView label;
        View divider;
    }

    /**
     * Null until fillClasses runs; loadData, choosedClass and the header code check for null,
     * while the cache-key methods and loadClassHeader expect a value.
     */
    private ClassItem classItem;

    /**
     * Shows the cached summary for the selected class at once, then asks the server for it with
     * the three item counts below; a successful reply overwrites the cache and redraws the header.
     */
    private void loadClassHeader() {
        ClassHome classHome = SharedPreferences.readSingleCache(cacheKeyForClassHeader(), ClassHome.class);
        if (null != classHome) {
            fillClassHome(classHome);
        }
        Network.getNewApi().classHome(classItem.classId, classPhotoCount, classLogCount, classSourceCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ClassHome>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ClassHome> t) {
                        Echo.INSTANCE.api("class home:%s", t);
                        if (t.succeed()) {
                            SharedPreferences.writeCache(cacheKeyForClassHeader(), t.data);
                            fillClassHome(t.data);
                        } else {
                            tokenExpired(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("class home:%s", e);
                        onNetError(e);
                    }
                });
    }

    void fillClassHome(ClassHome classHome) {
        adapter.setClassHome(classHome);
    }

    /**
     * Item counts sent with the header request: photos, articles and resources, in the order
     * classHome takes them.
     */
    int classPhotoCount = 3;
    int classLogCount = 4;
    int classSourceCount = 3;

    /**
     * Holds the posts as Weibo items and adds one header row in front of them. The header shows
     * the class summary, and every other row shows a post through ViewHolder.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {

        /**
         * Null until the first header load, cached or fetched; until then the header shows no
         * album and no article or resource lists.
         */
        private ClassHome classHome;

        int itemWidth;

        /**
         * Starts true and is set by onTabChanged; true means the friend tab is the chosen one.
         */
        boolean tabFriendFocused;

        public MyAdapter() {
            super(activity);

            int horSpacing = DensityUtil.dp2px(1.5f) * 2;
            int containerPadding = DensityUtil.dp2px(10f) * 2;
            // Width of one album cell in three columns: if dp2px(1.5f) gives 3 and dp2px(10f)
            // gives 20 on a 1080 px screen, the result is (1080 - 6 - 40) / 3 = 344.
            itemWidth = (DensityUtil.screenWidth - horSpacing - containerPadding) / 3;

            tabFriendFocused = true;
        }

        @Override
        public int getCount() {
            // One extra row for the header, so 5 posts give 6 rows.
            return super.getCount() + 1;
        }

        public void setClassHome(ClassHome classHome) {
            this.classHome = classHome;
            notifyDataSetChanged();
        }

        /**
         * Wraps each photo path in an ImageInfo for the grid. A tap opens the gallery over all
         * paths at the tapped position, unless the tap only closed the input panel.
         */
        void showAlbums(GridView gridView, List<UserSpacePhoto> photos) {
            List<ImageInfo> list = new ArrayList<>();
            for (UserSpacePhoto photo : photos) {
                ImageInfo info = new ImageInfo();
                info.setFilePath(photo.path);
                list.add(info);
            }

            ImageGridAdapter myGridAdapter = new ImageGridAdapter(activity, list, itemWidth, list.size(), activity.glide);
            gridView.setAdapter(myGridAdapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (!hideInputPanel()) {
                    List<String> paths = new ArrayList<>();
                    for (ImageInfo info : list) {
                        paths.add(info.getFilePath());
                    }
                    startActivity(gallerySave(position, paths));
                }
            });
        }

        /**
         * Builds one article or resource row for the header. obj goes into tag_first so
         * adapterClick can tell the two kinds apart, and the row's thumbnail shows only the first
         * image.
         */
        View itemView(Object obj, String label, String time, List<String> images, List<? extends Object> originList) {
            View itemView = getLayoutInflater().inflate(R.layout.item_space, null);
            itemView.setId(R.id.user_home_item);
            itemView.setTag(R.id.tag_first, obj);
            itemView.setOnClickListener(adapterClick);

            TextView labelLog = itemView.findViewById(R.id.label_content);
            labelLog.setText(label);
            TextView labelTime = itemView.findViewById(R.id.label_time);
            labelTime.setText(time);

            ImageView imageWeibo = itemView.findViewById(R.id.image_weibo);

            // Whether a row is last comes from the position of obj in originList; with four
            // articles, only the fourth row hides its divider.
            boolean last = originList.indexOf(obj) == originList.size() - 1;
            View divider = itemView.findViewById(R.id.divider);
            divider.setVisibility(last ? View.GONE : View.VISIBLE);
            if (null != images && !images.isEmpty()) {
                imageWeibo.setVisibility(View.VISIBLE);
                GlideTools.crop(glide, imageWeibo, images.get(0));
                imageWeibo.setOnClickListener(view -> {
                    startActivity(gallerySave(0, images));
                });
            } else {
                imageWeibo.setVisibility(View.GONE);
            }
            return itemView;
        }

        void showClassLogs(LinearLayout containerLog, List<ClassLog> classLogs) {
            if (!checkEmpty(containerLog, classLogs, "您还没有上传过日志，赶紧去上传吧！")) {
                for (ClassLog classLog : classLogs) {
                    View itemView = itemView(classLog, classLog.title, classLog.pubTime, classLog.imagesUrl, classLogs);
                    containerLog.addView(itemView);
                }
            }
        }

        boolean checkEmpty(LinearLayout container, List<? extends Object> list) {
            return checkEmpty(container, list, "");
        }

        /**
         * The container is emptied on every call, so redrawing the header does not stack old rows.
         * A placeholder is added only for an empty list, and its notice text is replaced only when
         * notice is non-empty; the two-argument form keeps the layout's own text.
         */
        boolean checkEmpty(LinearLayout container, List<? extends Object> list, String notice) {
            container.removeAllViews();
            boolean empty = list.isEmpty();
            if (empty) {
                View logEmpty = getLayoutInflater().inflate(R.layout.item_block_empty_other, null);
                if (!TextUtils.isEmpty(notice)) {
                    TextView labelNotice = logEmpty.findViewById(R.id.label_notice);
                    labelNotice.setText(notice);
                }
                container.addView(logEmpty);
            }
            return empty;
        }

        void showClassSources(LinearLayout container, List<ClassSource> sources) {
            if (!checkEmpty(container, sources)) {
                for (ClassSource source : sources) {
                    // A resource row's second line combines the uploader's name and the creation
                    // time; resources pass an empty image list, so they get no thumbnail.
                    String time = StringUtils.format("%s %s 上传", source.applyName, source.createTime);
                    container.addView(itemView(source, source.resourceName, time, new ArrayList<>(), sources));
                }
            }
        }


        /**
         * The header row is inflated anew on every call, so it gets a fresh HeaderHolder with new
         * bindings each time. Post rows reuse convertView through the ViewHolder in its tag.
         * getItemViewType keeps the two kinds from being recycled into each other.
         */
        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            View view;
            if (0 == getItemViewType(position)) {
                view = getLayoutInflater().inflate(R.layout.include_person_header, null);
                HeaderHolder headerHolder = new HeaderHolder(view, activity);
                if (mode.isClassMode()) {
                    classHeader(headerHolder);
                    if (null != classItem) {
                        // The class image and slogan are filled only once a class is selected;
                        // before that the class header block keeps its layout visibility.
                        view.findViewById(R.id.container_class_header).setVisibility(View.VISIBLE);

                        ImageView classImage = view.findViewById(R.id.header_class_image);
                        GlideTools.show(glide, classImage,classItem.classFace);
                        TextView labelDescription = view.findViewById(R.id.label_class_description);
                        labelDescription.setText(classItem.slogan);
                    }
                }
            } else {
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.item_class_dynamic, null);
                    ViewHolder holder = new ViewHolder(convertView);
                    holder.setActivity(activity);
                    convertView.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                // The header occupies row 0, so list row k shows post k - 1.
                Weibo weibo = getItem(position-1);
                holder.display(weibo);
                // The avatar is loaded after display, keyed by the post's userId.
                GlideTools.avatar(glide,holder.avatarView,weibo.userId);
                view = convertView;
            }
            return view;
        }

        /**
         * Configures the shared header layout for class use. The row is kept invisible, holding
         * its space, until a class is known; the tab blocks for other modes are hidden, and the
         * album and lists are filled only after classHome arrives.
         */
        private void classHeader(HeaderHolder headerHolder) {
            headerHolder.containerItem.setVisibility(null != classItem ? View.VISIBLE : View.INVISIBLE);
            headerHolder.actionImages.setText("班级相册");
            headerHolder.actionWeibos.setText("班级文章");
            headerHolder.actionLogs.setText("班级资源");

            headerHolder.containerTabMe.setVisibility(View.GONE);
            headerHolder.containerTabOther.setVisibility(View.GONE);
            headerHolder.containerSecondBlock.setVisibility(View.VISIBLE);
            headerHolder.containerTabClass.setVisibility(View.VISIBLE);
            if (null != classHome) {
                // An empty photo list shows the placeholder with its notice instead of the grid;
                // otherwise the grid is rebuilt from the photos.
                if (classHome.photos.isEmpty()) {
                    headerHolder.albumEmpty.setVisibility(View.VISIBLE);
                    TextView labelNotice = headerHolder.albumEmpty.findViewById(R.id.label_notice);
                    labelNotice.setText("您还没有上传过图片，赶紧去上传吧！");
                    headerHolder.imageGrid.setVisibility(View.GONE);
                } else {
                    headerHolder.albumEmpty.setVisibility(View.GONE);
                    headerHolder.imageGrid.setVisibility(View.VISIBLE);
                    showAlbums(headerHolder.imageGrid, classHome.photos);
                }

                // Articles fill the weibo list container and resources fill the log list
                // container, matching the labels set above.
                showClassLogs(headerHolder.containerWeiboList, classHome.archives);
                showClassSources(headerHolder.containerLogList, classHome.sources);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0 == position ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Opens the gallery on images starting at the given position.
         */
        void galleryy(List<String> images, int position) {
            startActivity(gallerySave(position, images));
        }

        /**
         * Opens the liker list with the response and PraisePost that setThumbs prepared, unless
         * the tap only closed the input panel.
         */
        void thumbUsers(AeduResponse<List<CommonUser>> aeduResponse, PraisePost post) {
            if (!hideInputPanel()) {
                startActivity(new Intent(activity, UserListActivity.class)
                        .putExtra("users", aeduResponse)
                        .putExtra("praisePost", post)
                );
            }
        }

        /**
         * The intent carries userId and mode, but it is started only when a class is selected; its
         * result (Class_Album) triggers a refresh.
         */
        void images() {
            Intent intent = new Intent(activity, AlbumGridActivity.class);
            intent.putExtra("userId", userId)
                    .putExtra("mode", mode);
            if (choosedClass()) {
                intent.putExtra("classId", classItem.classId);
                startActivityForResult(intent, RequestCode.Class_Album);
            }
        }

        /**
         * Opens the class article list for the selected class; on return, Class_Article refreshes
         * the list.
         */
        void logs() {
            if (choosedClass()) {
                Intent intent = new Intent(activity, ArticleColumnListActivity.class);
                intent.putExtra("userId", userId).putExtra("mode", mode);
                if (mode.isClassMode()) {
                    intent.putExtra("classId", classItem.classId);
                }
                startActivityForResult(intent, RequestCode.Class_Article);
            }

        }

        /**
         * Opens the resource list for the selected class without waiting for a result, so
         * returning from it does not refresh.
         */
        void resources() {
            if (choosedClass()) {
                startActivity(new Intent(activity, ClassResourceListActivity.class)
                        .putExtra("classId", classItem.classId));
            }
        }


        /**
         * Opens a single resource in the web resource screen, wrapped as a WebItem.
         */
        void resource(ClassSource classSource) {
            startActivity(new Intent(activity, WebResourceActivity.class)
                    .putExtra("data", new WebItem(classSource))
            );
        }


        /**
         * focusTab is true for the "me" tab. Picking the friend tab passes false, which sets both
         * addFriend and tabFriendFocused to true; either choice redraws the list and restarts
         * loading.
         */
        void onTabChanged(boolean focusTab) {
            addFriend = !focusTab;
            tabFriendFocused = !focusTab;
            notifyDataSetChanged();

            if (!tasks.isEmpty()) {
                tasks.remove(tasks.size() - 1);
            }
            startLoading();
            pullList.refresh();
        }

        /**
         * Redraws only when the post was found; checkInList has already removed or replaced it by
         * then.
         */
        void updateItem(Weibo weibo) {
            if (checkInList(weibo, getList())) {
                notifyDataSetChanged();
            }
        }

        /**
         * Finds the item by equality and changes the given list in place. removed wins over
         * updated when both are set, and an item that is absent, or has neither flag, leaves the
         * list unchanged but is still reported when present.
         */
        private boolean checkInList(Weibo item, List<Weibo> originList) {
            boolean contained = false;
            int index = originList.indexOf(item);
            if (index > -1) {
                contained = true;
                if (item.removed) {
                    originList.remove(index);
                } else if (item.updated) {
                    originList.set(index, item);
                }
            }
            return contained;
        }

        /**
         * For example, praiseCount 4 with isAdd true becomes 5 and isPraise becomes true; the
         * change applies to the listed instance returned by getItemByLogId.
         */
        void updateThumbState(boolean isAdd, long newsId) {
            Weibo weibo = getItemByLogId(newsId);
            if (null != weibo) {
                weibo.isPraise = isAdd;
                if (isAdd) {
                    weibo.praiseCount++;
                } else {
                    weibo.praiseCount--;
                }
                int index = getList().indexOf(weibo);
                if (index > -1) {
                    getList().set(index, weibo);
                }
                notifyDataSetChanged();
            }
        }

        Weibo getItemByLogId(long newsId) {
            // A probe Weibo with only activityId set is used for the lookup, so the match rests on
            // Weibo's equality; the stored instance is returned so that edits reach the displayed
            // row.
            Weibo w = new Weibo();
            w.activityId = newsId;
            return getList().contains(w) ? getList().get(getList().indexOf(w)) : null;
        }

        void addComment(CommentContent comment) {
            Weibo weibo = getItemByLogId(comment.logId);
            if (null != weibo) {
                weibo.commentCentent.add(comment);
                notifyDataSetChanged();
            }
        }

        void removeComment(CommentContent comment) {
            Weibo weibo = getItemByLogId(comment.logId);
            if (null != weibo) {
                weibo.commentCentent.remove(comment);
                notifyDataSetChanged();
            }
        }

        /**
         * Starts a top-level comment: 0 and an empty author name are passed as the reply target,
         * and the input panel opens with an empty hint.
         */
        public void comment(Weibo weibo) {
            convertCommentItem(weibo, 0L, "");
            showInputPanel("");
        }

        /**
         * Tapping someone else's comment starts a reply to that comment and its author. Tapping
         * one's own comment deletes it instead, after logId is set so the removal request knows
         * which post it belongs to.
         */
        public void comment(Weibo weibo, CommentContent comment) {
            if (!UserManager.INSTANCE.isMyself(comment.userId)) {
                convertCommentItem(weibo, comment.commenId, comment.author);
                showInputPanel(StringUtils.format("回复：%s", comment.author));
            } else {
                comment.logId = weibo.activityId;
                removeCommentApi(weibo, comment);
            }
        }

        public void thumb(Weibo weibo) {
            thumbNmapi(weibo);
        }

        public void userDetail(long userId) {
            toUserSpace(userId);
        }
    }

    /**
     * Fills one post row. display writes the tags that the click handlers read back, and
     * setActivity must run before display because setBody and the image grid use the activity's
     * glide and resources.
     */
    class ViewHolder {
        @BindView(R.id.avatar_drawee)
        ImageView avatarView;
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
        @BindView(R.id.container_normal)
        View containerNormal;
        @BindView(R.id.container_forward)
        View containerForward;

        @BindView(R.id.divider_thumb_comment)
        View dividerThumbComment;
        @BindView(R.id.container_list_item)
        View containerListItem;

        /**
         * Number of image columns once a post has three or more images; fewer images use one
         * column each.
         */
        private int gridColumnCount = 3;

        private BaseActivity activity;


        @OnClick(R.id.avatar_drawee)
        void onAvatar(View view) {
            // display stored weibo.userId here, so the tag is a boxed long that the cast unboxes.
            long userId = (long) view.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        @OnClick(R.id.action_thumb)
        void onThumb(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            adapter.thumb(weibo);
        }

        @OnClick(R.id.action_comment)
        void onComment(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            adapter.comment(weibo);
        }

        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View view) {
            // Both tags are written by setThumbs: the prepared liker response and the matching
            // PraisePost.
            AeduResponse<List<CommonUser>> aeduResponse = (AeduResponse<List<CommonUser>>) view.getTag(R.id.tag_first);
            PraisePost post = (PraisePost) view.getTag(R.id.tag_second);
            adapter.thumbUsers(aeduResponse, post);
        }

        @OnClick(R.id.container_list_item)
        void onContainerListItem(View view) {
            Weibo log = (Weibo) view.getTag(R.id.tag_first);
            // Opens the post detail through the holder's activity, which must have been set by
            // setActivity.
            log.toDetail(activity);
        }

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * The tags are rewritten on every bind, so a recycled row's handlers act on the post now
         * shown rather than the earlier one.
         */
        void display(Weibo weibo) {
            avatarView.setTag(R.id.tag_first, weibo.userId);
            containerListItem.setTag(R.id.tag_first, weibo);
            labelUserName.setText(weibo.userName);
            labelTime.setText(weibo.dateTime);
            setBody(weibo);
            setThumbComments(weibo);
        }

        private void setBody(Weibo weibo) {
            // Shared posts use the forward layout, showing title, body and the first image only;
            // other posts use the normal layout with text and an image grid.
            if (weibo.isClassForward()) {
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView forwardImage = containerForward.findViewById(R.id.image_forward);
                TextView userName = containerForward.findViewById(R.id.label_forward);
                userName.setText(weibo.title);
                TextView labelContent = containerForward.findViewById(R.id.label_forward_title);
                labelContent.setText(weibo.body);

                if (!weibo.imagesUrl.isEmpty()) {
                    forwardImage.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, forwardImage, weibo.imagesUrl.get(0));
                } else {
                    forwardImage.setVisibility(View.GONE);
                }
            } else {
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);

                String content = weibo.body;
                labelContent.setVisibility(View.VISIBLE);

                // A body longer than 123 characters is cut to its first 123, and only in that case
                // is a non-empty title placed on the line above it. A 100-character body is shown
                // whole without its title.
                if (content.length() > charCountMax) {
                    content = content.substring(0, charCountMax);
                    if (!TextUtils.isEmpty(weibo.title)) {
                        content = StringUtils.format("%s\n%s", weibo.title, content);
                    }
                }

                labelContent.setText(content);
                if (!weibo.imagesUrl.isEmpty()) {
                    showGridImageView(weibo.imagesUrl);
                } else {
                    gridImages.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sizes the grid so it shows every row without scrolling, up to three rows. Example: 5
         * images, a 1080 px screen, with dp2px giving 3 for 1.5, 20 for 10 and 16 for 8, gives 2
         * rows, 3 columns and spacing 3. That leads to a usable width of 1080 - 6 - 40 = 1034 and
         * a cell of 344, for a height of 344 * 2 + 3 + 32 = 723.
         */
        private void showGridImageView(List<String> images) {
            int count = images.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);
            //最多显示9张图片
            int rows;
            // Row count is the ceiling of count / columns: 4 images give 2 rows, 6 give 2 and 7
            // give 3, and any count above 9 is cut to 3 rows below.
            if (count % gridColumnCount != 0) {
                rows = count / gridColumnCount + 1;
            } else {
                rows = count / gridColumnCount;
            }
            rows = rows > 3 ? 3 : rows;

            int pad = DensityUtil.dp2px(8);
            //小图的间距
            int splitWidth = 0;
            // Spacing depends on the column count: 2 columns get 2 dp, 3 columns get 1.5 dp, and a
            // single image keeps 0.
            switch (images.size() > gridColumnCount ? gridColumnCount : images.size()) {
                case 2:
                    splitWidth = DensityUtil.dp2px(2);
                    break;
                case 3:
                    splitWidth = DensityUtil.dp2px(1.5f);
                    break;
            }

            //最大显示的图片数量
            int maxImageCount = 9;

            gridImages.setVerticalSpacing(splitWidth);
            gridImages.setHorizontalSpacing(splitWidth);
            int meWidth = DensityUtil.dp2px(10f);
            int usableWidth = DensityUtil.screenWidth - ((images.size() > gridColumnCount ? gridColumnCount : images.size()) - 1) * splitWidth - meWidth * 2;
            int onceWidth = usableWidth / (images.size() > gridColumnCount ? gridColumnCount : images.size());
            gridImages.setNumColumns(images.size() > gridColumnCount ? gridColumnCount : images.size());
            gridImages.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, onceWidth * rows + splitWidth * (rows - 1) + pad * 2));
            //适配器

            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                // Each path is passed through removeThumb and nmapiFilePath before going into the
                // grid, and each entry is marked as uploaded.
                String filePath = StringUtils.nmapiFilePath(StringUtils.removeThumb(images.get(i)));
                ImageInfo imageInfo = new ImageInfo(filePath);
                imageInfo.setUpload(true);
                imageInfos.add(imageInfo);
            }
            // The grid adapter is told to show at most nine cells, so 12 images show 9, while a
            // tap still hands all 12 paths to the gallery.
            int imageCount = imageInfos.size() > maxImageCount ? maxImageCount : imageInfos.size();
            gridImages.setAdapter(new ImageGridAdapter(activity, imageInfos, onceWidth, imageCount, activity.glide));
            gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item id, not the position, is used as the gallery's start index, and an
                    // id of -1 opens nothing.
                    if (id != -1) {
                        List<String> paths = new ArrayList<>();
                        for (ImageInfo info : imageInfos) {
                            paths.add(info.getFilePath());
                        }
                        adapter.galleryy(paths, (int) id);
                    }
                }
            });
        }

        /**
         * Prepares the liker list in place on the Weibo itself: it drops the first entry with
         * userId 0 and removes the current user's entry, then puts it back at the front when
         * isPraise is set.
         */
        private void setThumbComments(Weibo weibo) {
            boolean noComment = weibo.commentCentent.isEmpty();
            List<PraiseUser> praiseUsers = weibo.praiseUsers;

            PraiseUser removedUser = null;
            for (PraiseUser praiseUser : praiseUsers) {
                if (0 == praiseUser.userId) {
                    removedUser = praiseUser;
                    break;
                }
            }
            if (null != removedUser) {
                praiseUsers.remove(removedUser);
            }

            iconThumb.setImageResource(weibo.isPraise ? R.drawable.dec_thumbed : R.drawable.dec_thumb);

            PraiseUser myPraise = new PraiseUser();
            myPraise.userId = UserManager.INSTANCE.getMyId();
            myPraise.userName = UserManager.INSTANCE.getMyName();
            // Removal relies on PraiseUser equality, since myPraise is a new object holding only
            // the current user's id and name.
            praiseUsers.remove(myPraise);
            if (weibo.isPraise) {
                praiseUsers.add(0, myPraise);
            }

            boolean noThumb = praiseUsers.isEmpty();
            // The thumb-and-comment block is hidden when there is neither; the divider inside it
            // shows only when both likes and comments are present.
            if (noComment && noThumb) {
                containerThumbComment.setVisibility(View.GONE);
            } else {
                containerThumbComment.setVisibility(View.VISIBLE);
                if (noComment || noThumb) {
                    dividerThumbComment.setVisibility(View.GONE);
                } else {
                    dividerThumbComment.setVisibility(View.VISIBLE);
                }
            }

            // setThumbs runs after the list is adjusted, so the current user's name comes first
            // when they liked the post.
            setThumbs(weibo);
            setComments(weibo);
        }

        private void setComments(Weibo weibo) {
            actionComment.setTag(R.id.tag_first, weibo);
            List<CommentContent> commentCentent = weibo.commentCentent;
            // Rows are recycled, so the container is cleared before the comment views are rebuilt,
            // one TextView per comment.
            if (commentCentent.isEmpty()) {
                labelCommentCount.setVisibility(View.GONE);
                containerComments.setVisibility(View.GONE);
            } else {
                containerComments.setVisibility(View.VISIBLE);
                containerComments.removeAllViews();
                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(commentCentent.size()));
                for (CommentContent commentContent : commentCentent) {
                    TextView commentItem = new TextView(activity);

                    commentItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_b));
                    commentItem.setId(R.id.dynamic_comment_item);
                    commentItem.setOnClickListener(onClickListener);
                    commentItem.setTextColor(activity.getResources().getColor(R.color.atcontentcolor));
                    commentItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    String name = TextUtils.isEmpty(commentContent.author) ? "" : commentContent.author;
                    //自己的名字也需要转换成蓝色字体html
                    name = "<font color='#576a98'>" + name + "</font>";
                    // The comment and its post go into tags that onClickListener reads back when
                    // the line is tapped.
                    commentItem.setTag(R.id.tag_first, commentContent);
                    commentItem.setTag(R.id.tag_second, weibo);
                    String beCommentName = "";
                    beCommentName = TextUtils.isEmpty(commentContent.toUserDisplayName) ? beCommentName : commentContent.toUserDisplayName;
                    String content = TextUtils.isEmpty(commentContent.body) ? "" : commentContent.body;
                    //回复的名字也需要转换成蓝色网页
                    String comment;
                    // Without a reply target the line reads name : text; with one, the target's
                    // name is inserted after the reply word, and both names get the same font
                    // colour.
                    if (TextUtils.isEmpty(beCommentName)) {
                        comment = name + " : " + content;
                    } else {
                        beCommentName = "<font color='#576a98'>" + beCommentName + "</font>";
                        comment = name + " 回复 " + beCommentName + " : " + content;
                    }
                    commentItem.setText(StringUtils.fromHtml(String.format(activity.getString(R.string.html), comment)));
                    containerComments.addView(commentItem);
                }
            }
        }

        /**
         * The count label shows praiseCount, while the names come from the de-duplicated liker
         * list, capped at five. For example, seven distinct likers with praiseCount 7 show the
         * first five names followed by a suffix carrying 7. Exactly five distinct likers also get
         * the suffix.
         */
        private void setThumbs(Weibo weibo) {
            actionThumb.setTag(R.id.tag_first, weibo);
            List<PraiseUser> thumbs = weibo.praiseUsers;
            if (thumbs.isEmpty()) {
                labelThumbCount.setVisibility(View.GONE);
                containerThumbs.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(weibo.praiseCount));

                containerThumbs.setVisibility(View.VISIBLE);

                List<CommonUser> commonUsers = new ArrayList<>();
                List<String> names = new ArrayList<>();
                int nameShowCount = 5;
                List<PraiseUser> thumbUsers = ListUtils.unique(thumbs);
                for (PraiseUser praiseUser : thumbUsers) {
                    commonUsers.add(new CommonUser(praiseUser));
                    if (names.size() < nameShowCount) {
                        names.add(praiseUser.userName);
                    }
                }
                // The full de-duplicated user list is wrapped in a response so UserListActivity
                // receives the same shape the network layer returns.
                AeduResponse response = new AeduResponse();
                response.data = commonUsers;
                containerThumbs.setTag(R.id.tag_first, response);
                containerThumbs.setTag(R.id.tag_second, new PraisePost(weibo));

                String label = StringUtils.joinByComma(names);

                if (thumbUsers.size() >= nameShowCount) {
                    label = StringUtils.format("%s等%d人赞", label, weibo.praiseCount);
                }

                labelThumbs.setText(label);
            }
        }

        /**
         * Handles taps on comment lines: it copies the post's source onto the comment, then hands
         * both to adapter.comment, which decides between reply and delete.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (R.id.dynamic_comment_item == id) {
                    Weibo weibo = (Weibo) view.getTag(R.id.tag_second);
                    CommentContent comment = (CommentContent) view.getTag(R.id.tag_first);
                    comment.sourceType = weibo.source;
                    adapter.comment(weibo, comment);
                }
            }
        };


    }

    /**
     * Handles taps on header rows built by itemView. A ClassSource opens the web resource screen,
     * a ClassLog is wrapped as a Weibo and opens its detail, and other tags are ignored.
     */
    View.OnClickListener adapterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!hideInputPanel()) {
                Object obj = view.getTag(R.id.tag_first);
                if (obj instanceof ClassSource) {
                    ClassSource classSource = (ClassSource) obj;
                    adapter.resource(classSource);
                } else if (obj instanceof ClassLog) {
                    ClassLog classLog = (ClassLog) obj;
                    Weibo weibo = new Weibo(classLog);
                    weibo.toDetail(activity);
                }

            }
        }
    };

    /**
     * Entries of the compose popup, in menu order; each id becomes the row's view id, which
     * popClick matches to choose the screen.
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

    /**
     * Body length above which setBody cuts the text and adds the title.
     */
    static final int charCountMax = 123;
    static final int imageMaxCount = 9;

    /**
     * Fills the popup with one row per Filter in declaration order and a divider between rows but
     * not after the last; two filters give one divider.
     */
    class Popup extends BasePopupPanel {

        public Popup(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
            LinearLayout container = contentView.findViewById(R.id.container);
            container.removeAllViews();
            List<Filter> filters = new ArrayList<>(Arrays.asList(Filter.values()));

            int index = 0;
            int size = filters.size();

            for (Filter filter : filters) {
                ++index;
                boolean showDivider = index < size;
                fillAction(container, filter, showDivider);
            }
        }

        void fillAction(LinearLayout container, Filter filter, boolean showDivider) {
            View itemView = getLayoutInflater().inflate(R.layout.item_space_filter, null);
            itemView.setId(filter.id);
            ImageView image = itemView.findViewById(R.id.icon);
            image.setImageResource(filter.imageRid);
            TextView label = itemView.findViewById(R.id.label_title);
            label.setText(filter.label);
            label.setTextColor(getColorr(R.color.gray_e));
            itemView.setOnClickListener(popClick);
            container.addView(itemView);
            if (showDivider) {
                View divider = new View(activity);
                // The divider is 1 dp high, using dip2px with the activity's metrics.
                int height = DensityUtil.dip2px(activity, 1);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                divider.setLayoutParams(lp);
                divider.setBackgroundColor(getColorr(R.color.gray_f));
                container.addView(divider);
            }
        }

        /**
         * Dismisses the popup and opens the image or article compose screen; the class is passed
         * only in class mode, and a RESULT_OK through Item_New restarts the list.
         */
        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                int id = view.getId();
                if (R.id.action_log_image == id) {
                    Intent intent = new Intent(activity, DynamicImageActivity.class);
                    intent.putExtra("mode", mode);
                    if (mode.isClassMode()) {
                        intent.putExtra("class", classItem);
                    }
                    startActivityForResult(intent, RequestCode.Item_New);
                } else if (R.id.action_log_log == id) {
                    Intent intent = new Intent(activity, DynamicArticleActivity.class);
                    intent.putExtra("mode", mode);
                    if (mode.isClassMode()) {
                        intent.putExtra("class", classItem);
                    }
                    startActivityForResult(intent, RequestCode.Item_New);
                }
            }
        };
    }

    /**
     * The popup is built on first use. A showing popup is dismissed and then shown again under
     * holder_pop, so a tap while it is open re-anchors it rather than closing it.
     */
    private void titleMenu() {
        if (null == popup) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
            popup = new Popup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
        View view = headerView.findViewById(R.id.holder_pop);
        popup.showAsDropDown(view, 0, 0);
    }

    /**
     * Holder for the header row. Its click handlers go through its activity's adapter.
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


        @BindView(R.id.tab_friend)
        TextView tabFriend;
        @BindView(R.id.tab_me)
        TextView tabMe;
        @BindView(R.id.boat_friend)
        View boatFriend;
        @BindView(R.id.boat_me)
        View boatMe;

        /**
         * The three header actions delegate to the adapter, which checks that a class is selected
         * before opening anything.
         */
        @OnClick(R.id.action_images)
        void onImages() {
            adapter.images();
        }

        @OnClick(R.id.action_weibos)
        void onWeibos() {
            adapter.logs();
        }

        @OnClick(R.id.action_logs)
        void onLogs() {
            adapter.resources();
        }

        /**
         * activity and glide are captured at construction for code that uses the header; glide
         * comes from the activity's own GlideRequests.
         */
        BaseActivity activity;
        GlideRequests glide;

        /**
         * Not bound by ButterKnife; found by plain findViewById because classHeader toggles its
         * visibility.
         */
        View containerItem;

        HeaderHolder(View view, BaseActivity activity) {
            // Binding runs before the activity is stored, so a missing view fails before any other
            // header state is set.
            ButterKnife.bind(this, view);
            this.activity = activity;
            this.glide = activity.glide;
            containerItem = view.findViewById(R.id.container_item);
        }

        @OnClick(R.id.tab_friend)
        void onTabFriend() {
            // The friend tab passes false, which onTabChanged turns into tabFriendFocused true.
            adapter.onTabChanged(false);
        }

        @OnClick(R.id.tab_me)
        void onTabMe() {
            // The "me" tab passes true, which sets both tabFriendFocused and addFriend to false.
            adapter.onTabChanged(true);
        }
    }
}
