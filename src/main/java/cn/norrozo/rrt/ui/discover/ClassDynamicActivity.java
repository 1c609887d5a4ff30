/*
 * Shows a paged feed of class dynamics for one class chosen from the list passed in the intent,
 * with a header holding the class face, name, slogan and announcements. onCreate builds the views
 * and then reads the classes; initClassInfo then loads authority, the feed and announcements for
 * the current classModel. The feed page number in index is shared by refresh, load-more, the
 * network and cache loaders and handleData, which merges each page into dynamics. Commenting goes
 * through tags: showInputView stores the target dynamic and reply target, the send button runs
 * doComment, and showSuccess patches the dynamic in place.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AnnouncementAdapter;
import cn.norrozo.rrt.adapter.ClassDynamicAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AnnouncementModel;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.ClassDynamicModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.widget.AddNewArticleAndAlbumPopup;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.ClassFilterPopup;
import cn.norrozo.rrt.ui.widget.ListViewForScrollView;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDynamicActivity extends BaseActivity {
    /**
     * List view that owns the header view and the pull-down refresh and load-more callbacks.
     */
    private PullToRefreshListView pullToRefreshListView;
    private View headView;
    private CircleImageView head;
    private TextView className;
    private TextView classContent;
    private ListViewForScrollView classAnnouncement;
    /**
     * Request code for ArticleDetail; onActivityResult tells it apart from REQUEST_CODE (10).
     */
    private final int REQUEST_CLASS_ARTICLE_DETAIL = 1;
    public static final String INTENT_PARAMS_CLASS_ARRAY = "class_array";
    /**
     * Classes read from the intent; the first entry is shown on start and the title popup picks
     * among all of them.
     */
    protected List<ClassFilterResult.ClassFilterModel> filterModels = new ArrayList<ClassFilterResult.ClassFilterModel>();
    private TextView title;
    /**
     * Class whose header, feed and announcements are on screen; each URL built here reads its
     * ClassId.
     */
    private ClassFilterResult.ClassFilterModel classModel;
    private ImageLoadUtil imageLoader;
    private AddNewArticleAndAlbumPopup addPopup;
    /**
     * One-based feed page number; load-more raises it, refresh and class switches reset it to 1,
     * and a failed later page lowers it back.
     */
    private int index = 1;
    private int pageSize = 10;
    private ClassDynamicAdapter classDynamicsAdapter = null;
    /**
     * The same list instance is kept and handed to the adapter, so it is cleared and refilled
     * rather than replaced.
     */
    private List<ClassDynamicModel> dynamics = new ArrayList<ClassDynamicModel>();
    private List<AnnouncementModel> announcements = new ArrayList();
    private AnnouncementAdapter announcementAdapter;
    private ClassFilterPopup popup;
    private RelativeLayout inputCommentLayout;
    private EditText inputCommet;
    private TextView commentCount;
    private RelativeLayout titleLayout;
    /**
     * Comment block of the dynamic being answered, set by showInputView and shown again by
     * showSuccess.
     */
    public LinearLayout allCommetsLayout;
    SharePopup sharePopup;
    public static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dynamic);
        // The application-wide context is pointed at this activity before any view or request is
        // set up.
        MyApplication.context = this;
        imageLoader = new ImageLoadUtil(this, R.drawable.avatar_default);
        // initView must come first because initData writes into the title and header views it
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        initManagerClasses();
    }

    /**
     * Online, the current page comes from the server; offline, the page number goes back to 1 and
     * only the cached first page is read.
     */
    private void initClassDynamic() {
        String url = getClassDynamicUrl();
        if (NetWorkTool.isNetConnected(this)) {
            getNetworkClassDynamic(url);
        } else {
            index = 1;
            getClassDynamicCache(getClassDynamicUrl());
        }
    }

    private void getNetworkClassDynamic(String url) {
        HttpRequest request = new HttpRequest(this);
        request.setShowMessage(false);
        request.get(url, ClassDynamicModel.ClassDynamicResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object o) {
                handleData(o, true);
            }
        });
    }

    /**
     * The cache result goes to the same handler as a network result, flagged as not from the
     * server so an empty cache does not trigger another fallback.
     */
    private void getClassDynamicCache(final String url) {
        new CacheTools<ClassDynamicModel.ClassDynamicResult>(this, url, ClassDynamicModel.ClassDynamicResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object o) {
                handleData(o, false);
            }
        });
    }

    /**
     * The first call attaches the header before the adapter, since a ListView on older Android
     * versions accepts headers only before setAdapter; initView makes that first call with the
     * list still empty.
     */
    protected void showDynamicsAdapter() {
        if (classDynamicsAdapter == null) {
            classDynamicsAdapter = new ClassDynamicAdapter(this, dynamics);
            pullToRefreshListView.addHeaderView(headView);
            pullToRefreshListView.setAdapter(classDynamicsAdapter);
        } else {
            classDynamicsAdapter.setList(dynamics);
            classDynamicsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The popup is set up only on the first call; its share URL is taken from the given dynamic on
     * every call. Each call then toggles it open or closed.
     */
    public void share(ClassDynamicModel dynamic) {
        if (sharePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_share, null);
            sharePopup = new SharePopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter_bottom);
        }

        // Throws if the dynamic has no LogContent or Content, because the title and summary are
        // read for the log line.
        ClassDynamicModel.ClassDynamicContent dynamicContent = dynamic.LogContent.Content;
        String defaultTitle = "智慧云人人通动态";
        String defaultContent = "与你分享校园身边人、身边事，聊学习聊资源聊八卦，让同一片蓝天下的孩子共享优质教育资源。";

        String log = String.format("title:%s\ncontent:%s", dynamicContent.Title, dynamicContent.Summary);
        Log.rrt(log);
        // The popup gets the fixed default title and text and the shared image; only the share URL
        // comes from the dynamic.
        sharePopup.init(defaultTitle, defaultContent, dynamic.ShareUrl, R.drawable.share_image);
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            View titleView = findViewById(R.id.layout_class_main_top);
            sharePopup.showAsDropDown(titleView, 0, 0);
        }
    }

    private void initManagerClasses() {
        // The intent must carry a non-empty class list under INTENT_PARAMS_CLASS_ARRAY; get(0)
        // below throws on an empty one.
        filterModels = (List<ClassFilterResult.ClassFilterModel>) getIntent().getSerializableExtra(INTENT_PARAMS_CLASS_ARRAY);
        // The down arrow on the title only appears when there is more than one class to switch to.
        if (filterModels.size() > 1) {
            title.setOnClickListener(this);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_down, 0);
        }
        classModel = filterModels.get(0);
        title.setText(classModel.ClassName);
        // The title's tag holds the current class; the article and add-new screens read it from
        // there.
        title.setTag(classModel);
        initClassInfo();
    }

    private void initClassInfo() {
        className.setText(classModel.ClassName);
        classContent.setTextSize(14);
        // A class with no slogan gets a fixed placeholder text instead.
        if (TextUtil.isEmptyString(classModel.Slogan)) {
            classContent.setText("他们还没留下口号");
        } else {
            classContent.setText(classModel.Slogan);
        }
        imageLoader.display(head, classModel.ClassFace);
        // Authority, feed and announcements are all requested for the current classModel; class
        // switches call this again after resetting the page.
        getClassAuthority();
        initClassDynamic();
        initClassAnnouncement();
    }

    private void initClassAnnouncement() {
        // Announcements are read from cache first; the cache callback then asks the server for the
        // same URL.
        String url = String.format(UrlConst.GET_Class_Announcement, "" + classModel.ClassId, "2", "1");
        getClassAnnouncementCache(url);
    }

    private void getNetworkClassAnnouncement(String url) {
        HttpRequest request = new HttpRequest(this);
        request.get(url, AnnouncementModel.AnnouncementResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object o) {
                handleAnnouncementData(o, true);
            }
        });
    }

    private void getClassAnnouncementCache(final String url) {
        new CacheTools<AnnouncementModel.AnnouncementResult>(this, url, AnnouncementModel.AnnouncementResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object o) {
                // Cached data is shown before the network request starts, so the server result
                // lands second and overwrites it.
                handleAnnouncementData(o, false);
                getNetworkClassAnnouncement(url);
            }
        });
    }

    /**
     * Only a result of 1 with a positive count replaces the list; an empty or failed server reply
     * clears what the cache showed, while an empty cache reply changes nothing.
     */
    private void handleAnnouncementData(Object o, boolean fromServer) {
        if (o != null) {
            AnnouncementModel.AnnouncementResult result = (AnnouncementModel.AnnouncementResult) o;
            if (result.result == 1 && result.count > 0) {
                // The list reference is replaced by the result's items, and
                // showAnnouncementAdapter hands the new list to the adapter.
                announcements = result.items;
                showAnnouncementAdapter();
            } else {
                if (fromServer) {
                    if (announcements != null) {
                        announcements.clear();
                    }
                    showAnnouncementAdapter();
                }
            }
        }
    }

    private void showAnnouncementAdapter() {
        if (announcementAdapter == null) {
            announcementAdapter = new AnnouncementAdapter(this, announcements);
            classAnnouncement.setAdapter(announcementAdapter);
        } else {
            announcementAdapter.setList(announcements);
            announcementAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        // The header is inflated without a parent and is attached later by showDynamicsAdapter.
        headView = LayoutInflater.from(this).inflate(R.layout.discover_class_head, null);
        title = (TextView) findViewById(R.id.class_title);
        // The school line of the shared header layout is hidden, and the name and role slots below
        // are reused for class name and slogan.
        headView.findViewById(R.id.sliding_user_school).setVisibility(View.GONE);
        head = (CircleImageView) headView.findViewById(R.id.sliding_head_image);
        className = (TextView) headView.findViewById(R.id.sliding_user_name);
        classContent = (TextView) headView.findViewById(R.id.sliding_user_role);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.class_dynamic_list);
        classAnnouncement = (ListViewForScrollView) headView.findViewById(R.id.class_announcement_list);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_class_title);
        inputCommentLayout = (RelativeLayout) findViewById(R.id.article_buttom);
        inputCommet = (EditText) findViewById(R.id.input_article_comment);
        commentCount = (TextView) findViewById(R.id.article_comment_number);

        findViewById(R.id.class_back).setOnClickListener(this);
        findViewById(R.id.class_add).setOnClickListener(this);
        headView.findViewById(R.id.into_class_article).setOnClickListener(this);
        headView.findViewById(R.id.into_class_album).setOnClickListener(this);
        headView.findViewById(R.id.layout_class_announcement_more).setOnClickListener(this);
        findViewById(R.id.article_comment_send).setOnClickListener(this);


        title.setOnClickListener(this);
        // The list is told the page size so it can compare it with the result size handleData
        // reports.
        pullToRefreshListView.setPageSize(pageSize);
        pullToRefreshListView.setLoadEnable(true);
        // Touching or scrolling the list closes the comment input, see TouchListenerImpl.
        pullToRefreshListView.setOnTouchListener(new TouchListenerImpl());
        // Pull-down restarts at page 1; the list is replaced once that page arrives.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                index = 1;
                onRefreshDynamic();
            }
        });
        pullToRefreshListView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // The page number is raised before loading, so a request for page 3 follows page
                // 2; handleData lowers it again if that page fails.
                index++;
                initClassDynamic();
            }
        });
        classAnnouncement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1, such as header or footer rows, have no announcement behind them
                // and are ignored.
                if (id != -1) {
                    Intent intent = new Intent(ClassDynamicActivity.this, AnnouncementDetail.class);
                    intent.putExtra("announcement", announcements.get(position));
                    startActivity(intent);
                    hideDynamicEditLayout();
                }
            }
        });
        showDynamicsAdapter();
    }

    protected void hideDynamicEditLayout() {
        inputCommet.setText("");
        Tools.hideInputMethod(this);
        inputCommentLayout.setVisibility(View.GONE);
    }

    public void showInputView(ClassDynamicModel dynamic, CommentModel expratedToComment, LinearLayout allCommentLayout) {
        // A null dynamic keeps the dynamic already stored on the layout's tag, so only the reply
        // target changes.
        if (dynamic != null) {
            inputCommentLayout.setTag(dynamic);
            ClassDynamicModel.ClassDynamicComment dynamicComment = dynamic.LogContent.Comment;
            // A dynamic with no Comment block shows a count of 0.
            int count = dynamicComment != null ? dynamicComment.Count : 0;
            commentCount.setText("" + count);
        }
        // A null reply target marks a top-level comment; doComment sends pId "0" for it.
        inputCommet.setTag(expratedToComment);
        inputCommet.setFocusable(true);
        inputCommet.requestFocus();
        Tools.showInputMethod(this, inputCommet);
        inputCommentLayout.setVisibility(View.VISIBLE);
        // Kept so showSuccess can refresh and reveal the comment block of this dynamic.
        allCommetsLayout = allCommentLayout;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.class_back) {
            finish();
        } else if (id == R.id.class_add) {
            showAddNewPopup();
        } else if (id == R.id.into_class_article) {
            Intent intent = new Intent(this, ClassArticle.class);
            // The article screen gets the class from the title's tag, while album and
            // announcements get filterModels and classModel.
            intent.putExtra("model", (ClassFilterResult.ClassFilterModel) title.getTag());
            startActivity(intent);
        } else if (id == R.id.into_class_album) {
            Intent intent = new Intent(this, ClassAlbumActivity.class);
            intent.putExtra("classes", (Serializable) filterModels);
            intent.putExtra("model", classModel);
            startActivity(intent);
        } else if (id == R.id.layout_class_announcement_more) {
            Intent intent = new Intent(this, ClassAnnouncement.class);
            intent.putExtra("classes", (Serializable) filterModels);
            intent.putExtra("model", classModel);
            startActivity(intent);
        } else if (id == R.id.class_title) {
            showClassFilter(filterModels);
        } else if (id == R.id.article_comment_send) {
            // doComment reads the input text and tags synchronously, before the
            // hideDynamicEditLayout call below clears the text.
            doComment();
        }
        // Every click, including back and send, ends by clearing and hiding the comment input.
        hideDynamicEditLayout();
    }

    private void doComment() {
        // Both targets come from the tags set by showInputView; without a stored dynamic nothing
        // is sent.
        final ClassDynamicModel model = (ClassDynamicModel) inputCommentLayout.getTag();
        final CommentModel comment = (CommentModel) inputCommet.getTag();
        if (model == null) {
            Toast.showShortToast(this, "数据获取错误");
        } else {
            // Concatenation turns the Editable into a String, so an empty field gives "" rather
            // than null.
            final String content = inputCommet.getText() + "";
            if (TextUtil.isEmptyString(content)) {
                Toast.showShortToast(this, "评论内容不能为空");
            } else {
                RequestResultCallBack callBack = new RequestResultCallBack() {
                    @Override
                    public void onResult(int status, Object o) {
                        // A null reply counts as a failure; otherwise the reply text is parsed as
                        // JSON and a result of 1 passes the new messageId on as the comment's id.
                        if (o == null) {
                            Toast.showShortToast(ClassDynamicActivity.this, "评论失败");
                        } else {
                            try {
                                JSONObject json = new JSONObject("" + o);
                                if (json.getInt("result") == 1) {
                                    showSuccess(json.getLong("messageId"), content,model,comment);
                                } else {
                                    Toast.showShortToast(ClassDynamicActivity.this, json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks a field only prints the stack
                                // trace, with no message to the user.
                                e.printStackTrace();
                            }
                        }
                    }

                };
                // Articles post to the article comment URL with the archive id; pictures go
                // through ClassFunction with the log id; any other type sends nothing.
                if (model.isArticle()) {
                    doCommentClass(content, model,comment, callBack);
                } else if (model.isPic()) {
                    // A reply carries the parent comment's id as pId, a top-level comment sends
                    // "0".
                    String pId = comment == null ? "0" : "" + comment.CommenId;
                    new ClassFunction(this).commentClassPic(model.LogId + "", pId, content, callBack);
                }
            }
        }
    }

    private void doCommentClass(String content, ClassDynamicModel model, CommentModel comment, RequestResultCallBack callBack) {
        HttpRequest request = new HttpRequest(this);
        RequestParams requestParams = new RequestParams();
        // The article is named by the Content id, not by the dynamic's LogId used for pictures.
        requestParams.addBodyParameter("archiveId", model.LogContent.Content.Id + "");
        // The current user's id is sent with each article comment.
        requestParams.addBodyParameter("userId", MyApplication.getInstance().getCurrentUser().getId() + "");
        requestParams.addBodyParameter("pId", comment == null ? "0" : "" + comment.CommenId);
        requestParams.addBodyParameter("commentText", content);
        request.post(UrlConst.POST_Comment_Article, requestParams, callBack);
    }

    /**
     * Updates the dynamic in place rather than reloading the feed. A missing Comment object or
     * List is created on demand. ParentId 0 marks a
     * top-level comment, matching the "0" sent to the server.
     */
    protected void showSuccess(long id, String content, ClassDynamicModel model,CommentModel reCommet) {
        Toast.showShortToast(this, "评论成功");
        ClassDynamicModel.ClassDynamicComment dynamicComment = model.LogContent.Comment;
        if (dynamicComment == null) {
            dynamicComment = model.new ClassDynamicComment();
            model.LogContent.Comment = dynamicComment;
        }
        dynamicComment.Count++;
        CommentModel cModel = new CommentModel();
        cModel.CommenId = id;
        cModel.Body = content;
        // The author shown is the current user's name, so the new entry renders without a reload.
        cModel.Author =  MyApplication.getInstance().getCurrentUser().getUsername();
        if(reCommet == null){
            cModel.ParentId = 0;
        } else {
            cModel.ParentId = reCommet.CommenId;
            // A reply also records whom it answers, taken from the parent comment's author.
            cModel.ToUserDisplayName = reCommet.Author;
        }
        List<CommentModel> models = dynamicComment.List;
        if(models == null){
            models = new ArrayList<CommentModel>();
        }
        models.add(cModel);
        dynamicComment.List = models;
        model.LogContent.Comment = dynamicComment;
        // The adapter redraws only this dynamic's comment block, using the layout stored by
        // showInputView.
        classDynamicsAdapter.notifyItemData(model,allCommetsLayout);
        inputCommet.setText("");
        Tools.hideInputMethod(this);
        allCommetsLayout.setVisibility(View.VISIBLE);
        inputCommentLayout.setVisibility(View.GONE);
    }

    /**
     * A new popup is inflated on each call that opens it and placed just below the title bar,
     * offset by the status bar height taken from the visible frame.
     */
    private void showAddNewPopup() {
        // A popup that is already showing is kept, so the toggle below dismisses it; otherwise a
        // fresh one is built for the current class.
        if (addPopup == null || !addPopup.isShowing()) {
            View view = getLayoutInflater().inflate(R.layout.popup_add_new_article_or_album, null);
            addPopup = new AddNewArticleAndAlbumPopup(this, view, (ClassFilterResult.ClassFilterModel) title.getTag(), ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter);
        }
        Rect rect = new Rect();
        ClassDynamicActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (addPopup.isShowing()) {
            addPopup.dismiss();
        } else {
            // The y offset puts the popup under the title bar; for a visible frame starting at 50
            // px and a title bottom of 120 px it is drawn at y 170.
            addPopup.showAtLocation(titleLayout, Gravity.TOP, 0, rect.top + titleLayout.getBottom());
        }
    }

    private void showClassFilter(List<ClassFilterResult.ClassFilterModel> filterModels) {
        List<String> datas = new ArrayList<String>();
        // The popup lists class names in the same order as filterModels, so a row's position
        // indexes back into that list.
        for (ClassFilterResult.ClassFilterModel model : filterModels) {
            datas.add(model.ClassName);
        }
        View view = getLayoutInflater().inflate(R.layout.popup_class_filter, null);
        // A new filter popup is built on every call from the class names collected above.
        popup = new ClassFilterPopup(view, datas, onClickItem, ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, R.style.popup_filter);
        Rect rect = new Rect();
        ClassDynamicActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // Placed 10 px higher than the add-new popup; with a frame top of 50 and a title
            // bottom of 120 it lands at y 160.
            popup.showAtLocation(titleLayout, Gravity.TOP, 0, rect.top + titleLayout.getBottom() - 10);
        }
    }

    private View.OnClickListener onClickItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup row stores its position under tag_second; the local index shadows the
            // activity's page number.
            int index = (Integer) view.getTag(R.id.tag_second);
            if (filterModels != null && index < filterModels.size()) {
                // Picking the class already shown only closes the popup; a different ClassId
                // resets paging, empties the feed and reloads everything.
                if (classModel == null || classModel.ClassId != filterModels.get(index).ClassId) {
                    classModel = filterModels.get(index);
                    title.setText(classModel.ClassName);
                    title.setTag(classModel);
                    ClassDynamicActivity.this.index = 1;
                    dynamics.clear();
                    // Showing the empty list first removes the old class's dynamics while the new
                    // ones load.
                    showDynamicsAdapter();
                    initClassInfo();
                }
                popup.dismiss();
            }
        }
    };

    private void getClassAuthority() {
        final String classId = String.valueOf(classModel.ClassId);
        // Authorities are cached per class id in the application-wide map, so each class is
        // fetched once per process.
        if (!MyApplication.getInstance().classAuthoritys.containsKey(classId)) {
            ClassFunction function = new ClassFunction(this);
            function.getClassAuthority(String.valueOf(classModel.ClassId), String.valueOf(MyApplication.getInstance().getCurrentUser().getId()), new RequestResultCallBack() {
                @Override
                public void onResult(int status, Object o) {
                    if (o != null) {
                        ClassAuthorityModel.ClassAuthorityResult result = (ClassAuthorityModel.ClassAuthorityResult) o;
                        if (result.result == 1) {
                            // Only a result of 1 is stored; a failed lookup leaves the key absent
                            // and is retried the next time this class is shown.
                            MyApplication.getInstance().classAuthoritys.put(classId, result.items);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden before the activity is torn down.
        Tools.hideInputMethod(this);
        super.onDestroy();
    }

    private void handleData(Object o, boolean fromServer) {
        // Both indicators are stopped first, whichever of refresh or load-more started the
        // request.
        pullToRefreshListView.onRefreshComplete();
        pullToRefreshListView.onLoadComplete();
        if (o == null) {
            // A failed first page from the server falls back to the cache; a failed first page
            // from the cache stops there.
            if (index == 1) {
                String url = getClassDynamicUrl();
                if (fromServer) {
                    getClassDynamicCache(url);
                }
            } else {
                // A failed later page lowers the page number, so the next load-more asks for the
                // same page again; e.g. a failed page 3 sets index back to 2.
                index--;
                pullToRefreshListView.onLoadComplete();
            }
            // After a failure the list is given pageSize as the result size.
            pullToRefreshListView.setResultSize(pageSize);
            if (index == 1) {
                pullToRefreshListView.onRefreshComplete();
            } else {
                pullToRefreshListView.onLoadComplete();
            }
        } else {
            ClassDynamicModel.ClassDynamicResult result = (ClassDynamicModel.ClassDynamicResult) o;
            // Replies that are not a result of 1 with a positive count leave the shown feed
            // unchanged.
            if (result.result == 1 && result.count > 0) {
                pullToRefreshListView.setResultSize(result.count);
                List<ClassDynamicModel> models = result.items;
                if (models != null && models.size() > 0) {
                    // The first page replaces the list and later pages are appended; e.g. page 2
                    // of size 10 adds items 11 to 20.
                    if (index == 1) {
                        if (fromServer) {
                            // The update broadcast is sent only for a fresh first page from the
                            // server, not for cached data or later pages.
                            sendBroadcast(new Intent(MessageManager.Action_Class_Dynamic_Update));
                        }
                        dynamics.clear();
                    }
                    dynamics.addAll(models);
                    showDynamicsAdapter();
                }
            }
        }
    }

    private String getClassDynamicUrl() {
        // Arguments are class id, user id, page size and page number in that order; class 42, user
        // 7 on page 3 gives "42", "7", 10, 3.
        return String.format(UrlConst.GET_Class_Dynamic, "" + classModel.ClassId, "" + MyApplication.getInstance().getCurrentUser().getId(), pageSize, index);
    }

    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (id != -1) {
                // The row id is used directly as an index into dynamics.
                ClassDynamicModel dynamic = dynamics.get((int) id);
                // Only dynamics of type 1 open the article detail; other types do nothing on
                // click.
                if (dynamic.LogTypeId == 1) {
                    ClassDynamicModel.ClassDynamicContent dynamicContent = dynamic.LogContent.Content;
                    Intent intent = new Intent(ClassDynamicActivity.this, ArticleDetail.class);
                    // The id goes in as a long, which is why onActivityResult reads it back with
                    // getLongExtra.
                    intent.putExtra("position", id);
                    ClassArticleModel classArticleModel = new ClassArticleModel();
                    classArticleModel.ArchiveTitle = dynamicContent.Title;
                    classArticleModel.ArchiveId = dynamicContent.Id;
                    classArticleModel.ArchiveText = dynamicContent.Summary;
                    classArticleModel.IsPraise = dynamic.LogContent.Praises.IsPraise;
                    classArticleModel.LinkUrl = dynamicContent.Url;
                    classArticleModel.PubTime = dynamic.LogTime;
                    classArticleModel.UserName = dynamic.UserName;
                    classArticleModel.UserPhoto = dynamicContent.UserFace;
                    // The article's HitCount is filled from the dynamic's comment count, and
                    // onActivityResult copies it back the same way.
                    classArticleModel.HitCount = dynamic.LogContent.Comment.Count;
                    classArticleModel.PraiseCount = dynamic.LogContent.Praises.Count;
                    classArticleModel.UserId = dynamic.UserId;
                    classArticleModel.Praise = dynamic.LogContent.Praises.List;
                    intent.putExtra("article", classArticleModel);
                    // The result arrives in onActivityResult under REQUEST_CLASS_ARTICLE_DETAIL
                    // with the same position.
                    ClassDynamicActivity.this.startActivityForResult(intent, REQUEST_CLASS_ARTICLE_DETAIL);
                }
            }
        }
    }

    /**
     * Refresh always asks the server for page 1, skipping the cache path that initClassDynamic
     * takes when offline.
     */
    private void onRefreshDynamic() {
        index = 1;
        String url = getClassDynamicUrl();
        getNetworkClassDynamic(url);
    }

    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Move, up and cancel all close the comment input, so it is dismissed as soon as the
            // list is scrolled or released.
            if (event.getAction() == MotionEvent.ACTION_CANCEL||event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_MOVE) {
                hideDynamicEditLayout();
            }
            // Returning false leaves the event to the list, so scrolling and pull-to-refresh still
            // work.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A result with RESULT_OK under REQUEST_CODE reloads the first page from the server.
            if (resultCode == RESULT_OK) {
                onRefreshDynamic();
            }
        } else if (requestCode == REQUEST_CLASS_ARTICLE_DETAIL) {
            if (data != null) {
                // A missing position reads as -1 and leaves the list unchanged.
                int position = (int) data.getLongExtra("position", -1);
                ClassArticleModel resultArticle = (ClassArticleModel) data.getSerializableExtra("article");
                if (position != -1) {
                    ClassDynamicModel dynamic = dynamics.get(position);
                    // Praise state, praise count, praise list and comment count from the detail
                    // screen are copied into the same dynamic, then the adapter redraws.
                    dynamic.LogContent.Praises.IsPraise = resultArticle.IsPraise;
                    dynamic.LogContent.Praises.Count = resultArticle.PraiseCount;
                    dynamic.LogContent.Comment.Count = resultArticle.HitCount;
                    dynamic.LogContent.Praises.List = resultArticle.Praise;
                    showDynamicsAdapter();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
