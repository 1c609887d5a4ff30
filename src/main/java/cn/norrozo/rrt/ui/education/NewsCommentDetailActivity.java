/*
 * Shows one news comment as a header row with its replies below, pages the replies in from the
 * news API, and lets a logged-in user reply or like. The adapter puts the comment at position 0
 * and reply i at position i+1, and its notifyDataSetChanged keeps newsComment.replyCount and the
 * title in step with the loaded rows. A reply target flows from a tapped row or the comment button
 * into startComment, is parked on the send button's tag, and is read back on send into
 * postComment. Subscriptions share one CompositeDisposable that is cleared in onDestroy, and the
 * updated comment is returned on back.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.NewsComment;
import cn.norrozo.rrt.data.bean.NewsCommentReply;
import cn.norrozo.rrt.data.bean.NewsCommentReplyInput;
import cn.norrozo.rrt.data.bean.NewsLike;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewsCommentDetailActivity extends BaseActivity implements NewPullList.LoadListener {
    EditText commentText;
    NewPullList<NewsCommentReply> pullList;
    TextView send;
    long newsId;
    MyAdapter adapter;
    /**
     * False asks the server for replies in newest order, true for hot order. The header tags flip
     * it, and refreshComments resets it to false after a post.
     */
    boolean isHotspot;
    /**
     * The comment shown in the header, taken from the "data" extra. Its replyCount and like state
     * are changed in place and handed back as the result.
     */
    NewsComment newsComment;
    View comment;
    private View commentPanel;
    LinearLayout container_header, container_comments;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a NewsComment under "data", because the adapter and every request
        // read its fields.
        newsComment = (NewsComment) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_news_comment_detail);
        setChildBody();
        addScreenStat("教育头条_头条评论详情");
        setMyTitle("详情");

        // The activity is passed as the listener, so each page request arrives in loadData.
        pullList = new NewPullList<>(findViewById(android.R.id.content),
                this, true, 10);
        pullList.disableRefresh();
        adapter = new MyAdapter(activity);
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
        // Falls back to 0 when the extra is missing; every API call uses this id.
        newsId = getIntent().getLongExtra("newsId", 0);

        container_header = (LinearLayout) findViewById(R.id.container_header);
        container_comments = (LinearLayout) findViewById(R.id.container_comments);
        commentPanel = findViewById(R.id.comment_panel);
        send = (TextView) findViewById(R.id.btn_send);
        send.setOnClickListener(onClickListener);
        findViewById(R.id.panel_keyboard)
                .setOnClickListener(view -> NewsCommentDetailActivity.this.hideCommnentInput());
        commentText = (EditText) findViewById(R.id.commentText);
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed text, so whitespace-only input shows the disabled style;
                // postComment rejects the same trimmed string.
                if (commentText.getText().toString().trim().length() == 0) {
                    send.setBackgroundResource(R.drawable.new_send_btn_disabled);
                } else {
                    send.setBackgroundResource(R.drawable.new_send_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        comment = findViewById(R.id.comment);
        comment.setOnClickListener(view -> {
            NewsCommentDetailActivity.this.startComment(null);
        });

        commentPanel.setOnClickListener(view -> {
            NewsCommentDetailActivity.this.hideCommnentInput();
        });

        // First page load. It goes through the pull list into loadData.
        pullList.refresh();
    }

    private void hideCommnentInput() {
        commentPanel.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Only reply rows carry tag_second. The header row is inflated fresh and never gets it, so
     * tapping the header does nothing here.
     */
    View.OnClickListener newsItemClick = view -> {
        Object tag = view.getTag(R.id.tag_second);

        if (tag != null) {
            startComment((NewsCommentReply) tag);
        }
    };

    /**
     * A null reply means replying to the comment itself. The target is stored on the send button's
     * tag_first and read back when sending.
     */
    private void startComment(NewsCommentReply reply) {
        // When not logged in, shows the login prompt and leaves the panel hidden.
        if (!UserManager.INSTANCE.loggedIn()) {
            warnEntryLogin();
            return;
        }
        // Focus is requested first so the soft keyboard opens on this field.
        commentText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentText, 0);
        if (reply != null) {
            commentText.setHint(StringUtils.format("回复%s：", reply.createdBy));
        } else {
            commentText.setHint("");
        }
        // Null is stored too, which overwrites any earlier reply target, so the next send then
        // goes to the comment itself.
        send.setTag(R.id.tag_first, reply);
        commentPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Row 0 is the header built from newsComment, and rows 1..n are the loaded replies.
     */
    private class MyAdapter extends AeduAdapter<NewsCommentReply> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Adds one row for the header, so with no replies loaded the count is 1.
            return super.getCount() + 1;
        }

        @Override
        public void notifyDataSetChanged() {
            // The count never drops below the loaded rows, so the total passed in is kept. It
            // also drives the title and the value returned on back.
            newsComment.replyCount = Math.max(newsComment.replyCount, getCount() - 1);
            // For example, replyCount 5 with 3 loaded rows stays 5, while 8 loaded rows raises it
            // to 8; the title shows the no-replies text only at 0.
            String str = newsComment.replyCount == 0 ? "暂无回复" : StringUtils.format("%d条回复", newsComment.replyCount);
            setMyTitle(str);
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and type 1 is a reply. The list recycles views only within a
            // type, so a header view is never handed to a reply row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The header is re-inflated on every call instead of recycled, so it always shows
                // the current isHotspot and newsComment state.
                convertView = getLayoutInflater().inflate(R.layout.header_news_comment, null);
                HeaderHolder holder = new HeaderHolder(convertView);
                holder.displayTags();
                holder.display(newsComment);
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_news_comment, null);
                    holder = new ViewHolder(convertView);
                    // The holder is kept under tag_first, apart from tag_second, which
                    // ViewHolder.display uses for the click target.
                    convertView.setTag(R.id.tag_first, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                }
                // Shifts by one because position 0 is the header.
                holder.display(getItem(position - 1));
            }
            return convertView;
        }
    }

    /**
     * Binds one row. Reply rows use it directly, and the header uses it through HeaderHolder with
     * a plain NewsComment.
     */
    private class ViewHolder {
        View container;
        ImageView avatarView;
        TextView labelContent, labelName, labelDate, labelStatus,
                labelThumbCount, labelReplyCount;
        View container_thumb;

        public ViewHolder(View convertView) {
            container = convertView;
            container.setOnClickListener(newsItemClick);
            avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            labelContent = (TextView) convertView.findViewById(R.id.content);
            labelName = (TextView) convertView.findViewById(R.id.name);
            labelDate = (TextView) convertView.findViewById(R.id.date);
            labelStatus = (TextView) convertView.findViewById(R.id.status);
            labelThumbCount = (TextView) convertView.findViewById(R.id.label_thumb_count);
            labelReplyCount = (TextView) convertView.findViewById(R.id.label_reply);
            container_thumb = convertView.findViewById(R.id.container_thumb);
            // actionClick reads the row's item back from this view's tag_first, which display
            // sets.
            container_thumb.setOnClickListener(actionClick);
        }

        public void display(NewsComment item) {
            // The header passes the comment itself, while list rows pass NewsCommentReply, so this
            // decides the click target, the quoted text and the reply label.
            boolean isReply = item instanceof NewsCommentReply;
            if (isReply) {
                container.setTag(R.id.tag_second, item);
            } else {
                container.setTag(null);
            }
            GlideTools.avatar(glide, avatarView, item.creatorId);
            String content = item.content;
            if (isReply) {
                NewsCommentReply r = (NewsCommentReply) item;
                // A reply to a reply gets the target's author and text appended. For example,
                // content "yes", toUserName "B" and target text "no" give "yes//@B：no".
                if (r.replyToReply()) {
                    content = StringUtils.format("%s//@%s：%s", item.content, r.toUserName, r.replyObjectContent);
                }
            }
            labelContent.setText(content);
            labelName.setText(item.createdBy);
            labelDate.setText(item.createdAt);
            // A non-empty status replaces the like control, so such rows can't be liked from here.
            if (!TextUtils.isEmpty(item.status())) {
                labelStatus.setVisibility(View.VISIBLE);
                container_thumb.setVisibility(View.GONE);
                labelStatus.setText(item.status());
            } else {
                labelStatus.setVisibility(View.GONE);
                container_thumb.setVisibility(View.VISIBLE);
                container_thumb.setTag(R.id.tag_first, item);
                TextView labelThumbCount = (TextView) container_thumb.findViewById(R.id.label_thumb_count);
                labelThumbCount.setText(String.valueOf(item.likeCount));
                ImageView thumb = (ImageView) container_thumb.findViewById(R.id.icon_thumb);
                thumb.setImageResource(item.currentUserIsLike ? R.drawable.news_item_thumbed : R.drawable.news_item_thumb);
            }
            labelThumbCount.setText(String.valueOf(item.likeCount));
            // Only reply rows show a reply label, as "N回复" when N > 0 and "回复" otherwise; the
            // header's label stays blank.
            if (isReply) {
                String replyText = item.replyCount > 0 ?
                        StringUtils.format("%d回复", item.replyCount) : "回复";
                labelReplyCount.setText(replyText);
            } else {
                labelReplyCount.setText("");
            }
        }
    }

    /**
     * Header row that adds the newest and hot toggles to the normal comment binding.
     */
    private class HeaderHolder extends ViewHolder {
        TextView tagNew, tagHot;

        View.OnClickListener tagClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any id other than tag_new selects hot order.
                if (R.id.tag_new == view.getId()) {
                    isHotspot = false;
                } else {
                    isHotspot = true;
                }
                // notifyDataSetChanged redraws the re-inflated header with the new selection.
                // refresh then requests the list again, and loadReplies reads the new isHotspot
                // value.
                adapter.notifyDataSetChanged();
                pullList.refresh();
            }
        };

        public HeaderHolder(View convertView) {
            super(convertView);
            tagNew = (TextView) convertView.findViewById(R.id.tag_new);
            tagHot = (TextView) convertView.findViewById(R.id.tag_hot);
            // Only the header's like count uses the theme color.
            labelThumbCount.setTextColor(getResources().getColor(R.color.app_theme));
            tagNew.setOnClickListener(tagClick);
            tagHot.setOnClickListener(tagClick);
        }

        /**
         * The selected tag gets the focus background and white text, and the other tag gets the
         * plain background and gray text.
         */
        public void displayTags() {
            tagNew.setSelected(!isHotspot);
            tagHot.setSelected(isHotspot);
            int grayColor = getResources().getColor(R.color.gray_d);
            int whiteColor = getResources().getColor(R.color.white);
            tagNew.setBackgroundResource(isHotspot ? R.drawable.news_comment_tag : R.drawable.news_comment_tag_focus);
            tagNew.setTextColor(isHotspot ? grayColor : whiteColor);
            tagHot.setTextColor(isHotspot ? whiteColor : grayColor);
            tagHot.setBackgroundResource(isHotspot ? R.drawable.news_comment_tag_focus : R.drawable.news_comment_tag);
        }
    }

    View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        if (R.id.btn_send == id) {
            // Reads the target stored by startComment. A null tag means the reply goes to the
            // comment itself.
            Object temp = view.getTag(R.id.tag_first);
            NewsCommentReply reply = null;
            if (temp != null) {
                reply = (NewsCommentReply) temp;
            }
            postComment(reply);
        }
    };

    /**
     * Requests one page with pullList's pageIndex and pageSize and the current ordering, then
     * passes the list to pullList.setData. On a failed response or an error, only the loading
     * indicator is hidden.
     */
    private void loadReplies() {
        Single<AeduResponse<ListResponse<NewsCommentReply>>> single =
                Network.getNewsApi().commentReplies(newsId, newsComment.commentId, isHotspot,
                        pullList.pageIndex, pullList.pageSize);
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<NewsCommentReply>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added so onDestroy can dispose requests still in flight.
                        disposables.add(d);

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<NewsCommentReply>> response) {
                        Echo.INSTANCE.api("news comment reply: %s", response);
                        // Hidden before the success check so the indicator doesn't stay on after a
                        // failed response.
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<NewsCommentReply> replies = response.data.list;
                            if (response.succeed()) {
                                pullList.setData(replies);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api("news comment reply: %s", e);
                    }
                });
    }

    private void postComment(NewsCommentReply reply) {
        EditText commentText = (EditText) findViewById(R.id.commentText);
        final String commentStr = commentText.getText().toString().trim();
        // Whitespace-only input is rejected before any network call.
        if (TextUtils.isEmpty(commentStr)) {
            toast("请输入评论内容");
            return;
        }
        startLoading();
        NewsCommentReplyInput input = new NewsCommentReplyInput();
        // replyType 1 targets the comment by its commentId. replyType 2 targets a reply by its
        // replyId and names that reply's author as the recipient.
        if (reply == null) {
            input.replyObjectId = newsComment.commentId;
            input.replyType = 1;
        } else {
            input.replyObjectId = reply.replyId;
            input.replyType = 2;
            input.toUserId = reply.creatorId;
            input.toUserName = reply.createdBy;
        }
        input.content = commentStr;

        Echo.INSTANCE.api("news comment reply input:%s", input);

        Network.getNewsApi().commentReply(newsId, newsComment.commentId, input).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onSuccess(AeduResponse aeduResponse) {
                        Echo.INSTANCE.api("news comment: %s", aeduResponse);
                        // Called on both the success and failure paths to balance startLoading.
                        cancelLoading();
                        if (aeduResponse.succeed()) {
                            commentText.setText("");
                            commentPanel.setVisibility(View.GONE);
                            toast("评论成功");
                            // Local increment; the max() in notifyDataSetChanged keeps this value
                            // even if the reload returns fewer rows.
                            newsComment.replyCount++;
                            // Reloads in newest order through refreshComments.
                            refreshComments();
                        } else {
                            tokenExpired(aeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("news comment: %s", e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    @Override
    public void loadData() {
        loadReplies();
    }

    /**
     * The item comes from the tag_first that ViewHolder.display put on the like container.
     */
    final View.OnClickListener actionClick = view -> {
        if (UserManager.INSTANCE.loggedIn()) {
            Object tag = view.getTag(R.id.tag_first);
            thumbComment((NewsComment) tag);
        } else {
            warnEntryLogin();
        }
    };

    private void thumbComment(final NewsComment item) {
        Single<AeduResponse<NewsLike>> single;
        // Replies are liked by their replyId, and the comment itself through its commentId.
        if (item instanceof NewsCommentReply) {
            NewsCommentReply r = (NewsCommentReply) item;
            single = Network.getNewsApi().commentReplyThumb(newsId, newsComment.commentId, r.replyId);
        } else {
            single = Network.getNewsApi().commentThumb(newsId, newsComment.commentId);
        }
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NewsLike>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onSuccess(AeduResponse<NewsLike> like) {
                        Echo.INSTANCE.api("comment Thumb temp:%s", like);
                        if (like.succeed()) {
                            if (item instanceof NewsCommentReply) {
                                // A reply is updated in place and redrawn through adapter.update.
                                // The header path updates newsComment and notifies, which
                                // re-inflates the header.
                                item.like(like.data);
                                adapter.update((NewsCommentReply) item);
                            } else {
                                newsComment.like(like.data);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            tokenExpired(like);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("comment Thumb temp:%s", e);
                        onNetError(e);
                    }
                });
    }

    void refreshComments() {
        // Resets to newest order before reloading, and the notify redraws the header tags to
        // match.
        isHotspot = false;
        adapter.notifyDataSetChanged();
        pullList.refresh();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open input panel; the next one returns the result.
        if (commentPanel.getVisibility() == View.VISIBLE) {
            commentPanel.setVisibility(View.GONE);
        } else {
            // Hands the updated comment back with RESULT_OK so the caller can read the new reply
            // count and like state.
            setResult(RESULT_OK, new Intent().putExtra("data", newsComment));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so pending callbacks are disposed before the activity's
        // views go away.
        disposables.clear();
        super.onDestroy();
    }
}
