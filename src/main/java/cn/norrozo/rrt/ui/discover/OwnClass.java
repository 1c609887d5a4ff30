/*
 * Shows one class's page: a header with the class face, name, slogan and latest announcements,
 * above a pull-to-refresh list of class activity that loads in pages of pageSize. The caller
 * passes the class list as a serializable intent extra. The first class is shown, and a title
 * popup can swap classModel, which restarts paging and reloads authority, activity and
 * announcements through initClassInfo. Activity pages come from the network when connected and
 * from CacheTools otherwise; every result goes through handleData, which appends to dynamics and
 * moves the shared index. Comments are typed into a bottom bar whose tags hold the target item and
 * the reply parent, until doComment posts them and showSuccess updates the item in place.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AnnouncementAdapter;
import cn.norrozo.rrt.adapter.ClassDynamicAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AnnouncementModel;
import cn.norrozo.rrt.data.bean.AnnouncementModel.AnnouncementResult;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.ClassAuthorityModel.ClassAuthorityResult;
import cn.norrozo.rrt.data.bean.ClassDynamicModel;
import cn.norrozo.rrt.data.bean.ClassDynamicModel.ClassDynamicComment;
import cn.norrozo.rrt.data.bean.ClassDynamicModel.ClassDynamicContent;
import cn.norrozo.rrt.data.bean.ClassDynamicModel.ClassDynamicResult;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.ClassFilterResult.ClassFilterModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.AddNewArticleAndAlbumPopup;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.ClassFilterPopup;
import cn.norrozo.rrt.ui.widget.ListViewForScrollView;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView.OnLoadListener;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView.OnRefreshListener;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnClass extends BaseUMActivity {

    /**
     * Request code for opening an article detail. It differs from REQUEST_CODE (10), so
     * onActivityResult can tell a returned article apart from a request to reload.
     */
    private final int REQUEST_CLASS_ARTICLE_DETAIL = 1;

    private TextView title;
    private CircleImageView head;
    private TextView className;
    private TextView classContent;
    private View headView;

    private ListViewForScrollView classAnnouncement;
    private PullToRefreshListView classDynamic;

    private EditText inputCommet;
    private RelativeLayout inputCommentLayout;
    private TextView commentCount;

    /**
     * Class now on screen. Every URL and popup built here reads its ClassId, so it must be set
     * before initClassInfo runs.
     */
    private ClassFilterResult.ClassFilterModel classModel;

    /**
     * All classes passed in by the caller. Entry 0 is shown first, and the title popup picks among
     * them by list position.
     */
    protected List<ClassFilterResult.ClassFilterModel> filterModels = new ArrayList<ClassFilterResult.ClassFilterModel>();

    private AddNewArticleAndAlbumPopup addPopup;

    private ClassFilterPopup popup;

    private ImageLoadUtil imageLoader;

    private RelativeLayout titleLayout;

    /**
     * One-based page number of the activity list, shared by refresh, load-more and handleData.
     * Refresh resets it to 1, load-more raises it before fetching, and a failed load lowers it
     * again.
     */
    private int index = 1;
    private int pageSize = 10;

    private ClassDynamicAdapter classDynamicsAdapter = null;

    /**
     * Backing list for the activity adapter. Pages are appended here, and it is cleared only when
     * page 1 arrives or the class changes.
     */
    private List<ClassDynamicModel> dynamics = new ArrayList<ClassDynamicModel>();

    public static final int REQUEST_CODE = 10;
    public static final String INTENT_PARAMS_CLASS_ARRAY = "class_array";

    private List<AnnouncementModel> announcements = new ArrayList<AnnouncementModel>();
    private AnnouncementAdapter announcementAdapter;

    /**
     * Comment container of the item being answered. The input methods save it so that showSuccess
     * can redraw and reveal it after a post.
     */
    public LinearLayout allCommetsLayout;

    @Override
    protected void onCreate() {
        setContentView(R.layout.discover_class);
        // Publishes this activity as the application's current context before the views and
        // requests below are built.
        MyApplication.context = this;
        imageLoader = new ImageLoadUtil(this,
                R.drawable.default_head);
        // initView must run before initData, because initData writes into the title and header
        // views that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        initManagerClasses();
    }

    private void initClassDynamic() {
        // The format arguments are the class id, the current user id, the page size and the page
        // number, in that order.
        String url = String.format(UrlConst.GET_Class_Dynamic, classModel.ClassId + "",
                MyApplication.getInstance().getCurrentUser().getId() + "", pageSize, index);
        // Without a connection, the cached reply for this URL is shown and index drops back to 1,
        // so the next load-more asks for page 2.
        if (NetWorkTool.isNetConnected(this)) {
            getNetworkClassDynamic(url);
        }else{
            index = 1;
            getClassDynamicCache(url);
        }
    }

    private void getNetworkClassDynamic(final String url){
        HttpRequest requestDynamic = new HttpRequest(this);
        // The request's own messages are turned off, so its outcome is handled only by handleData,
        // which treats a null object as a failed page.
        requestDynamic.setShowMessage(false);
        requestDynamic.get(url, ClassDynamicResult.class,new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                handleData(object);
            }
        });
    }

    private void getClassDynamicCache(final String url){
        new CacheTools<ClassDynamicResult>(this, url, ClassDynamicResult.class,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        handleData(object);
                    }
                });
    }

    protected void showDynamicsAdapter(){
        // The first call builds the adapter over the shared dynamics list; later calls hand the
        // same list back and redraw.
        if (classDynamicsAdapter == null) {
            classDynamicsAdapter = new ClassDynamicAdapter(this, dynamics);
            // The header is attached before setAdapter, as ListView requires on older Android
            // versions. It is attached only once, because this branch runs only while the adapter
            // is null.
            classDynamic.addHeaderView(headView);
            classDynamic.setAdapter(classDynamicsAdapter);
        } else {
            classDynamicsAdapter.setList(dynamics);
            classDynamicsAdapter.notifyDataSetChanged();
        }
    }

    private void initManagerClasses() {
        // Expects a non-empty list under INTENT_PARAMS_CLASS_ARRAY. With more than one class, the
        // title gets a down arrow as a hint that it opens the class filter.
        filterModels = (List<ClassFilterModel>) getIntent().getSerializableExtra(INTENT_PARAMS_CLASS_ARRAY);
        if (filterModels.size() > 1) {
            title.setOnClickListener(this);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_down, 0);
        }
        classModel = filterModels.get(0);
        title.setText(classModel.ClassName);
        // The title's tag holds the current class; the article entry and the add popup read it
        // from there.
        title.setTag(classModel);
        initClassInfo();
    }

    private void initClassInfo() {
        className.setText(classModel.ClassName);
        classContent.setTextSize(14);
        // An empty slogan is replaced by a fixed placeholder text.
        if (TextUtils.isEmptyString(classModel.Slogan)) {
            classContent.setText("他们还没留下口号");
        } else {
            classContent.setText(classModel.Slogan);
        }

        imageLoader.display(head, classModel.ClassFace);

        // Authority, the activity page and announcements are requested one after another, but
        // their replies arrive independently.
        getClassAuthority();

        initClassDynamic();
        initClassAnnouncement();
    }

    private void initClassAnnouncement() {
        // Loading starts from the cache; the network fetch is started only from the cache callback
        // in getClassAnnouncementCache.
        String url = String.format(UrlConst.GET_Class_Announcement,classModel.ClassId+"","2","1");
        getClassAnnouncementCache(url);
    }

    private void getNetworkClassAnnouncement(String url){
        HttpRequest requestAnnouncement = new HttpRequest(this);
        requestAnnouncement.get(url, AnnouncementResult.class,
                new RequestResultCallBack() {

                    @Override
                    public void onResult(int code, Object object) {
                        handleAnnouncementData(object,true);
                    }
                });
    }

    private void getClassAnnouncementCache(final String url){
        new CacheTools<AnnouncementResult>(this, url, AnnouncementResult.class,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        // Cached data is drawn first and is then replaced by the network reply for
                        // the same URL.
                        handleAnnouncementData(object,false);
                        getNetworkClassAnnouncement(url);
                    }
                });
    }

    /**
     * A reply counts only when result is 1 and count is above 0. An empty or failed cache reply
     * leaves the list as it is, while an empty or failed network reply clears it, so cached
     * announcements are not kept once the server reports none. A null object changes nothing.
     */
    private void handleAnnouncementData(Object object,boolean isNetwork){
        if(object != null){
            AnnouncementResult result = (AnnouncementResult) object;
            if(result.result == 1 && result.count > 0){
                // The list reference is replaced rather than filled, so showAnnouncementAdapter
                // passes the new list to the adapter through setList.
                announcements = result.items;
                showAnnouncementAdapter();
            }else{
                if(isNetwork){
                    if(announcements != null){
                        announcements.clear();
                    }
                    showAnnouncementAdapter();
                }
            }
        }
    }

    private void showAnnouncementAdapter(){
        if (announcementAdapter == null) {
            announcementAdapter = new AnnouncementAdapter(this, announcements);
            classAnnouncement.setAdapter(announcementAdapter);
        } else {
            announcementAdapter.setList(announcements);
            announcementAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        // The header is inflated without a parent. showDynamicsAdapter adds it to the activity
        // list, and it also contains the announcement list.
        headView = LayoutInflater.from(this).inflate(R.layout.discover_class_head, null);
        title = (TextView) findViewById(R.id.class_title);

        // The header reuses the sliding-profile views: the school line is hidden, and the face,
        // name and role views show the class face, name and slogan.
        headView.findViewById(R.id.sliding_user_school).setVisibility(View.GONE);
        head = (CircleImageView) headView.findViewById(R.id.sliding_head_image);
        className = (TextView) headView.findViewById(R.id.sliding_user_name);
        classContent = (TextView) headView.findViewById(R.id.sliding_user_role);

        classDynamic = (PullToRefreshListView) findViewById(R.id.class_dynamic_list);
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

        // Page size is given to the list so that it matches the pageSize used in every activity
        // URL.
        classDynamic.setPageSize(pageSize);
        classDynamic.setLoadEnable(true);
        classDynamic.setOnTouchListener(new TouchListenerImpl());
        classDynamic.setOnItemClickListener(new OnItemClickListenerImpl());

        classDynamic.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always goes to the network for page 1, even when offline, unlike
                // load-more.
                index = 1;
                onRefreshDynamic();
            }
        });
        classDynamic.setOnLoadListener(new OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more raises the page first; if the page fails, handleData lowers it again.
                // For example, after page 2 is shown, the request uses index 3, and a null reply
                // returns it to 2.
                index++;
                initClassDynamic();
            }
        });

        classAnnouncement.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes announcements directly, because no header row is added to this
                // list; rows with id -1 are skipped.
                if (id != -1) {
                    Intent intent = new Intent(OwnClass.this,
                            AnnouncementDetail.class);
                    intent.putExtra("announcement", (Serializable) announcements.get(position));
                    startActivity(intent);

                    // Opening an announcement also closes any open comment bar.
                    hideDynamicEditLayout();
                }
            }
        });

        showDynamicsAdapter();
    }


    /**
     * Closes the comment bar when the activity list is dragged, released or the gesture is
     * cancelled. Returning false leaves the touch to the list, so scrolling and clicks still work.
     */
    private class TouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                hideDynamicEditLayout();
            }
            return false;
        }

    }

    /**
     * Opens article items in ArticleDetail. Header rows report id -1 and are skipped. The id
     * rather than the position indexes dynamics, because the header shifts positions by one; this
     * relies on the adapter's item id being the list index. Only LogTypeId 1 is handled.
     */
    private class OnItemClickListenerImpl implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (id != -1) {
                ClassDynamicModel dynamicModel = dynamics.get((int) id);
                if (dynamicModel.LogTypeId == 1) // 文章
                {
                    ClassDynamicContent content = dynamicModel.LogContent.Content;
                    // 如果是文章
                    Intent intent = new Intent(OwnClass.this,
                            ArticleDetail.class);
                    // Position is sent as a long; onActivityResult reads it back as a long and
                    // narrows it to int to update the same entry.
                    intent.putExtra("position", id);
                    // Copies the fields ArticleDetail needs out of the activity item. The comment
                    // count travels in HitCount, and onActivityResult copies it back into
                    // Comment.Count.
                    ClassArticleModel articleModel = new ClassArticleModel();
                    articleModel.ArchiveTitle = content.Title;
                    articleModel.ArchiveId = content.Id;
                    articleModel.ArchiveText = content.Summary;
                    articleModel.IsPraise = dynamicModel.LogContent.Praises.IsPraise;
                    articleModel.LinkUrl = content.Url;
                    articleModel.PubTime = dynamicModel.LogTime;
                    articleModel.UserName = dynamicModel.UserName;
                    articleModel.UserPhoto = content.UserFace;
                    articleModel.HitCount = dynamicModel.LogContent.Comment.Count;
                    articleModel.PraiseCount = dynamicModel.LogContent.Praises.Count;
                    articleModel.UserId = dynamicModel.UserId;
                    articleModel.Praise = dynamicModel.LogContent.Praises.List;
                    intent.putExtra("article", articleModel);
                    startActivityForResult(intent, REQUEST_CLASS_ARTICLE_DETAIL);
                }
            }
        }

    }

    /**
     * Clears the draft and hides both the keyboard and the bar. It runs after every click, on list
     * drags and when an announcement opens.
     */
    protected void hideDynamicEditLayout() {
        inputCommet.setText("");
        Tools.hideInputMethod(this);
        inputCommentLayout.setVisibility(View.GONE);
    }

    /**
     * Points the comment bar at an activity item and at the comment being answered. The item goes
     * on the bar's tag and the reply target on the text field's tag, and doComment reads both
     * back. A null commentModel means a top-level comment; a null item keeps the earlier tag and
     * count.
     */
    public void showInputView(ClassDynamicModel dynamicsModel, CommentModel commentModel, LinearLayout commentsLayout) {
        if (dynamicsModel != null) {
            inputCommentLayout.setTag(dynamicsModel);
            ClassDynamicModel.ClassDynamicComment comments = dynamicsModel.LogContent.Comment;
            int count = 0;
            // A missing comment block shows a count of 0.
            if (comments != null) {
                count = comments.Count;
            }
            commentCount.setText(count + "");
        }

        inputCommet.setTag(commentModel);

        inputCommet.setFocusable(true);
        inputCommet.requestFocus();
        Tools.showInputMethod(this, inputCommet);
        inputCommentLayout.setVisibility(View.VISIBLE);
        allCommetsLayout = commentsLayout;
    }

    /**
     * Works like showInputView for community items, but counts the entries in CommentCentent
     * instead of reading a stored count.
     */
    public void showCommunicatyInputView(DynamicsModel dynamicsModel, CommentModel commentModel, LinearLayout commentsLayout) {
        if (dynamicsModel != null) {
            inputCommentLayout.setTag(dynamicsModel);
            int count = 0;
            if (dynamicsModel.CommentCentent != null) {
                count = dynamicsModel.CommentCentent.size();
            }
            commentCount.setText(count + "");
        }

        inputCommet.setTag(commentModel);

        inputCommet.setFocusable(true);
        inputCommet.requestFocus();
        Tools.showInputMethod(this, inputCommet);
        inputCommentLayout.setVisibility(View.VISIBLE);
        allCommetsLayout = commentsLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_back:
                finish();
                break;
            case R.id.class_add:
                showAddNewPopup();
                break;
            case R.id.into_class_article:
                // 班级文章
                Intent articleIntent = new Intent(this, ClassArticle.class);
                // The title's tag holds the class last chosen, the same object as classModel.
                articleIntent
                        .putExtra("model",
                                (ClassFilterResult.ClassFilterModel) title
                                        .getTag());
                startActivity(articleIntent);
                break;
            case R.id.into_class_album:
                // 班级相册
                Intent albumIntent = new Intent(this, ClassAlbum.class);
                albumIntent.putExtra("classes", (Serializable) filterModels);
                albumIntent.putExtra("model", classModel);
                startActivity(albumIntent);
                break;
            case R.id.layout_class_announcement_more:
                Intent announcementIntent = new Intent(this,ClassAnnouncement.class);
                announcementIntent.putExtra("classes", (Serializable) filterModels);
                announcementIntent.putExtra("model", classModel);
                startActivity(announcementIntent);
                break;
            case R.id.class_title:
                // 筛选班级
                showClassFilter(filterModels);
                break;
            case R.id.article_comment_send:
                // 发送评论
                doComment();
                break;
        }

        // Runs after every branch, including send. doComment has already captured the text and
        // started its request, so clearing the field here does not change the comment being
        // posted.
        hideDynamicEditLayout();

    }

    private void doComment() {
        // Needs an item tag set by showInputView and non-blank text; if either is missing, a toast
        // is shown and nothing is sent.
        final ClassDynamicModel dynamicsModel = (ClassDynamicModel) inputCommentLayout
                .getTag();
        final CommentModel commentModel = (CommentModel) inputCommet.getTag();
        if (dynamicsModel == null) {
            Toast.showShortToast(this, "数据获取错误");
            return;
        }

        final String content = inputCommet.getText() + "";
        if (TextUtils.isEmptyString(content)) {
            Toast.showShortToast(this, "评论内容不能为空");
            return;
        }

        // Reply handler shared by both comment kinds. A null reply shows a failure toast; a JSON
        // body with result 1 passes its messageId to showSuccess; any other result shows the
        // server's msg. Malformed JSON is only logged.
        RequestResultCallBack callBack = new RequestResultCallBack() {

            @Override
            public void onResult(int result, Object object) {
                if(object == null){
                    Toast.showShortToast(OwnClass.this, "评论失败");
                }else{
                    try {
                        JSONObject ob = new JSONObject(object+"");
                        if (ob.getInt("result") == 1) {
                            long objectId = ob.getLong("messageId");
                            showSuccess(objectId, content, dynamicsModel, commentModel);
                        } else {
                            Toast.showShortToast(OwnClass.this, ob.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Articles post through doCommentClass, and album items go through ClassFunction with the
        // item's LogId. Any other item type sends nothing.
        if (dynamicsModel.isArticle()) // 文章
        {
            doCommentClass(content, dynamicsModel, commentModel, callBack);
        } else if (dynamicsModel.isPic()) // 相册评论
        {
            // A parent id of "0" marks a top-level comment; a reply sends the id of the comment it
            // answers.
            String pId = commentModel == null ? "0" : commentModel.CommenId
                    + "";
            ClassFunction classFunction = new ClassFunction(this);
            classFunction.commentClassPic(dynamicsModel.LogId + "", pId,
                    content, callBack);
        }
    }

    /**
     * Posts the article id from the item's content, the current user id, the parent comment id (or
     * 0) and the text as form body fields.
     */
    private void doCommentClass(String content,
                                final ClassDynamicModel dynamicsModel, final CommentModel commentModel,
                                RequestResultCallBack callBack) {
        HttpRequest requestComment = new HttpRequest(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("archiveId",
                dynamicsModel.LogContent.Content.Id + "");
        params.addBodyParameter("userId", MyApplication.getInstance()
                .getCurrentUser().getId()
                + "");
        params.addBodyParameter("pId",
                commentModel == null ? "0" : commentModel.CommenId + "");
        params.addBodyParameter("commentText", content);
        requestComment.post(UrlConst.POST_Comment_Article, params, callBack);
    }


    /**
     * Adds the posted comment to the item in place instead of reloading. It makes sure a comment
     * block exists, raises its count, appends a CommentModel built from the returned id and the
     * text, and has the adapter redraw only this item in allCommetsLayout, which showInputView
     * must have set.
     */
    protected void showSuccess(long objectId, String content, ClassDynamicModel dynamicsModel, CommentModel commentModel) {
        Toast.showShortToast(this, "评论成功");
        ClassDynamicComment comments = dynamicsModel.LogContent.Comment;
        if (comments == null) {
            // ClassDynamicComment is an inner class, so a new block has to be created through the
            // item instance.
            comments = dynamicsModel.new ClassDynamicComment();
            dynamicsModel.LogContent.Comment = comments;
        }
        comments.Count++;
        CommentModel model = new CommentModel();
        model.CommenId = objectId;
        model.Body = content;
        model.Author = MyApplication.getInstance().getCurrentUser().getUsername();
        // A top-level comment gets ParentId 0. A reply records the parent's id, and the parent's
        // author becomes the display name it is addressed to.
        if (commentModel == null) {
            model.ParentId = 0;
        } else {
            model.ParentId = commentModel.CommenId;
            model.ToUserDisplayName = commentModel.Author;
        }

        List<CommentModel> commentList = comments.List;
        // A missing list is created and written back, so the new comment is kept on the item.
        if (commentList == null) {
            commentList = new ArrayList<CommentModel>();
        }
        commentList.add(model);
        comments.List = commentList;
        dynamicsModel.LogContent.Comment = comments;
        classDynamicsAdapter.notifyItemData(dynamicsModel,allCommetsLayout);

        inputCommet.setText("");
        Tools.hideInputMethod(this);
        allCommetsLayout.setVisibility(View.VISIBLE);
        inputCommentLayout.setVisibility(View.GONE);
    }

    private void showAddNewPopup() {
        View view = getLayoutInflater().inflate(R.layout.popup_add_new_article_or_album, null);
        // Builds a new popup for the class held in the title's tag, sized to fill the screen.
        addPopup = new AddNewArticleAndAlbumPopup(this, view, (ClassFilterModel) title.getTag(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.style.popup_filter);

        // 计算弹出框的位置
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (addPopup.isShowing()) {
            addPopup.dismiss();
        } else {
            // The popup drops below the title bar: the y offset is the top of the visible frame
            // plus the bottom of the title layout.
            addPopup.showAsDropDown(view, 0, rect.top + titleLayout.getBottom());
        }
    }

    private void showClassFilter(List<ClassFilterModel> classes) {
        List<String> names = new ArrayList<String>();
        // Names are listed in the same order as classes, so a row's position in the popup is also
        // an index into filterModels.
        for (ClassFilterModel model : classes) {
            names.add(model.ClassName);
        }
        View view = getLayoutInflater().inflate(R.layout.popup_class_filter, null);
        popup = new ClassFilterPopup(view, names, onClickItem,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                R.style.popup_filter);

        // 计算弹出框的位置
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // Placed 10 pixels above the bottom edge of the title bar, at the same base offset the
            // add popup uses.
            popup.showAtLocation(view, Gravity.TOP, 0, rect.top + titleLayout.getBottom() - 10);
        }
    }

    private View.OnClickListener onClickItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row index comes from the R.id.tag_second tag. An index out of range is ignored
            // and leaves the popup open.
            int position = (Integer) v.getTag(R.id.tag_second);
            if (filterModels != null && position < filterModels.size()) {
                // Choosing the class already shown only closes the popup. A different class resets
                // paging and clears the activity list before initClassInfo fetches everything
                // again, so items from the old class are not mixed with the new one.
                if (classModel == null || classModel.ClassId != filterModels.get(position).ClassId) {
                    classModel = filterModels.get(position);
                    title.setText(classModel.ClassName);
                    title.setTag(classModel);
                    index = 1;
                    dynamics.clear();
                    showDynamicsAdapter();
                    initClassInfo();

                }
                popup.dismiss();
            }
        }
    };

    /**
     * Requests the user's authority for this class only when the shared classAuthoritys map has no
     * entry for its id. Only a reply with result 1 is stored, so a failed call is retried the next
     * time this runs.
     */
    private void getClassAuthority() {
        // The id is captured as a final local, because classModel may change before the reply
        // arrives.
        final String classId = String.valueOf(classModel.ClassId);
        if (!MyApplication.getInstance().classAuthoritys.containsKey(String
                .valueOf(classModel.ClassId))) {
            ClassFunction classFunction = new ClassFunction(this);
            classFunction.getClassAuthority(classModel.ClassId + "", MyApplication
                    .getInstance().getCurrentUser().getId() + "", new RequestResultCallBack() {

                @Override
                public void onResult(int result, Object object) {
                    if (object != null) {
                        ClassAuthorityResult model = (ClassAuthorityResult) object;
                        if (model.result == 1) {
                            MyApplication.getInstance().classAuthoritys.put(
                                    classId,
                                    model.items);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the activity is torn down.
        Tools.hideInputMethod(this);
        super.onDestroy();
    }

    private void handleData(Object object){
        if(object == null){
            // A null reply on page 1 ends the refresh and reloads announcements from the cache. On
            // later pages, index is lowered so that the next load-more asks for the same page
            // again. For example, a failed request for page 3 leaves index at 2.
            if(index == 1){
                classDynamic.onRefreshComplete();
                String url = String.format(UrlConst.GET_Class_Announcement,classModel.ClassId+"","2","1");
                getClassAnnouncementCache(url);
            }else{
                index--;
                classDynamic.onLoadComplete();
            }
            classDynamic.setResultSize(pageSize);
            if(index == 1){
                classDynamic.onRefreshComplete();
            }else{
                classDynamic.onLoadComplete();
            }
        }else{
            ClassDynamicResult classDynamicResult = (ClassDynamicResult) object;
            // Only a reply with result 1 and count above 0 changes the list, and its count is
            // passed to the list as the result size.
            if(classDynamicResult.result == 1 && classDynamicResult.count > 0){
                classDynamic.setResultSize(classDynamicResult.count);
                List<ClassDynamicModel> models = classDynamicResult.items;
                if(models != null && models.size() > 0){
                    // Page 1 replaces the list; later pages are appended after the items already
                    // shown.
                    if(index == 1){
                        dynamics.clear();
                    }
                    dynamics.addAll(models);
                    showDynamicsAdapter();
                }
            }
            // The refresh or load indicator is ended in either case, chosen by the page number.
            if(index == 1){
                classDynamic.onRefreshComplete();
            }else{
                classDynamic.onLoadComplete();
            }
        }
    }

    private void onRefreshDynamic(){
        // Always asks the network for page 1 and skips the offline cache path in initClassDynamic.
        index = 1;
        String url = String.format(UrlConst.GET_Class_Dynamic, classModel.ClassId + "",
                MyApplication.getInstance().getCurrentUser().getId() + "", pageSize, index);
        getNetworkClassDynamic(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE with RESULT_OK reloads the activity list from page 1.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // 重新获取动态
            onRefreshDynamic();
        } else if (requestCode == REQUEST_CLASS_ARTICLE_DETAIL) {
            // 文章的点赞和评论发生改变
            if (data != null) {
                // Position is -1 when the extra is missing. Otherwise it indexes dynamics as sent
                // by OnItemClickListenerImpl, and the praise state, counts and praise list are
                // copied back before the list redraws.
                int position = (int) data.getLongExtra("position", -1);
                ClassArticleModel articleModel = (ClassArticleModel) data.getSerializableExtra("article");
                if (position != -1) {
                    ClassDynamicModel dynamicModel = dynamics.get(position);
                    dynamicModel.LogContent.Praises.IsPraise = articleModel.IsPraise;
                    dynamicModel.LogContent.Praises.Count = articleModel.PraiseCount;
                    dynamicModel.LogContent.Comment.Count = articleModel.HitCount;
                    dynamicModel.LogContent.Praises.List = articleModel.Praise;

                    // 通知需要改变的item
                    showDynamicsAdapter();
                }
            }
        }
        // The base class handles the result only after this activity has updated its own data.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
