/*
 * Shows one news article, picked by the id in the "data" intent extra. The article page loads in a
 * WebView, related news are listed below it, and a paged comment list sits under those, all inside
 * one pull-to-refresh scroll view. onCreate wires the views and then starts the first comment page
 * and the detail request at the same time. Only a successful detail response sets newsItem, which
 * the web page, related list, bottom bar and sharing all depend on. The paging fields pageIndex,
 * pageSize, isHotspot and hasMoreData are shared by the pull-up handler, the sort tabs and the
 * post-comment refresh, and each of them calls loadComments.
 */
package cn.norrozo.rrt.ui.education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ForWardLogVM;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.NewsCollect;
import cn.norrozo.rrt.data.bean.NewsComment;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.data.bean.NewsLike;
import cn.norrozo.rrt.data.post.NewsCommentInput;
import cn.norrozo.rrt.data.post.NewsTracking;
import cn.norrozo.rrt.data.transfer.ShareItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.Resend;
import cn.norrozo.rrt.ui.widget.NoScrollListView;
import cn.norrozo.rrt.ui.widget.ShareDialog;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {

    /**
     * Read from the "data" extra and 0 when that extra is absent. It keys the detail, comment,
     * thumb and collection requests.
     */
    private long newsId;

    private WebView webView;

    private NoScrollListView listView;
    private MyAdapter adapter;

    /**
     * Stays null until loadDetail succeeds. fillBottom, onCollectChanged and share dereference it,
     * so they are reached only after that, because the favorite and share listeners are bound in
     * fillBottom.
     */
    private NewsItem newsItem;
    private View commentPanel;
    private EditText commentText;
    private TextView tagNew;
    private TextView tagHot;

    private TextView send;

    /**
     * Set after each comment page: true only when the page came back full. With pageSize 10, a
     * page of 10 items gives true and a page of 7 gives false. A total of exactly 10 therefore
     * costs one more request that returns an empty page.
     */
    private boolean hasMoreData;
    private PullToRefreshScrollView pullScroll;

    /**
     * Shared by related-news rows and comment rows, and it dispatches on the type of the object
     * stored under tag_second. A related item opens a fresh instance of this activity for that
     * item, after sending its tracking tag if it has one.
     */
    private View.OnClickListener newsItemClick = view -> {
        Object tag = view.getTag(R.id.tag_second);
        if (tag instanceof NewsItem) {
            NewsItem item = (NewsItem) tag;
            // This local shadows the field, so the new screen gets the clicked item's id. The
            // comment branch below uses the field, which is the current article.
            long newsId = item.newsId;

            if (!TextUtils.isEmpty(item.trackTag)) {
                trackRelated(item.trackTag);
            }

            startActivity(new Intent(activity, NewsDetailActivity.class)
                    .putExtra("data", newsId));
        } else if (tag instanceof NewsComment) {
            // The request code is matched in onActivityResult, which takes the edited comment
            // back into the list.
            startActivityForResult(new Intent(activity, NewsCommentDetailActivity.class)
                    .putExtra("data", (NewsComment) tag).putExtra("newsId", newsId), RequestCode.Item_Detail);
        }
    };

    /**
     * Attached only to each row's thumb container. Users who are not logged in get the login
     * prompt instead of a request.
     */
    private View.OnClickListener actionClick = view -> {
        if (UserManager.INSTANCE.loggedIn()) {

            // The tag is set in ViewHolder.display only for comments without a status, which are
            // the only ones whose thumb container is visible.
            NewsComment comment = (NewsComment) view.getTag(R.id.tag_first);

            if (R.id.container_thumb == view.getId()) {
                thumbComment(comment);
            }
        } else {
            warnEntryLogin();
        }
    };

    /**
     * Sends a tracking event and does not wait for it. Both the result and any error are only
     * logged, so a failure never reaches the user.
     */
    private void trackRelated(String bizType) {
        NewsTracking tracking = new NewsTracking();
        tracking.bizType = bizType;
        Network.getNewsApi().tracking(tracking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        Echo.INSTANCE.api("news tracking: %s", response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("news tracking: %s", e);
                    }
                });
    }

    /**
     * Sends a like for one comment of this article. The returned NewsLike is applied to the
     * comment object, and adapter.update then redraws its row. A response that is not successful
     * goes to tokenExpired.
     */
    private void thumbComment(NewsComment comment) {
        Network.getNewsApi().commentThumb(newsId, comment.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NewsLike>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<NewsLike> response) {
                        Echo.INSTANCE.api("commentThumb:%s", response);
                        if (response.succeed()) {
                            comment.like(response.data);
                            adapter.update(comment);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("commentThumb:%s", e);
                        onNetError(e);
                    }
                });
    }

    /**
     * One instance is made per inflated row and cached on the row under tag_first. Click listeners
     * are attached once here, and the per-row comment is handed over through view tags in display.
     */
    private class ViewHolder {
        ImageView avatarView;

        TextView labelContent;
        TextView labelName;
        TextView labelDate;
        TextView labelStatus;

        TextView labelThumbCount;
        TextView labelReplyCount;

        View container;
        View container_thumb;

        public ViewHolder(View container) {
            this.container = container;
            this.container.setOnClickListener(newsItemClick);
            avatarView = container.findViewById(R.id.head);
            labelContent = container.findViewById(R.id.content);
            labelName = container.findViewById(R.id.name);
            labelDate = container.findViewById(R.id.date);
            labelStatus = container.findViewById(R.id.status);
            labelThumbCount = container.findViewById(R.id.label_thumb_count);
            labelReplyCount = container.findViewById(R.id.label_reply);

            container_thumb = container.findViewById(R.id.container_thumb);
            container_thumb.setOnClickListener(actionClick);
        }

        public void display(NewsComment comment) {
            // Lets newsItemClick know which comment to open when the row is tapped.
            container.setTag(R.id.tag_second, comment);
            GlideTools.avatar(glide, avatarView, comment.creatorId);
            labelContent.setText(comment.content);

            labelName.setText(comment.createdBy);
            labelDate.setText(comment.createdAt);

            // A comment with a non-empty status shows that status and hides the thumb control, so
            // it cannot be liked. Otherwise the thumb container carries the comment for
            // actionClick and shows its count and liked icon.
            if (!TextUtils.isEmpty(comment.status())) {
                labelStatus.setVisibility(View.VISIBLE);
                labelStatus.setText(comment.status());
                container_thumb.setVisibility(View.GONE);
            } else {
                labelStatus.setVisibility(View.GONE);
                container_thumb.setVisibility(View.VISIBLE);
                container_thumb.setTag(R.id.tag_first, comment);
                ((TextView) container_thumb.findViewById(R.id.label_thumb_count)).setText(String.valueOf(comment.likeCount));
                ((ImageView) container_thumb.findViewById(R.id.icon_thumb)).setImageResource(comment.currentUserIsLike ? R.drawable.news_item_thumbed : R.drawable.news_item_thumb);
            }

            labelThumbCount.setText(String.valueOf(comment.likeCount));

            // A reply count of 3 gives "3回复"; zero or less gives just "回复".
            String reply = comment.replyCount > 0 ? StringUtils.format("%d回复", comment.replyCount) : "回复";
            labelReplyCount.setText(reply);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment-detail screen's OK result is handled. The edited comment in "data" is
        // passed to adapter.update to redraw that row with its new counts.
        if (requestCode == RequestCode.Item_Detail && resultCode == RESULT_OK) {
            NewsComment comment = (NewsComment) data.getSerializableExtra("data");
            adapter.update(comment);
        }
    }

    /**
     * Remembers where the reader was in the article when they jumped to the comments, so the next
     * tap of countBtn can go back there. It starts at 0.
     */
    private int positionInWeb;

    private View.OnClickListener onClickListener = view -> {
        if (R.id.send == view.getId()) {
            postComment();
        } else if (R.id.image_favorite == view.getId()) {
            if (UserManager.INSTANCE.loggedIn()) {
                view.setEnabled(false);
                postFavorite(view);
            } else {
                warnEntryLogin();
            }
        } else if (R.id.shareBtn == view.getId()) {
            if (UserManager.INSTANCE.loggedIn())
                share();
            else
                warnEntryLogin();
        } else if (R.id.countBtn == view.getId()) {
            focusOnView();
        }
    };

    /**
     * Toggles between the article and the comment list. Work is posted to the scroll view so the
     * offsets are read after layout. For example, with scrollY 300 and list top 2000, it saves 300
     * and scrolls to 2000; on the next tap scrollY is 2000, not below the top, so it scrolls back
     * to 300.
     */
    private void focusOnView() {
        ScrollView scrollView = pullScroll.getRefreshableView();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int scrollY = scrollView.getScrollY();

                int top = listView.getTop();

                if (scrollY < top)
                    positionInWeb = scrollY;
                else
                    top = positionInWeb;
                scrollView.smoothScrollTo(0, top);
            }
        });
    }

    /**
     * Binds the bottom bar once the detail has loaded. The count label is made visible only for a
     * positive count; otherwise its visibility is left as the layout sets it.
     */
    private void fillBottom() {

        TextView labelCommentCount = findViewById(R.id.label_comment_count);

        labelCommentCount.setText(String.valueOf(newsItem.commentCount));

        if (newsItem.commentCount > 0) {
            labelCommentCount.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.countBtn).setOnClickListener(onClickListener);
        findViewById(R.id.image_favorite).setOnClickListener(onClickListener);
        onCollectChanged();
        findViewById(R.id.shareBtn).setOnClickListener(onClickListener);
    }

    /**
     * Requests the page given by pageIndex in the sort order given by isHotspot. Page 1 replaces
     * the adapter's contents and later pages append. Both callbacks end the pull indicators.
     */
    private void loadComments() {
        Network.getNewsApi().comments(newsId, isHotspot, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<NewsComment>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<NewsComment>> response) {
                        Echo.INSTANCE.api("news comments newsid:%d, output:%s", newsId, response);
                        hideScroll();
                        if (response.succeed()) {
                            ListResponse<NewsComment> data = response.data;
                            List<NewsComment> list = data.list;
                            hasMoreData = list.size() == pageSize;

                            if (pageIndex == 1)
                                adapter.clearData();
                            adapter.addData(list);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideScroll();
                        // Undoes the increment made by the pull-up handler, so the next pull
                        // retries the same page. Page 1 is never decremented.
                        if (pageIndex > 1)
                            pageIndex--;
                        Echo.INSTANCE.api("news comments:%s", e);
                        onNetError(e);
                    }
                });
    }

    /**
     * Shows the loading state and fetches the article. On success, display loads the page and
     * builds the related list and sort tabs, and fillBottom binds the bottom bar. An unsuccessful
     * response closes the screen after tokenExpired. A network error leaves the screen open
     * without content.
     */
    private void loadDetail() {

        startLoading();

        Network.getNewsApi().newsDetail(newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NewsItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<NewsItem> response) {
                        cancelLoading();
                        Echo.INSTANCE.api("news detail input:%d: %s", newsId, response);

                        if (response.succeed()) {
                            newsItem = response.data;
                            display(newsItem.relatedNews);
                            fillBottom();
                        } else {
                            tokenExpired(response);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("news detail: %s", e);
                        onNetError(e);
                    }
                });

    }

    /**
     * Ends both pull states. Only pull-up is enabled, so this also clears any stray pull-down
     * state.
     */
    private void hideScroll() {
        pullScroll.onPullUpRefreshComplete();
        pullScroll.onPullDownRefreshComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        newsId = getIntent().getLongExtra("data", 0);
        setContentView(R.layout.activity_news_detail);
        addScreenStat("教育头条_头条详情");

        setMyTitle("详情");

        // The article layout is inflated detached and becomes the only child of the scroll view,
        // replacing what that view held.
        View view = getLayoutInflater().inflate(R.layout.include_news_content, null);

        pullScroll = (PullToRefreshScrollView) findViewById(R.id.scroll);

        ScrollView scrollView = pullScroll.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);

        scrollView.removeAllViews();
        scrollView.addView(view);

        // Pull-down does nothing because pull refresh is disabled below. Pull-up loads the next
        // page while hasMoreData is true; otherwise it turns scroll-loading off and shows the
        // last-item toast.
        pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (hasMoreData) {
                    pageIndex++;
                    loadComments();
                } else {
                    pullScroll.setScrollLoadEnabled(false);
                    toast("已加载最后一条");
                    hideScroll();
                }
            }
        });

        pullScroll.setPullRefreshEnabled(false);
        pullScroll.setPullLoadEnabled(true);

        // These lookups work only because the inflated content was attached to the scroll view
        // above, so they must stay after that addView.
        listView = (NoScrollListView) findViewById(R.id.listView);

        adapter = new MyAdapter(activity);
        listView.setAdapter(adapter);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Returns the outer scroll view to the top each time the article page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ScrollView scrollView = pullScroll.getRefreshableView();
                scrollView.smoothScrollTo(0, 0);
            }
        });

        prepareInput();

        // The two requests run at the same time; loadComments does not read newsItem, so the order
        // in which they finish does not matter.
        refreshComments();
        loadDetail();
    }

    /**
     * pageIndex is 1-based, and 1 means "replace the list". isHotspot selects the hot tab instead
     * of the newest tab.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean isHotspot = false;

    /**
     * Resets to the newest tab at page 1. It is used at start-up and after a comment is posted.
     */
    private void refreshComments() {
        isHotspot = false;
        pageIndex = 1;
        loadComments();
    }

    /**
     * Posts the trimmed text of the comment box. Empty or whitespace-only input only shows a
     * prompt and sends nothing. On success it clears the box, closes the panel and reloads the
     * first page of the newest tab.
     */
    private void postComment() {
        EditText editText = findViewById(R.id.comment_text);
        String content = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            startLoading();
            NewsCommentInput commentInput = new NewsCommentInput();
            commentInput.content = content;
            Network.getNewsApi().postComments(newsId, commentInput)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(AeduResponse response) {
                            Echo.INSTANCE.api("news comment: %s", response);
                            cancelLoading();
                            if (response.succeed()) {
                                editText.setText("");
                                hideInput();
                                toast("评论成功");
                                refreshComments();
                            } else {
                                tokenExpired(response);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Echo.INSTANCE.api("news comment: %s", e);
                            cancelLoading();
                            onNetError(e);
                        }
                    });
        } else {
            toast("请输入评论内容");
        }
    }

    /**
     * The first back press closes an open comment panel. After that, the loaded article, including
     * any collect change, is returned as the result under "data".
     */
    @Override
    public void onBackPressed() {
        if (commentPanel.getVisibility() == View.VISIBLE) {
            hideInput();
        } else {
            if (newsItem != null) {
                setResult(RESULT_OK, new Intent().putExtra("data", newsItem));
            }
            super.onBackPressed();
        }
    }

    /**
     * Binds the comment input panel. The send button's background only reflects whether the
     * trimmed text is empty, and postComment does its own emptiness check. The comment button
     * opens the panel and keyboard only for logged-in users. Tapping the panel backdrop or the
     * bottom panel closes it.
     */
    private void prepareInput() {
        commentPanel = findViewById(R.id.comment_panel);
        commentText = findViewById(R.id.comment_text);
        send = findViewById(R.id.send);
        send.setOnClickListener(onClickListener);

        findViewById(R.id.countBtn).setOnClickListener(onClickListener);

        findViewById(R.id.bottomPanel).setOnClickListener(view -> hideInput());

        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commentText.getText().toString().trim().length() == 0) {
                    send.setBackgroundResource(R.drawable.new_send_btn_disabled);
                } else {
                    send.setBackgroundResource(R.drawable.new_send_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.comment).setOnClickListener(view -> {
            if (UserManager.INSTANCE.loggedIn()) {
                commentText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentText, 0);
                commentPanel.setVisibility(View.VISIBLE);
            } else {
                warnEntryLogin();
            }
        });

        commentPanel.setOnClickListener(view -> hideInput());
    }

    /**
     * Hides the panel and then the keyboard, in that order, for every close path.
     */
    private void hideInput() {
        commentPanel.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Builds the share payload, including a Resend for forwarding the article in-app. Each image
     * path goes through publicFilePath, and a null image list gives an empty list. The article id
     * string is passed as both ForWardLogVM arguments.
     */
    private void share() {
        ShareItem shareItem = new ShareItem(newsItem, null);

        Resend resend = new Resend();
        resend.fromEducation = true;
        resend.title = "转发教育头条";
        resend.content = newsItem.title;
        List<String> images = new ArrayList<>();
        if (newsItem.images != null) {
            for (String part : newsItem.images) {
                String publicFilePath = StringUtils.publicFilePath(part);
                images.add(publicFilePath);
            }
        }
        resend.images = images;


        String newsIdStr = String.valueOf(newsItem.newsId);
        ForWardLogVM forWardLogBind = new ForWardLogVM(newsIdStr, newsIdStr);
        forWardLogBind.fromEducationNews();
        resend.forWardLogVM = forWardLogBind;
        shareItem.resend = resend;
        new ShareDialog(activity, shareItem).show();
    }

    /**
     * The favorite icon's selected state mirrors newsItem.currentUserIsCollect.
     */
    private void onCollectChanged() {
        ImageView favoriteImage = findViewById(R.id.image_favorite);
        favoriteImage.setSelected(newsItem.currentUserIsCollect);
    }

    /**
     * The caller disables the button before calling this, and both callbacks enable it again, so
     * one toggle request runs at a time. The server returns the new collect state. removed is set
     * to its opposite and travels back to the caller through onBackPressed.
     */
    private void postFavorite(View v) {
        startLoading();
        Network.getNewsApi().postCollection(newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NewsCollect>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<NewsCollect> response) {
                        v.setEnabled(true);
                        cancelLoading();
                        Echo.INSTANCE.api("postCollection:%s", response);

                        if (response.succeed()) {
                            NewsCollect collect = response.data;
                            newsItem.currentUserIsCollect = collect.isCollect;
                            onCollectChanged();

                            if (collect.isCollect) {
                                newsItem.removed = false;
                                toast("收藏成功");
                            } else {
                                newsItem.removed = true;
                                toast("删除收藏成功");
                            }
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        v.setEnabled(true);
                        cancelLoading();
                        Echo.INSTANCE.api("postCollection:%s", e);
                        onNetError(e);
                    }
                });
    }

    /**
     * Recycles rows: a new row gets a ViewHolder stored under tag_first, and a reused row gets its
     * holder back, so only display runs for each position.
     */
    private class MyAdapter extends AeduAdapter<NewsComment> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_news_comment, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }
            holder.display(getItem(position));
            return convertView;
        }
    }

    /**
     * Loads the article URL with the token added when the detail is present, binds the sort tabs
     * and draws their state, then rebuilds the related list. Clearing the container first means
     * repeated calls do not duplicate rows.
     */
    public void display(List<NewsItem> more) {
        if (newsItem != null) {
            String url = StringUtils.addToken(newsItem.detailUrl);
            Echo.INSTANCE.web_url("news detail:%s", url);
            webView.loadUrl(url);
        }

        tagNew = findViewById(R.id.tag_new);
        tagHot = findViewById(R.id.tag_hot);
        tagNew.setOnClickListener(tagClick);
        tagHot.setOnClickListener(tagClick);

        LinearLayout container = findViewById(R.id.container_recommends);
        tagChanged();
        container.removeAllViews();
        int index = 0;
        for (NewsItem newsItem : more) {
            View itemView = getLayoutInflater().inflate(R.layout.item_news_recommend, null);
            itemView.setOnClickListener(newsItemClick);

            // Only the first three related items get a tracking tag, so taps on later items send
            // no tracking event.
            if (index == 0) {
                newsItem.trackTag = "Info_News_EduHeadline_DetailsPage_RelatedNews_First";
            } else if (index == 1) {
                newsItem.trackTag = "Info_News_EduHeadline_DetailsPage_RelatedNews_Second";
            } else if (index == 2) {
                newsItem.trackTag = "Info_News_EduHeadline_DetailsPage_RelatedNews_Third";
            }

            itemView.setTag(R.id.tag_second, newsItem);

            ImageView image = itemView.findViewById(R.id.image);

            // Expects a non-null image list; an empty one hides the thumbnail, otherwise the first
            // image is shown cropped.
            if (newsItem.images.isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                String path = StringUtils.publicFilePath(newsItem.images.get(0));
                GlideTools.crop(glide, image, path);
            }

            TextView title = itemView.findViewById(R.id.title);
            title.setText(newsItem.title);

            // For example, 12 comments and 340 views give the source, two spaces, "12评论", the
            // formatted publish time, then "340浏览".
            String footer = StringUtils.format("%s  %d评论  %s  %d浏览", newsItem.source, newsItem.commentCount
                    , TimeUtils.formatNotShowToday(newsItem.publishedAtAndroid)
                    , newsItem.fakedViewCount);
            TextView labelFooter = itemView.findViewById(R.id.footer);
            labelFooter.setText(footer);

            index++;
            container.addView(itemView);
        }
    }

    /**
     * Any view other than tag_new selects the hot tab. Switching redraws the tabs and reloads page
     * 1, which replaces the current list.
     */
    View.OnClickListener tagClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.tag_new == view.getId()) {
                isHotspot = false;
            } else {
                isHotspot = true;
            }
            tagChanged();
            pageIndex = 1;
            loadComments();
        }
    };


    /**
     * The active tab gets the focus background and white text, and the other tab gets the normal
     * background and gray text. Selected states follow the same flag.
     */
    private void tagChanged() {
        tagNew.setSelected(!isHotspot);
        tagHot.setSelected(isHotspot);
        int normal = getResources().getColor(R.color.gray_d);
        int focus = getResources().getColor(R.color.white);

        tagNew.setBackgroundResource(isHotspot ? R.drawable.news_comment_tag : R.drawable.news_comment_tag_focus);

        tagNew.setTextColor(isHotspot ? normal : focus);
        tagHot.setTextColor(isHotspot ? focus : normal);
        tagHot.setBackgroundResource(isHotspot ? R.drawable.news_comment_tag_focus : R.drawable.news_comment_tag);
    }

}
