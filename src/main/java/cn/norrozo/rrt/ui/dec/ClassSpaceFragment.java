/*
 * Shows a class space screen: a pull-to-refresh list whose first row is a header holding the
 * selected class's album, articles and resources, followed by one row per class dynamic. initView
 * binds the views, creates PullList and MyAdapter, then calls loadClasses, which shows the cached
 * class list first and then the network one. fillClasses selects the first class, loads the
 * header's ClassHome and starts a refresh; loadData, the PullList.LoadListener callback, then
 * fetches pages of dynamics as Weibo rows. Row and header holders call back into the adapter
 * field. Results from the detail, album, article and editor screens update rows or refresh the
 * list.
 */
package cn.norrozo.rrt.ui.dec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * onRetry from ErrorFragment.OnRetryClickListener is implemented with an empty body below.
 */
public class ClassSpaceFragment extends LogBaseFragment implements PullList.LoadListener, ErrorFragment.OnRetryClickListener {
    @BindView(R.id.label_screen_title_gray)
    TextView labelScreenTitle;
    @BindView(R.id.header_class)
    View headerClass;

    /**
     * Read from the "special" argument. When true, the header, the rows and the header list items
     * use transparent backgrounds and white text.
     */
    boolean special;
    private long userId;
    /**
     * The currently selected class. It stays null until a class list arrives, so loadData,
     * choosedClass and the header drawing all check it first.
     */
    private ClassItem classItem;
    public interface ClassSpaceReport {
        void postClassSpace();
    }

    /**
     * The hosting activity, cast in initView. The camera button calls postClassSpace on it, so the
     * host must implement ClassSpaceReport or the cast fails.
     */
    private ClassSpaceReport classSpaceReport;

    /**
     * Set to headerClass in initView. titleMenu anchors the popup on its holder_pop child.
     */
    View headerView;
    DynamicMode mode;
    /**
     * The ViewHolder and HeaderHolder call into it. Each initView replaces it, so those holders
     * reach the adapter of their own fragment.
     */
    private MyAdapter adapter;
    /**
     * Caps how many cells ImageGridAdapter shows for one row's images.
     */
    static final int imageMaxCount = 9;
    /**
     * A body longer than this many characters is cut in setBody.
     */
    static final int charCountMax = 123;

    /**
     * A new dialog is built on each chooseClass call. choiceClick dismisses the latest one.
     */
    Dialog choiceDialog;

    boolean addFriend;


    private PullList pullList;

    @Override
    protected void init() {
        // Selects the layout resource used for this fragment.
        resLayout = R.layout.fragment_class_space;
    }

    /**
     * Created the first time titleMenu runs and reused on later calls.
     */
    Popup popup;

    /**
     * Handles the title bar. Only action_title_back is wired to it in initView. The
     * action_right_image branch opens the menu only when hideInputPanel returns false.
     */
    private View.OnClickListener titleClick = v -> {
        if (R.id.action_title_back == v.getId()) {
            activity.onBackPressed();
        }
        if (R.id.action_right_image == v.getId()) {
            if (!hideInputPanel()) {
                titleMenu();
            }
        }
    };

    private void titleMenu() {
        if (popup == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
            popup = new Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A visible popup is dismissed first and then shown again below holder_pop.
        if (popup.isShowing()) {
            popup.dismiss();
        }

        View anchor = headerView.findViewById(R.id.holder_pop);
        popup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * onTabChanged removes the last entry from this list when the list is not empty.
     */
    List<Long> tasks = new ArrayList<>();

    /**
     * Attached by itemView to each header list row. tag_first holds the object the row was built
     * from: a ClassSource opens WebResourceActivity through adapter.resource, and a ClassLog is
     * wrapped in a Weibo to open its detail. Clicks are ignored when hideInputPanel returns true.
     */
    View.OnClickListener adapterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!hideInputPanel()) {
                Object data = v.getTag(R.id.tag_first);

                if (data instanceof ClassSource) {
                    ClassSource classSource = (ClassSource) data;
                    adapter.resource(classSource);
                } else if (data instanceof ClassLog) {
                    ClassLog log = (ClassLog) data;
                    new Weibo(log).toDetail(activity);
                }
            }
        }
    };

    @Override
    protected void initView(View view) {
        // The fragment must be created through newInstance or otherwise given arguments, because
        // the arguments are read here without a null check.
        special = getArguments().getBoolean("special");

        classSpaceReport = ((ClassSpaceReport) activity);

        // Clears the focused-class cache. classChanged writes it again once a class is selected.
        SharedPreferences.writeCache("focus_class", null);
        userId = UserManager.INSTANCE.getMyId();

        // Class mode gates loadData, the class layout of the header and the class extras added to
        // intents.
        mode = new DynamicMode().setClassMode();

        // Binds labelScreenTitle, headerClass and the onActionTitle click before anything below
        // uses them.
        ButterKnife.bind(this, view);

        initParentView();

        // PullList calls this fragment back as its LoadListener. Its pageIndex and pageSize feed
        // each dynamics request.
        pullList = new PullList(view, this, true, 10);

        // The adapter must exist before loadClasses, because a cache hit runs fillClasses, and
        // classChanged then notifies the adapter.
        adapter = new MyAdapter();

        pullList.listView.setAdapter(adapter);

        onScroll(pullList.pullList);

        headerView = headerClass;

        // A cached class list can select a class and start loading before this method returns.
        loadClasses();
        headerView.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.action_title_back).setOnClickListener(titleClick);

        View camera = findViewById(R.id.action_camera);
        camera.setOnClickListener(v -> classSpaceReport.postClassSpace());

        // Child accounts get a different camera button background.
        if (activity.isChild) {
            camera.setBackgroundResource(R.drawable.dynamic_camera_child);
        }

        findViewById(R.id.container_title_green).setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Nothing loads until a class is selected. fillClasses and choiceClick set classItem and
        // then refresh.
        if (mode.isClassMode() && classItem != null) {
            loadClassDynamics();
            loadClassHeader();
        }
    }

    private void loadClassDynamics() {
        DynamicListPost post = new DynamicListPost();
        post.setClass();
        post.classId = classItem.classId;
        // Paging state stays in PullList. This request only copies its current page index and
        // size.
        post.pageIndex = pullList.pageIndex;
        post.pageSize = pullList.pageSize;

        Network.getMobileApi().classDynamicList(post, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassDynamic>> resp) {
                        Echo.INSTANCE.api("loadClassDynamics: %s", resp);

                        // On success both loading indicators are hidden before the response is
                        // checked. onError hides them the same way.
                        pullList.hideLoading();
                        cancelLoading();

                        if (resp.succeed()) {
                            List<Weibo> data = new ArrayList<>();
                            // Each ClassDynamic is wrapped as a Weibo so rows share one display
                            // path.
                            for (ClassDynamic dynamic : resp.data) {
                                data.add(new Weibo(dynamic));
                            }
                            // Tells PullList whether this page returned any rows.
                            pullList.setListSize(data.size() > 0);
                            // Only the first page is cached under the class key, so the cache
                            // holds the latest first page of that class. The first page replaces
                            // the list and later pages append to it.
                            if (pullList.isFirstPage()) {
                                SharedPreferences.writeCache(cacheKeyForClassLogs(), data);
                            }

                            if (pullList.isFirstPage()) {
                                adapter.setList(data);
                            } else {
                                adapter.addData(data);
                            }
                        } else {
                            // A failed response is handed to tokenExpired.
                            activity.tokenExpired(resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error only the loaders stop, and the list keeps what it
                        // already had.
                        pullList.hideLoading();
                        cancelLoading();
                    }
                });
    }

    private String cacheKeyForClassLogs() {
        // Keys are per class, for example class 42 gives "space_class_logs_42". This one and
        // cacheKeyForClassHeader need classItem to be non-null.
        return StringUtils.format("space_class_logs_%d", classItem.classId);
    }

    private String cacheKeyForClasses() {
        // The class list cache is keyed per user, so each signed-in user keeps a separate cached
        // list.
        return StringUtils.format("space_dynamic_classes_%d", userId);
    }

    private String cacheKeyForClassHeader() {
        return StringUtils.format("space_class_%d", classItem.classId);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.Item_Detail) {
            if (resultCode == Activity.RESULT_OK) {
                // The result carries the edited Weibo under "data", with its updated or removed
                // flag set.
                Weibo weibo = (Weibo) data.getSerializableExtra("data");

                // An updated item is replaced in place. A removed item is taken out of the list
                // and the header reloads.
                if (weibo.updated) {
                    adapter.updateItem(weibo);
                } else if (weibo.removed) {
                    // updateItem takes the item out of the list when its removed flag is set.
                    adapter.updateItem(weibo);
                    loadClassHeader();
                }
            }
        } else if (requestCode == RequestCode.Item_New) {
            if (resultCode == Activity.RESULT_OK) {
                // A new item refreshes only on RESULT_OK. The album and article screens refresh
                // whatever their result code.
                pullList.startRefresh();
            }
        } else if (requestCode == RequestCode.Class_Album) {
            pullList.startRefresh();
        } else if (requestCode == RequestCode.Class_Article) {
            pullList.startRefresh();
        }
    }

    @Override
    protected void addComment(CommentContent commentContent) {
        // Called from the base fragment. The adapter finds the matching row by log id and redraws.
        adapter.addComment(commentContent);
    }

    @Override
    protected void commentRemoved(CommentContent commentContent) {
        adapter.removeComment(commentContent);
    }

    @Override
    protected void onThumbChanged(boolean state, long logId) {
        adapter.updateThumbState(state, logId);
    }

    void loadClasses() {
        // Cached classes are shown at once when present. A successful network reply then calls
        // fillClasses again, which selects the first class and refreshes once more.
        List<ClassItem> cc = SharedPreferences.readCache(cacheKeyForClasses(), ClassItem[].class);
        if (!cc.isEmpty()) {
            fillClasses(cc);
        }

        Network.getNewApi().dynamicClasses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassItem>> resp) {
                        Echo.INSTANCE.api("load classes: %s", resp);
                        if (resp.succeed()) {
                            List<ClassItem> data = resp.data;

                            // If the fragment is no longer active, nothing is drawn and the cache
                            // is not written, because this returns before writeCache.
                            if (!isActive()) return;

                            // An empty class list shows the no-class panel instead of the list.
                            if (!data.isEmpty()) {
                                SharedPreferences.writeCache(cacheKeyForClasses(), data);
                                fillClasses(data);
                            } else {
                                onClassEmpty();
                            }
                        } else {
                            activity.tokenExpired(resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Hides the list and shows the no-class panel. Only teachers or leaders see the add-class
     * action, while every user gets the join-class click.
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

    private void fillClasses(List<ClassItem> cc) {
        // myClasses is replaced and its first entry becomes the selection. cc must not be empty,
        // and both callers check that.
        myClasses.clear();
        myClasses.addAll(cc);
        classItem = cc.get(0);
        // Order matters here. classChanged sets the title and redraws, startRefresh reloads the
        // dynamics, and loadClassHeader fetches the ClassHome.
        classChanged();
        pullList.startRefresh();
        loadClassHeader();
        findViewById(R.id.container_title_white).setVisibility(View.VISIBLE);
        // The arrow appears only with more than one class, matching onActionTitle, which opens the
        // chooser only in that case.
        if (myClasses.size() > 1) {
            findViewById(R.id.class_arrow).setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.action_title)
    void onActionTitle() {
        if (myClasses.size() > 1 && !hideInputPanel()) {
            chooseClass();
        }
    }

    /**
     * Backs the ChoiceAdapter list. fillClasses replaces its contents.
     */
    List<ClassItem> myClasses = new ArrayList<>();

    /**
     * Opens the join or add page in a web view with the user's token, depending on which
     * empty-panel action was tapped.
     */
    View.OnClickListener classClick = v -> {
        int id = v.getId();
        if (id == R.id.action_join_class) {
            activity.openUrlWithToken("http://newapi.school.example/apph5/html/jionClass/index.html");
        } else if (id == R.id.action_add_class) {
            activity.openUrlWithToken("http://newapi.school.example/apph5/html/class/index.html?token=%s");
        }
    };

    void chooseClass() {
        // The dialog lists myClasses under a title, using a fresh ChoiceAdapter on each open.
        choiceDialog = new Dialog(activity, R.style.MyDialog);
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_class_choice, null);

        ((TextView) contentView.findViewById(R.id.title)).setText("选择班级");

        ((ListView) contentView.findViewById(R.id.listView)).setAdapter(new ChoiceAdapter(activity, myClasses));

        choiceDialog.setContentView(contentView);

        // The window attributes are copied first, so only the width changes, to the full screen
        // width.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(choiceDialog.getWindow().getAttributes());
        wmlp.width = DensityUtil.screenWidth;
        choiceDialog.getWindow().setAttributes(wmlp);

        activity.showDialog(choiceDialog);
    }

    /**
     * Reads the ClassItem that getViews stored on the tapped row. Then it updates the title and
     * cache, reloads the header and refreshes the dynamics.
     */
    private View.OnClickListener choiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            choiceDialog.dismiss();
            classItem = (ClassItem) v.getTag();
            classChanged();
            loadClassHeader();
            pullList.refresh();
        }
    };

    /**
     * Shows a toast when no class is loaded. The return value gates images, logs and resources.
     */
    private boolean choosedClass() {
        if (classItem == null) {
            toast("班级未加载成功");
        }

        return classItem != null;
    }

    private class ChoiceAdapter extends AeduAdapter<ClassItem> {
        public ChoiceAdapter(Context context, List<ClassItem> data) {
            super(context, data);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolderClass holder;

            // A holder is created and the click listener attached only when a row is inflated. The
            // item tag is reset on every bind, so a click always reads the row's current class.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                holder = new ViewHolderClass();

                holder.container = convertView.findViewById(R.id.container_choice_item);
                holder.label = convertView.findViewById(R.id.label);
                holder.divider = convertView.findViewById(R.id.divider);

                holder.container.setOnClickListener(choiceClick);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderClass) convertView.getTag();
            }

            ClassItem item = getItem(position);
            holder.container.setTag(item);
            holder.label.setText(item.className);

            // The last row hides its divider. With 3 classes, only position 2 is INVISIBLE.
            holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }
    }

    private void classChanged() {
        // Requires classItem to be non-null. The notify redraws the header, which reads classItem
        // for the image and slogan.
        SharedPreferences.writeCache("focus_class", classItem);
        labelScreenTitle.setText(classItem.className);
        adapter.notifyDataSetChanged();
    }

    private class ViewHolderClass {
        View container;
        TextView label;
        View divider;
    }

    /**
     * Sent with each classHome request: at most 3 photos, 4 articles and 3 sources.
     */
    int classPhotoCount = 3;
    int classLogCount = 4;
    int classSourceCount = 3;

    private void loadClassHeader() {
        // The cached ClassHome is drawn first. A successful reply is written to the cache even
        // when the fragment is inactive, but it is drawn only while the fragment is active.
        ClassHome home = SharedPreferences.readSingleCache(cacheKeyForClassHeader(), ClassHome.class);
        if (home != null) {
            fillClassHome(home);
        }

        Network.getNewApi().classHome(
                classItem.classId,
                classPhotoCount,
                classLogCount,
                classSourceCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ClassHome>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ClassHome> resp) {
                        Echo.INSTANCE.api("class home:%s", resp);
                        if (resp.succeed()) {
                            SharedPreferences.writeCache(cacheKeyForClassHeader(), resp.data);

                            if (isActive()) {
                                fillClassHome(resp.data);
                            }
                        } else {
                            activity.tokenExpired(resp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("class home:%s", e);
                        activity.onNetError(e);
                    }
                });
    }

    /**
     * Stores the special flag in the arguments, where initView reads it.
     */
    public static ClassSpaceFragment newInstance(boolean special) {
        ClassSpaceFragment fragment = new ClassSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("special", special);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRetry() {
    }

    /**
     * Position 0 is the header and every later position is a Weibo row shifted by one. The adapter
     * also carries the header's ClassHome and the actions reached from the holders.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {
        /**
         * Starts true. onTabChanged overwrites it.
         */
        boolean tabFriendFocused;
        /**
         * Data for the header. While it is null, classHeader sets only the labels and
         * visibilities.
         */
        private ClassHome classHome;

        int itemWidth;

        /**
         * Header album cells split the screen into three columns. For example, if dp2px gives gap
         * 4 and padding 30 on a 1080 px screen, then (1080 - 8 - 60) / 3 = 337 px.
         */
        public MyAdapter() {
            super(activity);

            int gap = DensityUtil.dp2px(1.5f);
            int padding = DensityUtil.dp2px(10);

            //左右填充全屏宽度
            itemWidth = (DensityUtil.screenWidth - gap * 2 - padding * 2) / 3;

            tabFriendFocused = true;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled header and row views from being swapped.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        //第一行为头部
        @Override
        public int getCount() {
            // There is always one more row than dynamics, so an empty list still yields a count of
            // 1 for the header.
            int count = super.getCount();
            return count + 1;
        }

        public void setClassHome(ClassHome classHome) {
            this.classHome = classHome;
            // Redraws the list, which rebuilds the header from the new data.
            notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            ViewHolder holder;
            HeaderHolder headerHolder;
            // The header ignores convertView and is inflated anew on each call, so a fresh
            // HeaderHolder is bound to new views every time.
            if (type == 0) {
                view = getLayoutInflater().inflate(R.layout.include_person_header, null);//头部
                headerHolder = new HeaderHolder(view, activity);//初始化头部控件

                view.findViewById(R.id.divider_c).setVisibility(View.VISIBLE);

                view.findViewById(R.id.container_class_header).setVisibility(View.VISIBLE);

                // The class image and slogan are filled only once a class is selected.
                if (classItem != null) {
                    //头部班级头像
                    ImageView image = view.findViewById(R.id.header_class_image);

                    GlideTools.show(glide, image, classItem.classFace);

                    //班级简介
                    ((TextView) view.findViewById(R.id.label_class_description)).setText(classItem.slogan);
                }

                if (special) {//子女圈空间背景
                    view.findViewById(R.id.divider_a).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.divider_b).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.divider_c).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.container_item).setBackgroundColor(Color.TRANSPARENT);

                    view.findViewById(R.id.container_album).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_log).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_second_block).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_tab_other).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_tab_me).setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.action_images).setBackgroundColor(Color.TRANSPARENT);

                    view.findViewById(R.id.container_tab_class).setBackgroundResource(R.drawable.border_white_trans);

                    ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_images)));
                    ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_logs)));
                    ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_weibos)));
                    ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_class)));
                    ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.tv_resources)));

                    ((ImageView) view.findViewById(R.id.arrow_album)).setImageResource(R.drawable.arrow_solid_white);
                    ((ImageView) view.findViewById(R.id.arrow_log)).setImageResource(R.drawable.arrow_solid_white);
                    ((ImageView) view.findViewById(R.id.arrow_white)).setImageResource(R.drawable.arrow_solid_white);
                }

                // The "empty" label shows when there are no dynamics below the header.
                headerHolder.labelEmpty.setVisibility(ListUtils.isEmpty(getList()) ? View.VISIBLE : View.GONE);

                if (mode.isClassMode()) {
                    classHeader(headerHolder);
                }
            } else {
                // A recycled row view keeps its holder in its tag. The special styling is applied
                // only when the row is first inflated.
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.item_class_dynamic, null);
                    holder = new ViewHolder(view, special);
                    // The holder needs the activity before display, because it uses the activity's
                    // glide and opens details with it.
                    holder.setActivity(activity);

                    if (special) {
                        view.findViewById(R.id.container_list_item).setBackgroundResource(R.drawable.border_white_trans);
                        view.findViewById(R.id.list_divider).setBackgroundColor(Color.TRANSPARENT);
                        view.findViewById(R.id.container_image).setBackgroundColor(Color.TRANSPARENT);
                        view.findViewById(R.id.container_actions).setBackgroundColor(Color.TRANSPARENT);
                        view.findViewById(R.id.container_inner).setBackgroundColor(Color.TRANSPARENT);

                        holder.thumbB.setImageResource(R.drawable.child_space_thumb);
                        holder.iconThumb.setImageResource(R.drawable.child_space_thumb);
                        holder.iconMessage.setImageResource(R.drawable.child_space_message);

                        holder.containerListItem.setBackgroundResource(R.drawable.border_white_trans);

                        ViewUtils.setFontWhite(holder.labelCommentCount);
                        ViewUtils.setFontWhite(holder.labelThumbCount);
                        ViewUtils.setFontWhite(holder.labelThumbs);
                        ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_user_name)));
                        ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_time)));
                        ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_forward_title)));
                        ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_forward)));
                        ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_content)));
                    }

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = ((ViewHolder) (view.getTag()));
                }

                // The header occupies position 0, so position 1 shows item 0.
                Weibo data = getItem(position - 1);

                holder.display(data);

                //头像
                GlideTools.avatar(glide, holder.avatarView, data.userId);
            }
            return view;
        }

        private void classHeader(HeaderHolder headerHolder) {//显示班级头部信息
            // With no class the item is INVISIBLE, so it keeps its space rather than collapsing.
            headerHolder.containerItem.setVisibility(classItem != null ? View.VISIBLE : View.INVISIBLE);

            headerHolder.actionImages.setText("班级相册");
            headerHolder.actionWeibos.setText("班级文章");
            headerHolder.actionLogs.setText("班级资源");

            headerHolder.containerTabMe.setVisibility(View.GONE);
            headerHolder.containerTabOther.setVisibility(View.GONE);
            headerHolder.containerSecondBlock.setVisibility(View.VISIBLE);

            headerHolder.containerTabClass.setVisibility(View.VISIBLE);

            if (classHome != null) {
                // An empty album shows the notice panel with its own text and hides the grid.
                if (classHome.photos.isEmpty()) {
                    headerHolder.albumEmpty.setVisibility(View.VISIBLE);

                    ((TextView) headerHolder.albumEmpty.findViewById(R.id.label_notice)).setText("您还没有上传过图片，赶紧去上传吧！");
                    headerHolder.imageGrid.setVisibility(View.GONE);
                } else {
                    headerHolder.albumEmpty.setVisibility(View.GONE);
                    headerHolder.imageGrid.setVisibility(View.VISIBLE);

                    showAlbums(headerHolder.imageGrid, classHome.photos);
                }

                // Articles (archives) fill the weibo list container and sources fill the log list
                // container.
                showClassLogs(headerHolder.containerWeiboList, classHome.archives);

                showClassSources(headerHolder.containerLogList, classHome.sources);
            }
        }

        void showAlbums(GridView gridView, List<UserSpacePhoto> userSpacePhotos) {
            // Each photo path becomes an ImageInfo. The grid shows all of them at itemWidth, and a
            // tap opens the gallery at the tapped position over every path.
            List<ImageInfo> images = new ArrayList<>();

            for (UserSpacePhoto apply : userSpacePhotos) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setFilePath(apply.path);
                images.add(imageInfo);
            }

            gridView.setAdapter(new ImageGridAdapter(activity, images, itemWidth, images.size(), activity.glide));

            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (!hideInputPanel()) {
                    List<String> paths = new ArrayList<>();
                    for (ImageInfo item : images) {
                        paths.add(item.getFilePath());
                    }
                    startActivity(activity.gallerySave(position, paths));
                }
            });
        }

        void showClassLogs(LinearLayout linearLayout, List<ClassLog> list) {
            // checkEmpty clears the container first, so repeated header draws never duplicate
            // rows.
            if (!checkEmpty(linearLayout, list, "您还没有上传过日志，赶紧去上传吧！")) {
                for (ClassLog item : list) {
                    linearLayout.addView(itemView(item, item.title, item.pubTime, item.imagesUrl, list));
                }
            }
        }

        /**
         * Builds one header list row tagged with its source object, so adapterClick can tell a
         * ClassSource from a ClassLog.
         */
        View itemView(Object object, String label, String text, List<String> imageUrls, List<? extends Object> list) {
            View view = getLayoutInflater().inflate(R.layout.item_space, null);

            view.setId(R.id.user_home_item);
            view.setTag(R.id.tag_first, object);
            view.setOnClickListener(adapterClick);

            //标题
            ((TextView) view.findViewById(R.id.label_content)).setText(label);
            //日期
            ((TextView) view.findViewById(R.id.label_time)).setText(text);

            if (special) {
                view.findViewById(R.id.container_list_item).setBackgroundColor(Color.TRANSPARENT);

                ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_content)));
                ViewUtils.setFontWhite(((TextView) view.findViewById(R.id.label_time)));
            }

            ImageView image = view.findViewById(R.id.image_weibo);


            // Only the last entry hides its divider. In a 4-entry list, only index 3 does.
            int index = list.indexOf(object);
            boolean lastItem = index == list.size() - 1;
            view.findViewById(R.id.divider).setVisibility(lastItem ? View.GONE : View.VISIBLE);

            // Only the first image is shown. Tapping it opens the gallery at index 0 over every
            // url. Sources pass an empty list, so they never show an image.
            if (imageUrls != null && !imageUrls.isEmpty()) {//有图片
                image.setVisibility(View.VISIBLE);
                GlideTools.crop(glide, image, imageUrls.get(0));

                image.setOnClickListener(v -> startActivity(activity.gallerySave(0, imageUrls)));
            } else {
                image.setVisibility(View.GONE);
            }

            return view;
        }

        boolean checkEmpty(LinearLayout container, List list) {
            return checkEmpty(container, list, "");
        }

        boolean checkEmpty(LinearLayout container, List list, String textNotice) {
            // Returns true when the list is empty, after putting one empty-notice view in the
            // cleared container.
            container.removeAllViews();
            boolean empty = list.isEmpty();
            if (empty) {
                View empView = getLayoutInflater().inflate(R.layout.item_block_empty_other, null);
                // An empty notice keeps the layout's default text. The two-argument overload
                // passes "" for that reason.
                if (!TextUtils.isEmpty(textNotice)) {
                    ((TextView) empView.findViewById(R.id.label_notice)).setText(textNotice);
                }
                container.addView(empView);
            }
            return empty;
        }

        void showClassSources(LinearLayout linearLayout, List<ClassSource> sources) {
            if (!checkEmpty(linearLayout, sources)) {
                for (ClassSource item : sources) {
                    // The second line shows the applicant's name, the creation time and an upload
                    // suffix.
                    String dateTimeTag = StringUtils.format("%s %s 上传", item.applyName, item.createTime);
                    linearLayout.addView(itemView(item, item.resourceName, dateTimeTag, new ArrayList<>(), sources));
                }
            }
        }

        void galleryy(List<String> images, int index) {
            startActivity(activity.gallerySave(index, images));
        }

        /**
         * Passes the prepared user list and PraisePost to UserListActivity. Taps are ignored when
         * hideInputPanel returns true.
         */
        void thumbUsers(AeduResponse user, PraisePost ids) {
            if (!hideInputPanel()) {
                startActivity(new Intent(activity, UserListActivity.class).putExtra("users", user).putExtra("praisePost", ids));
            }
        }

        void images() {
            // The intent is built first but started only if a class is selected. Its result code,
            // Class_Album, leads onActivityResult to refresh.
            Intent intent = new Intent(activity, AlbumGridActivity.class);
            intent.putExtra("userId", UserManager.INSTANCE.getMyId()).putExtra("mode", mode);

            if (choosedClass()) {
                intent.putExtra("classId", classItem.classId);
                startActivityForResult(intent, RequestCode.Class_Album);
            }
        }

        void logs() {
            if (choosedClass()) {
                Intent intent = new Intent(activity, ArticleColumnListActivity.class);

                // The class id is added only in class mode. Class_Article then refreshes the list
                // on return.
                intent.putExtra("userId", userId).putExtra("mode", mode);

                if (mode.isClassMode()) {
                    intent.putExtra("classId", classItem.classId);
                }

                startActivityForResult(intent, RequestCode.Class_Article);
            }
        }

        void resources() {
            if (choosedClass()) {
                // Opens the class resource list without waiting for a result, so nothing refreshes
                // afterwards.
                startActivity(
                    new Intent(activity, ClassResourceListActivity.class)
                        .putExtra("classId", classItem.classId)
                );
            }
        }

        void resource(ClassSource resource) {
            startActivity(
                new Intent(activity, WebResourceActivity.class).putExtra("data", new WebItem(resource))
            );
        }

        void onTabChanged(boolean friend) {
            // tab_friend passes false, so addFriend and tabFriendFocused become true. tab_me does
            // the reverse. Either tab drops the last pending task, shows loading and refreshes.
            addFriend = !friend;

            tabFriendFocused = !friend;
            notifyDataSetChanged();

            if (!tasks.isEmpty()) {
                tasks.remove(tasks.size() - 1);
            }

            activity.startLoading();
            pullList.refresh();
        }

        void updateItem(Weibo weibo) {
            // The list is redrawn only when the item was found.
            boolean find = checkInList(weibo, getList());

            if (find) {
                notifyDataSetChanged();
            }
        }

        private boolean checkInList(Weibo weibo, List<Weibo> list) {
            // Matching uses Weibo equality. The removed flag takes precedence over updated. A
            // found item with neither flag is left as it is, but the method still returns true.
            int index = list.indexOf(weibo);
            boolean find = (index > -1);
            if (find) {
                if (weibo.removed) {
                    list.remove(index);
                } else if (weibo.updated) {
                    list.set(index, weibo);
                }
            }
            return find;
        }


        void updateThumbState(boolean state, long logId) {
            // Flips isPraise and moves praiseCount by one. For example, a count of 3 with state
            // true becomes 4, and with false it becomes 2.
            Weibo weibo = getItemByLogId(logId);

            if (weibo != null) {
                weibo.isPraise = state;

                if (state) {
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

        Weibo getItemByLogId(long logId) {
            // A probe carrying only activityId is matched against the list, so this relies on
            // Weibo equality comparing that id. It returns the list's own instance, so callers
            // change the shown row directly.
            Weibo weibo = new Weibo();
            weibo.activityId = logId;
            if (getList().contains(weibo)) {
                weibo = getList().get(getList().indexOf(weibo));
                return weibo;
            }

            return null;
        }

        void addComment(CommentContent commentContent) {
            Weibo weibo = getItemByLogId(commentContent.logId);

            if (weibo != null) {
                // The comment is appended to the row's comments. removeComment drops one by
                // CommentContent equality.
                weibo.commentCentent.add(commentContent);
                notifyDataSetChanged();
            }
        }

        void removeComment(CommentContent commentContent) {
            Weibo weibo = getItemByLogId(commentContent.logId);

            if (weibo != null) {
                weibo.commentCentent.remove(commentContent);
                notifyDataSetChanged();
            }
        }

        public void comment(Weibo weibo) {
            // Reply id 0 and an empty name target the item itself. The base fragment's
            // convertCommentItem and showInputPanel then take the typed text.
            convertCommentItem(weibo, 0, "");
            showInputPanel("");
        }

        public void comment(Weibo weibo, CommentContent commentContent) {
            // Tapping one's own comment does nothing. Other comments open the input with a reply
            // prompt naming the author.
            if (!UserManager.INSTANCE.isMyself(commentContent.userId)) {
                convertCommentItem(weibo, commentContent.commenId, commentContent.author);
                showInputPanel(StringUtils.format("回复：%s", commentContent.author));
            }
        }

        public void thumb(Weibo weibo) {
            // The base fragment sends the thumb. Any state change comes back through
            // onThumbChanged and then updateThumbState.
            thumbNmapi(weibo);
        }

        public void userDetail(long userId) {
            activity.toUserSpace(userId);
        }
    }

    void fillClassHome(ClassHome home) {
        adapter.setClassHome(home);
    }

    /**
     * Holder for one dynamic row. It reaches the adapter through its fragment's field.
     * setActivity must be called before display or a detail click.
     */
    class ViewHolder {
        @BindView(R.id.avatar)
        ImageView avatarView;
        @BindView(R.id.label_user_name)
        TextView labelUserName;
        @BindView(R.id.label_time)
        TextView labelTime;
        @BindView(R.id.label_content)
        TextView labelContent;
        @BindView(R.id.container_image)
        View containerImage;
        @BindView(R.id.grid_forward)
        GridView gridImages;

        /**
         * Column limit for the image grid. showGridImageView also caps rows at 3.
         */
        private int gridColumnCount = 3;

        @BindView(R.id.container_actions)
        View containerActions;
        @BindView(R.id.action_thumb)
        View actionThumb;
        @BindView(R.id.icon_thumb)
        ImageView iconThumb;
        @BindView(R.id.icon_message)
        ImageView iconMessage;
        @BindView(R.id.thumb_b)
        ImageView thumbB;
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
        View containerListItem;//日志块
        /**
         * When true, the thumb icon keeps the special drawable set in getViews, and
         * setThumbComments skips the normal icon swap.
         */
        private boolean useSpecial;

        @OnClick(R.id.avatar)
        void onAvatar(View v) {
            // display stored weibo.userId here. The cast unboxes it, so a missing tag throws.
            long userId = (long) v.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        @OnClick(R.id.action_thumb)
        void onThumb(View v) {
            Weibo weibo = (Weibo) v.getTag(R.id.tag_first);
            adapter.thumb(weibo);
        }

        @OnClick(R.id.action_comment)
        void onComment(View v) {
            Weibo weibo = (Weibo) v.getTag(R.id.tag_first);
            adapter.comment(weibo);
        }

        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View v) {
            // Both tags are set by setThumbs, which shows this container only when there are
            // praising users.
            AeduResponse user = (AeduResponse) v.getTag(R.id.tag_first);
            PraisePost praisePost = (PraisePost) v.getTag(R.id.tag_second);
            adapter.thumbUsers(user, praisePost);
        }

        private BaseActivity activity;

        ViewHolder(View view, boolean useSpecial) {
            this.useSpecial = useSpecial;
            ButterKnife.bind(this, view);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        @OnClick(R.id.container_list_item)
        void onContainerListItem(View v) {
            Weibo weibo = (Weibo) v.getTag(R.id.tag_first);
            // Uses the activity from setActivity, so the row must have been set up through
            // getViews.
            weibo.toDetail(activity);
        }

        /**
         * One listener serves every comment line built in setComments. tag_first holds the comment
         * and tag_second holds its Weibo, whose source is copied into the comment before replying.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.dynamic_comment_item == id) {
                    Weibo weibo = (Weibo) v.getTag(R.id.tag_second);
                    CommentContent commentContent = (CommentContent) v.getTag(R.id.tag_first);
                    commentContent.sourceType = weibo.source;
                    adapter.comment(weibo, commentContent);
                }
            }
        };

        void display(Weibo weibo) {
            // These tags are what onAvatar and onContainerListItem read back on click.
            avatarView.setTag(R.id.tag_first, weibo.userId);
            containerListItem.setTag(R.id.tag_first, weibo);

            labelUserName.setText(weibo.userName);
            labelTime.setText(weibo.dateTime);

            //内容
            setBody(weibo);

            //点赞评论
            setThumbComments(weibo);
        }

        private void setBody(Weibo weibo) {
            // Forwarded items show a title, a body and the first image in their own block. Normal
            // items show the text and an image grid.
            if (weibo.isClassForward()) {
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);

                ImageView image = containerForward.findViewById(R.id.image_forward);
                ((TextView) containerForward.findViewById(R.id.label_forward)).setText(weibo.title);
                ((TextView) containerForward.findViewById(R.id.label_forward_title)).setText(weibo.body);

                if (!weibo.imagesUrl.isEmpty()) {
                    image.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, image, weibo.imagesUrl.get(0));
                } else {
                    image.setVisibility(View.GONE);
                }
            } else {
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);

                String content = weibo.body;

                labelContent.setVisibility(View.VISIBLE);

                // Only a body over 123 characters is cut, and only then is the title put in front.
                // A 200-character body shows its first 123 characters under the title, while a
                // 50-character body shows as it is, without the title.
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

        private void showGridImageView(List<String> images) {
            int size = images.size();

            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);

            // Rows equal size divided by 3, rounded up and capped at 3. For example, 5 images give
            // 2 rows and 10 images give 4, capped to 3.
            int numRows = size % gridColumnCount == 0 ? size / gridColumnCount : ((size / gridColumnCount) + 1);
            if (numRows > 3) {
                numRows = 3;
            }

            // Vertical padding of 8 dp on each side, added to the grid height below.
            int padding = DensityUtil.dp2px(8) * 2;

            int numColumns = images.size() > gridColumnCount ? gridColumnCount : images.size();

            // Two columns use a 2 dp gap, three columns 1.5 dp, and a single image no gap.
            int gap = numColumns == 2 ? DensityUtil.dp2px(2) : (numColumns == 3 ? DensityUtil.dp2px(1.5f) : 0);
            int c = DensityUtil.dp2px(10);

            // Cell width fills the screen minus the gaps and a 10 dp margin on each side. For
            // example, if dp2px gives gap 6 and margin 30 for 2 images on 1080 px, then (1080 - 6
            // - 60) / 2 = 507.
            int itemWidth = (DensityUtil.screenWidth - gap * (numColumns - 1) - c * 2) / numColumns;

            gridImages.setVerticalSpacing(gap);
            gridImages.setHorizontalSpacing(gap);
            gridImages.setNumColumns(numColumns);

            // Height is rows times cell width, plus the gaps between rows, plus padding. With 5
            // images, that is 2 cells, one gap and the padding.
            gridImages.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth * numRows + gap * (numRows - 1) + padding));

            List<ImageInfo> imageInfos = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                // Each url goes through removeThumb and then nmapiFilePath before it is shown, and
                // the same paths feed the gallery.
                String path = StringUtils.nmapiFilePath(StringUtils.removeThumb(images.get(i)));

                ImageInfo info = new ImageInfo(path);
                info.setUpload(true);

                imageInfos.add(info);
            }

            // The adapter count is capped at imageMaxCount, so 12 images show 9 cells, while the
            // gallery still gets all 12 paths.
            gridImages.setAdapter(new ImageGridAdapter(activity, imageInfos, itemWidth, size > imageMaxCount ? imageMaxCount : size, activity.glide));

            gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An id of -1 is ignored. Any other id is used as the gallery start index.
                    if (id != -1) {
                        List<String> images = new ArrayList<>();
                        for (ImageInfo item : imageInfos) {
                            images.add(item.getFilePath());//图片原图
                        }
                        adapter.galleryy(images, (int) id);
                    }
                }
            });
        }

        private void setThumbComments(Weibo weibo) {
            // This changes weibo.praiseUsers in place, and setThumbs reads the adjusted list
            // afterwards.
            boolean emptyComms = weibo.commentCentent.isEmpty();

            List<PraiseUser> users = weibo.praiseUsers;

            PraiseUser temp = null;
            for (PraiseUser user : users) {
                // Only the first entry with userId 0 is removed.
                if (user.userId == 0) {
                    temp = user;
                    break;
                }
            }

            if (temp != null) {
                users.remove(temp);
            }

            if (!useSpecial) {
                iconThumb.setImageResource(weibo.isPraise ? R.drawable.dec_thumbed : R.drawable.dec_thumb);
            }

            // The probe relies on PraiseUser equality. The current user is removed and, if the
            // item is praised, put back at the front, so they appear first and only once.
            PraiseUser you = new PraiseUser();
            you.userId = UserManager.INSTANCE.getMyId();
            you.userName = UserManager.INSTANCE.getMyName();

            users.remove(you);
            if (weibo.isPraise) {
                users.add(0, you);
            }

            boolean emptyUsers = users.isEmpty();

            // With neither comments nor thumbs the block hides. With only one of them the divider
            // hides, and with both it shows.
            if (emptyComms && emptyUsers) {
                containerThumbComment.setVisibility(View.GONE);
            } else {
                containerThumbComment.setVisibility(View.VISIBLE);

                if (emptyComms || emptyUsers) {
                    dividerThumbComment.setVisibility(View.GONE);
                } else {
                    dividerThumbComment.setVisibility(View.VISIBLE);
                }
            }

            setThumbs(weibo);

            setComments(weibo);
        }

        private void setComments(Weibo weibo) {
            actionComment.setTag(R.id.tag_first, weibo);

            List<CommentContent> comments = weibo.commentCentent;

            if (comments.isEmpty()) {
                labelCommentCount.setVisibility(View.GONE);
                containerComments.setVisibility(View.GONE);
            } else {
                containerComments.setVisibility(View.VISIBLE);
                // Comment lines are rebuilt from scratch on each display, so recycled rows never
                // keep old comments.
                containerComments.removeAllViews();

                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(comments.size()));

                for (CommentContent commentContent : comments) {
                    TextView commentView = new TextView(activity);
                    commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_b));
                    commentView.setId(R.id.dynamic_comment_item);
                    commentView.setOnClickListener(onClickListener);
                    commentView.setTextColor(activity.getResources().getColor(R.color.atcontentcolor));
                    commentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Author and reply target are colored through font tags, and the text is then
                    // parsed as HTML.
                    String author = StringUtils.format("<font color='#576a98'>%s</font>", TextUtils.isEmpty(commentContent.author) ? "" : commentContent.author);

                    commentView.setTag(R.id.tag_first, commentContent);
                    commentView.setTag(R.id.tag_second, weibo);

                    String toName = TextUtils.isEmpty(commentContent.toUserDisplayName) ? "" : commentContent.toUserDisplayName;
                    String body = TextUtils.isEmpty(commentContent.body) ? "" : commentContent.body;

                    String finalAuthor;

                    // A comment with a target name is shown as a reply between two colored names.
                    // Without one, it is shown as author and body.
                    if (!TextUtils.isEmpty(toName)) {
                        toName = StringUtils.format("<font color='#576a98'>%s</font>", toName);
                        finalAuthor = StringUtils.format("%s 回复 %s : %s", author, toName, body);
                    } else {
                        finalAuthor = StringUtils.format("%s : %s", author, body);
                    }

                    commentView.setText(StringUtils.fromHtml(String.format(activity.getString(R.string.html), finalAuthor)));

                    containerComments.addView(commentView);
                }
            }
        }

        private void setThumbs(Weibo weibo) {
            actionThumb.setTag(R.id.tag_first, weibo);

            List<PraiseUser> users = weibo.praiseUsers;

            // With no praising users, the count and the names hide even if praiseCount is not
            // zero.
            if (users.isEmpty()) {
                labelThumbCount.setVisibility(View.GONE);
                containerThumbs.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(weibo.praiseCount));

                containerThumbs.setVisibility(View.VISIBLE);
                List<CommonUser> commonUsers = new ArrayList<>();
                List<String> names = new ArrayList<>();

                // Duplicates are dropped before the names are collected.
                users = ListUtils.unique(users);

                int nameCount = 0;

                for (PraiseUser user : users) {
                    commonUsers.add(new CommonUser(user));

                    // Every user goes into the response for the user list, but only the first five
                    // names go into the label.
                    if (nameCount < 5) {
                        names.add(user.userName);
                        nameCount++;
                    }
                }

                AeduResponse response = new AeduResponse();
                response.data = commonUsers;

                containerThumbs.setTag(R.id.tag_first, response);
                containerThumbs.setTag(R.id.tag_second, new PraisePost(weibo));

                String label = StringUtils.joinByComma(names);

                // With five or more users, the label adds a suffix that uses praiseCount rather
                // than the list size.
                if (users.size() >= 5) {
                    label = StringUtils.format("%s等%d人赞", label, weibo.praiseCount);
                }

                labelThumbs.setText(label);
            }
        }
    }

    /**
     * Holder for the header row. Its click handlers forward to the fragment's adapter field, and a
     * new one is built on each header draw.
     */
    class HeaderHolder {
        GlideRequests glide;
        BaseActivity activity;

        @BindView(R.id.album_empty)
        View albumEmpty;

        @BindView(R.id.label_empty)
        View labelEmpty;

        @BindView(R.id.label_images)
        TextView actionImages;
        @BindView(R.id.label_weibos)
        TextView actionWeibos;
        @BindView(R.id.label_logs)
        TextView actionLogs;

        @BindView(R.id.grid_album)
        GridView imageGrid;

        @BindView(R.id.container_tab_other)
        View containerTabOther;

        @BindView(R.id.tab_friend)
        TextView tabFriend;

        @BindView(R.id.container_tab_me)
        View containerTabMe;

        @BindView(R.id.tab_me)
        TextView tabMe;

        @BindView(R.id.boat_friend)
        View boatFriend;

        @BindView(R.id.boat_me)
        View boatMe;

        @BindView(R.id.container_second_block)
        View containerSecondBlock;

        @BindView(R.id.container_weibo_list)
        LinearLayout containerWeiboList;

        @BindView(R.id.container_log_list)
        LinearLayout containerLogList;

        @BindView(R.id.container_tab_class)
        View containerTabClass;
        /**
         * Not annotated. The constructor looks it up after binding.
         */
        View containerItem;

        @OnClick(R.id.tab_friend)
        void onTabFriend() {
            // tab_friend passes false and tab_me passes true, and onTabChanged inverts that value.
            adapter.onTabChanged(false);
        }

        @OnClick(R.id.tab_me)
        void onTabMe() {
            adapter.onTabChanged(true);
        }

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


        HeaderHolder(View view, BaseActivity activity) {
            // Bound first, so the annotated fields exist before the constructor continues.
            ButterKnife.bind(this, view);

            this.activity = activity;
            this.glide = activity.glide;

            containerItem = view.findViewById(R.id.container_item);
        }
    }

    /**
     * Builds one menu row per Filter value inside the popup's container.
     */
    class Popup extends BasePopupPanel {
        public Popup(View contentView, int width, int height, boolean focus) {
            super(contentView, width, height, focus);

            LinearLayout container = ((LinearLayout) contentView.findViewById(R.id.container));

            container.removeAllViews();

            List<Filter> filters = new ArrayList<>(Arrays.asList(Filter.values()));

            int index = 0;
            for (Filter filter : filters) {
                // A divider follows every row except the last. With two filters, index 1 < 2 adds
                // one and index 2 < 2 does not.
                fillAction(container, filter, ++index < filters.size());
            }
        }

        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first. The chosen editor then opens with the mode and, in class
                // mode, the class, and its Item_New result refreshes the list on RESULT_OK.
                popup.dismiss();
                if (R.id.action_log_image == v.getId()) {
                    Intent intent = new Intent(activity, DynamicImageActivity.class);
                    intent.putExtra("mode", mode);
                    if (mode.isClassMode()) {
                        intent.putExtra("class", classItem);
                    }
                    startActivityForResult(intent, RequestCode.Item_New);
                } else if (R.id.action_log_log == v.getId()) {
                    Intent intent = new Intent(activity, DynamicArticleActivity.class);
                    intent.putExtra("mode", mode);
                    if (mode.isClassMode()) {
                        intent.putExtra("class", classItem);
                    }
                    startActivityForResult(intent, RequestCode.Item_New);
                }
            }
        };

        void fillAction(LinearLayout homeActionContainer, Filter action, boolean showDivider) {
            View view = getLayoutInflater().inflate(R.layout.item_space_filter, null);
            // The row takes the filter's id, which popClick compares to choose the editor.
            view.setId(action.id);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(action.imageRid);
            TextView labelView = ((TextView) view.findViewById(R.id.label));
            labelView.setText(action.label);
            labelView.setTextColor(activity.getColorr(R.color.gray_e));

            view.setOnClickListener(popClick);

            homeActionContainer.addView(view);
            if (showDivider) {
                View divider = new View(activity);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1));
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(activity.getColorr(R.color.gray_f));
                homeActionContainer.addView(divider);
            }
        }
    }

    /**
     * Each value carries a menu label, the view id popClick checks, and an icon drawable.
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
}
