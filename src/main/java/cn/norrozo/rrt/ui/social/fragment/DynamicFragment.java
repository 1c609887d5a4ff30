/*
 * Shows a pull-to-refresh feed of activity items and lets the user comment on one inline from a
 * bottom edit bar. Each load formats the url template with an anchor ActivityId, pageIndex and the
 * isUpdate flag; the first load reads the cache, then fetches the same url from the network, and
 * later loads go to the network only. handleData merges every result into the shared dynamics
 * list, prepending on refresh and appending on load-more. A comment is sent through ClassFunction
 * or TopicFunction by item type, and on success a local CommentModel is added to the item without
 * reloading. Detail screens return their changed praise and comment state through
 * onActivityResult.
 */
package cn.norrozo.rrt.ui.social.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.DynamicAdapter;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.discover.ArticleDetail;
import cn.norrozo.rrt.ui.social.DynamicLogDetailActivity;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView listview;
    private EditText commentEdit;
    private TextView commentSendButton, commentNumText;
    public LinearLayout dynamicBottomLinear;
    private DynamicAdapter adapter;
    private String url;
    private String updateUrl;
    private RelativeLayout editRelativeLayout;
    private UserModel user;
    private String commentContent;
    /**
     * Request codes keep the two detail screens apart in onActivityResult, because they return
     * different extras.
     */
    private final int REQUEST_DYNAMIC_LOG_DETAIL = 0;
    private final int REQUEST_CLASS_ARTICLE_DETAIL = 1;
    /**
     * Backs the adapter and is indexed by list id and by the adapter's view holder position. It is
     * only cleared once, on the first successful network refresh.
     */
    private List<DynamicsModel> dynamics = new ArrayList<DynamicsModel>();
    public int pageIndex = 1;
    /**
     * Makes the first cache result trigger exactly one network fetch of the same url.
     */
    private boolean isFirst = true;
    /**
     * Stays false until a network result reaches handleData. Until then, getDynamic reads from the
     * cache.
     */
    private boolean isNetworkOk = false;
    /**
     * The first network refresh replaces the cached items instead of being prepended to them.
     */
    private boolean isFirstUpdate = true;
    /**
     * True means the next result is a refresh and is prepended, false means load-more and is
     * appended. It starts true, so the first load counts as a refresh.
     */
    protected boolean isUpdate = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A feed restored by the fragment manager gets back the url its host set.
        if (url == null && savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void init() {
        // BaseFragment inflates this layout; it is set here before initView receives the root
        // view.
        resLayout = R.layout.view_dynamic_fragment;
    }

    @Override
    protected void initView(View rootview) {
        commentEdit = (EditText) rootview.findViewById(R.id.input_article_comment);
        commentEdit.setHint("请输入要评论的内容");
        commentSendButton = (TextView) rootview.findViewById(R.id.article_comment_send);
        commentSendButton.setOnClickListener(this);
        commentNumText = (TextView) rootview.findViewById(R.id.article_comment_number);
        // The comment-count label on this shared bottom bar is hidden in the feed.
        commentNumText.setVisibility(View.GONE);
        editRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.article_buttom);
        editRelativeLayout.setVisibility(View.VISIBLE);
        dynamicBottomLinear = (LinearLayout) rootview.findViewById(R.id.dynamic_bottom_linear);
        dynamicBottomLinear.setOnClickListener(this);
        listview = (PullToRefreshListView) rootview.findViewById(R.id.dynamic_listview);
        listview.setPageSize(20);
        listview.setNoData("暂无动态");
        // Load-more clears isUpdate before building the url, so the request is anchored on the
        // last item and the result is appended.
        listview.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                isUpdate = false;
                onLoadDynamic();
            }
        });
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshDynamic();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An id of -1 does not map to an entry in dynamics and is skipped. Any other id is
                // used directly as the index into the list.
                if (id != -1) {
                    DynamicsModel dynamic = dynamics.get((int) id);
                    // Only type 2 (log detail) and type 4 (class article) open a detail screen.
                    // Other types just close the edit bar.
                    if (dynamic.TypeId == 2) {
                        //不同的动态类型，调用相应的动态详情
                        Intent intent = new Intent(getActivity(), DynamicLogDetailActivity.class);
                        // The detail screen reads and returns the position as an int extra.
                        intent.putExtra("position", (int) id);
                        intent.putExtra("dynamic", dynamic);
                        startActivityForResult(intent, REQUEST_DYNAMIC_LOG_DETAIL);
                    } else if (dynamic.TypeId == 4) {
                        Intent intent = new Intent(getActivity(), ArticleDetail.class);
                        // Here id is a long, so onActivityResult reads it back with getLongExtra.
                        intent.putExtra("position", id);
                        // The article screen works on a ClassArticleModel, so the feed item is
                        // copied into one. CommentCount travels in HitCount, and onActivityResult
                        // copies it back from there.
                        ClassArticleModel classArticleModel = new ClassArticleModel();
                        classArticleModel.ArchiveTitle = dynamic.Title;
                        classArticleModel.ArchiveId = dynamic.ObjectId;
                        classArticleModel.ArchiveText = dynamic.Body;
                        classArticleModel.IsPraise = dynamic.IsPraise;
                        classArticleModel.LinkUrl = dynamic.LinkUrl;
                        classArticleModel.PubTime = dynamic.DateTime;
                        classArticleModel.UserName = dynamic.UserName;
                        classArticleModel.UserPhoto = dynamic.PictureUrl;
                        classArticleModel.HitCount = dynamic.CommentCount;
                        classArticleModel.PraiseCount = dynamic.PraiseCount;
                        classArticleModel.UserId = dynamic.UserId;
                        classArticleModel.Praise = dynamic.PraiseUsers;
                        intent.putExtra("article", classArticleModel);
                        startActivityForResult(intent, REQUEST_CLASS_ARTICLE_DETAIL);
                    }
                }
                hideDynamicEditLayout();
            }
        });

        listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any scroll or release on the list closes the comment bar. Returning false lets
                // the list still handle the touch and scroll.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    hideDynamicEditLayout();
                }
                return false;
            }
        });
        showAdapter();
        onLoadDynamic();

    }

    private void onLoadDynamic() {
        // With an empty list the anchor is 0. Otherwise it is the ActivityId of the last item, so
        // the server returns entries after it.
        long id = 0;
        if (dynamics != null && dynamics.size() != 0) {
            int size = dynamics.size() - 1;
            id = dynamics.get(size).ActivityId;
        }
        // For example, with a last ActivityId of 1050, pageIndex 1 and isUpdate false, the
        // template gets the arguments 1050, 1, false in that order.
        String loadUrl = String.format(url, id, pageIndex, isUpdate);
        getDynamic(loadUrl);
    }

    private void showAdapter() {
        // The adapter is built once with the shared list and the edit views it needs to open the
        // comment bar. Later calls only rebind the list and redraw.
        if (adapter == null) {
            adapter = new DynamicAdapter(getActivity(), dynamics, dynamicBottomLinear, commentEdit);
            listview.setAdapter(adapter);
        } else {
            adapter.setList(dynamics);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_comment_send) {
            sendComment();
        }
    }

    public void hideDynamicEditLayout() {
        // Resets the adapter's reply target to -1 and its view holder to null, so this must not
        // run before createNewCommentData has read them.
        if (dynamicBottomLinear != null && dynamicBottomLinear.getVisibility() == View.VISIBLE) {
            dynamicBottomLinear.setVisibility(View.GONE);
            adapter.setCommentId(-1l);
            adapter.setReplyComment(null);
            adapter.setViewHolder(null);
            commentEdit.setText("");
            Tools.hideInputMethod(getActivity());
        }
    }

    private void getDynamic(final String loadUrl) {
        // Before any network success, the cache is tried first, and its callback starts the
        // network request.
        if (isNetworkOk) {
            dynamicNetwork(loadUrl);
        } else {
            dynamicCache(loadUrl);
        }
    }

    private void dynamicNetwork(String loadUrl) {
        final DynamicFunction dynamicFunction = new DynamicFunction(getActivity());
        // The dialog is dismissed in the callback, before handleData runs, whether or not the
        // result is null.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setLoadingTip("正在获取数据");
        dynamicFunction.getDynamics(loadUrl, new RequestResultCallBack() {

            @Override
            public void onResult(int st, Object object) {
                dialog.dismissDialog();
                handleData(object, true);
            }
        });
    }

    private void setListViewResultSize(int size) {
        // The result size only matters for load-more. Refresh results never change the list's
        // paging state.
        if (!isUpdate)
            listview.setResultSize(size);
    }

    private void dynamicCache(final String url) {
        new CacheTools<DynamicsModel.DynamicsResult>(getActivity(), url, DynamicsModel.DynamicsResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int st, Object object) {
                handleData(object, false);
                // Only the first cache result chains a network request. A cache read after that,
                // before any network success, does not reach the network.
                if (isFirst) {
                    isFirst = false;
                    dynamicNetwork(url);
                }
            }
        });
    }

    private void sendComment() {
        commentContent = commentEdit.getText().toString();
        // Checks for empty input, then a length over 200 characters, before anything is sent.
        if (TextUtils.isEmptyString(commentContent)) {
            Toast.showShortToast(getActivity(), "评论内容不能为空");
        } else if (commentContent.length() > 200) {
            Toast.showShortToast(getActivity(), "评论字数太长,不能超过200个中文字符");
        } else {
            // The adapter's view holder marks the item whose comment bar is open. This assumes the
            // adapter set it when the bar was shown.
            int position = adapter.getViewHolder().position;
            long commentId = adapter.getCommentId();
            // A commentId of -1 means the comment targets the item itself and is sent as parent 0.
            // Any other value is the comment being replied to.
            if (commentId == -1l)
                commentId = 0;
            DynamicsModel dynamic = dynamics.get(position);
            // The send button is disabled and greyed while the request runs. Each callback path in
            // both comment methods re-enables it.
            setSendCommentParams(false, R.drawable.shape_plain);
            RoundDialog.showRoundProcessDialog(getActivity());
            if (user == null)
                user = MyApplication.getInstance().getCurrentUser();
            if (dynamic.TypeId == 4 || dynamic.TypeId == 5) {
                //班级文章评论、照片评论
                dynamicClassComment(dynamic.TypeId, commentId, dynamic);
            } else {
                //其余的评论类型
                int typeId = dynamic.TypeId;
                // Type 3 items are commented with type id 4 on the topic service. Types 4 and 5
                // never reach this branch.
                if (dynamic.TypeId == 3)
                    typeId = 4;
                dynamicComment(commentId, dynamic, typeId);
            }
        }
    }

    private void dynamicClassComment(int typeId, long commentId, DynamicsModel dynamic) {
        ClassFunction classFunction = new ClassFunction(getActivity());
        RequestResultCallBack callBack = new RequestResultCallBack() {

            @Override
            public void onResult(int st, Object object) {
                RoundDialog.cancelRoundDialog();
                // A null response counts as a failure. Otherwise the JSON must have result 1 to
                // count as success, and the new comment's id is read from messageId.
                if (object == null) {
                    Toast.showShortToast(getActivity(), "评论失败");
                    setSendCommentParams(true, R.drawable.selector_button_green);
                } else {
                    try {
                        JSONObject result = new JSONObject(object + "");
                        if (result.getInt("result") == 1) {
                            Toast.showShortToast(getActivity(), "评论成功");
                            createNewCommentData(result.getLong("messageId"));
                            // The local comment is built before the bar is hidden, because hiding
                            // clears the reply target and view holder that createNewCommentData
                            // reads.
                            hideDynamicEditLayout();
                        } else {
                            Toast.showShortToast(getActivity(), result.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.showShortToast(getActivity(), "评论失败");
                    }
                    setSendCommentParams(true, R.drawable.selector_button_green);
                }
            }
        };
        // Type 4 comments on the article by ObjectId, and type 5 comments on the class picture by
        // ExtObjectId.
        if (typeId == 4) {
            classFunction.addArticleComment(String.valueOf(dynamic.ObjectId), String.valueOf(commentId), commentContent, callBack);
        } else if (typeId == 5) {
            classFunction.commentClassPic(dynamic.ExtObjectId, String.valueOf(commentId), commentContent, callBack);
        }
    }

    private void dynamicComment(long commentId, DynamicsModel dynamic, int typeId) {
        TopicFunction topicFunction = new TopicFunction(getActivity());
        // The parent comment id is narrowed to int for this call.
        topicFunction.addComment(String.valueOf(user.getId()), String.valueOf(dynamic.ObjectId), typeId, commentContent, (int) commentId, new RequestResultCallBack() {

            @Override
            public void onResult(int st, Object object) {
                RoundDialog.cancelRoundDialog();
                try {
                    // Here success is st == 0. A cast or parse failure, including a null response,
                    // lands in the catch and shows the failure toast.
                    ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
                    if (resultModel.getSt() == 0) {
                        Toast.showShortToast(getActivity(), "评论成功");
                        createNewCommentData(resultModel.getObjectId());
                        hideDynamicEditLayout();
                        showAdapter();
                    } else {
                        Toast.showShortToast(getActivity(), "评论失败");
                    }
                } catch (Exception e) {
                    Toast.showShortToast(getActivity(), "评论失败");
                    e.printStackTrace();
                }
                setSendCommentParams(true, R.drawable.selector_button_green);
            }
        });
    }

    private void createNewCommentData(long id) {
        // The local dynamics here is the adapter's item at the holder position and shadows the
        // field. Both refer to the same shared list.
        long commentId = adapter.getCommentId();
        DynamicAdapter.ViewHolder nowViewHolder = adapter.getViewHolder();
        int commentPosition = nowViewHolder.position;
        CommentModel replyComment = adapter.getReplyComment();
        DynamicsModel dynamics = adapter.getItem(commentPosition);
        if (dynamics.CommentCentent == null) {
            dynamics.CommentCentent = new ArrayList<CommentModel>();
        }
        CommentModel newComment = new CommentModel();
        newComment.Author = user.getUsername();
        newComment.Body = commentContent;
        newComment.UserId = user.getId();
        newComment.CommentedObjectId = dynamics.ObjectId;
        newComment.CommenId = id;
        // The total is incremented for the new comment.
        dynamics.CommentCount++;
        // A reply records the parent comment and the replied-to user from the adapter's reply
        // target. A top-level comment leaves these fields unset.
        if (commentId != -1l) {
            newComment.ParentId = commentId;
            newComment.ToUserId = replyComment.UserId;
            newComment.ToUserDisplayName = replyComment.Author;
        }
        // Caps the visible comments. If the shown list already holds maxShowCommentCount
        // comments, the oldest shown comment is dropped before the new one is appended. The check
        // compares the list size with the cap, not the total count.
        if (!(dynamics.CommentCentent.size() == 0) && dynamics.CommentCentent.size() >= adapter.maxShowCommentCount) {
            dynamics.CommentCentent.remove(0);
        }
        dynamics.CommentCentent.add(newComment);
        // Only the comment area of this one row is rebuilt, through the existing view holder.
        adapter.CreateCommentView(nowViewHolder, dynamics);
    }

    private void setSendCommentParams(boolean isEnabled, int backgroundResource) {
        commentSendButton.setEnabled(isEnabled);
        // Setting a background resource can replace the view's padding with the drawable's
        // padding, so the 20dp by 10dp padding is set again after every background change.
        commentSendButton.setBackgroundResource(backgroundResource);
        int paddingLeftRight = DipAndPx.dip2px(getActivity(), 20);
        int paddingTopBottom = DipAndPx.dip2px(getActivity(), 10);
        commentSendButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The log detail returns the whole DynamicsModel, so the comment list is replaced too. A
        // position of -1 means no position was returned and nothing is updated.
        if (requestCode == REQUEST_DYNAMIC_LOG_DETAIL && data != null) {
            int position = data.getIntExtra("position", -1);
            DynamicsModel resultTopic = (DynamicsModel) data.getSerializableExtra("dynamic");
            if (position != -1) {
                DynamicsModel dynamic = dynamics.get(position);
                dynamic.IsPraise = resultTopic.IsPraise;
                dynamic.PraiseCount = resultTopic.PraiseCount;
                dynamic.CommentCount = resultTopic.CommentCount;
                dynamic.CommentCentent = resultTopic.CommentCentent;
                dynamic.PraiseUsers = resultTopic.PraiseUsers;
                showAdapter();
            }
        } else if (requestCode == REQUEST_CLASS_ARTICLE_DETAIL && data != null) {
            // The article screen's position is stored as a long and narrowed back to the list
            // index.
            int position = (int) data.getLongExtra("position", -1l);
            ClassArticleModel resultArticle = (ClassArticleModel) data.getSerializableExtra("article");
            if (position != -1) {
                DynamicsModel dynamic = dynamics.get(position);
                dynamic.IsPraise = resultArticle.IsPraise;
                dynamic.PraiseCount = resultArticle.PraiseCount;
                // The article screen returns the comment total in HitCount and returns no comment
                // list, so the shown comments are left as they were.
                dynamic.CommentCount = resultArticle.HitCount;
                dynamic.PraiseUsers = resultArticle.Praise;
                showAdapter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addDynamics(DynamicsModel dynamic) {
        // The new item is not inserted directly. A refresh from the newest item's ActivityId
        // fetches it from the server.
        onRefreshDynamic();
    }

    @Override
    public void onDestroy() {
        Tools.hideInputMethod(getActivity());
        super.onDestroy();
    }

    private void onRefreshDynamic() {
        // A refresh is anchored on the first (newest) item and always goes to the network,
        // skipping the cache.
        isUpdate = true;
        long id = 0;
        if (dynamics != null && dynamics.size() != 0) {
            id = dynamics.get(0).ActivityId;
        }
        String loadUrl = String.format(url, id, pageIndex, isUpdate);
        dynamicNetwork(loadUrl);
    }

    private void handleData(Object object, boolean isNetwork) {
        // Once any network result arrives, later loads skip the cache.
        if (isNetwork && !isNetworkOk)
            isNetworkOk = true;
        // Both list spinners are stopped for every result, including null and failed ones, so the
        // list never stays in a loading state.
        listview.onLoadComplete();
        listview.onRefreshComplete();
        if (object != null) {
            DynamicsModel.DynamicsResult dynamicsResult = (DynamicsModel.DynamicsResult) object;
            if (dynamicsResult.st == 0) {
                List<DynamicsModel> resultDynamics = dynamicsResult.msg.list;
                if (resultDynamics != null && resultDynamics.size() != 0) {
                    if (isUpdate) {
                        // A cache result is prepended without clearing. The first network refresh
                        // clears the list first, so cached items are not shown twice.
                        if (isFirstUpdate && isNetwork) {
                            dynamics.clear();
                            isFirstUpdate = false;
                        }
                        dynamics.addAll(0, resultDynamics);
                    } else {
                        setListViewResultSize(resultDynamics.size());
                        // If the last returned ActivityId equals the current last one, the page is
                        // treated as already loaded and not appended again. This reads the last
                        // element and assumes the list is not empty on load-more.
                        if (dynamics.get(dynamics.size() - 1).ActivityId.longValue() != resultDynamics.get(resultDynamics.size() - 1).ActivityId.longValue()) {
                            dynamics.addAll(resultDynamics);
                        }
                    }
                    showAdapter();
                } else {
                    // An empty page, or a response with non-zero st, reports 0 results during
                    // load-more. A null response leaves the size untouched.
                    setListViewResultSize(0);
                }
            } else
                setListViewResultSize(0);
        }
    }
}
