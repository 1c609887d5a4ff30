/*
 * Shows a paged community feed of user dynamics in a pull-to-refresh list and lets the user like,
 * comment on, follow and open each entry. loadData fills the adapter from a per-user cache when it
 * is empty, then requests the current page on an IO thread. The mapped Weibo items go to
 * NewPullList on the main thread, and the first page is cached. MyAdapter owns the item list, and
 * ViewHolder binds one row and routes its clicks back to MyAdapter, which calls base-activity
 * helpers for login checks, comment input, thumbing and navigation. Base-activity callbacks
 * (comment added or removed, thumb result) find the matching item by activity id and redraw the
 * list.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.bean.PraiseUser;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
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
import java.util.List;

public class CommunityActivity extends LogBaseActivity implements NewPullList.LoadListener,
        ErrorFragment.OnRetryClickListener {
    /**
     * Largest item count handed to ImageGridAdapter for one row.
     */
    static final int imageMaxCount = 9;
    private CommunityActivity.MyAdapter adapter;
    private NewPullList<Weibo> pullList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        setContentView(R.layout.activity_community);
        ButterKnife.bind(this);
        initParentView();
        addScreenStat("社区");
        setMyTitle("社区");
        // The activity is both the list's load listener and the error fragment's retry target.
        // Paging state (pageIndex, pageSize) lives in pullList and is read by loadData.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 10);
        adapter = new CommunityActivity.MyAdapter();
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
    }

    //接口数据缓存
    String cacheKey() {
        // The key includes the user id, so each account reads and writes its own cached first
        // page. For example, user id 42 gives dynamic_list_more_42.
        return StringUtils.format("dynamic_list_more_%d", UserManager.INSTANCE.getMyId());
    }

    @Override
    public void loadData() {
        //Weibo[].class——针对Weibo数据
        List<Weibo> cache = SharedPreferences.readCache(cacheKey(), Weibo[].class);
        // Cached rows are added only to an empty list, so a later page or refresh does not get
        // them appended again. The network request below runs in both cases.
        if (!cache.isEmpty() && adapter.getCount() == 0) {
            cacheUsed = true;
            adapter.addData(cache);
        }
        // Subscribes on an IO thread and observes on the main thread, because every callback
        // touches views. The page index and size come from pullList.
        Network.getSdkDynamicApiV2()
                .sdk_dynamic_dynamic_list(pullList.pageIndex, pullList.pageSize,
                        UserManager.INSTANCE.getToken(), 10, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserDynamic>> aeduResponse) {
                        // The loading indicator is cleared before the success check, so it also
                        // goes away on a failed business result.
                        pullList.hideLoading();
                        if (aeduResponse.succeed()) {
                            List<Weibo> items = new ArrayList<>();
                            // Each UserDynamic is wrapped into a Weibo, the type the adapter and
                            // holder work with.
                            for (UserDynamic userDynamic : aeduResponse.data) {
                                items.add(new Weibo(userDynamic));
                            }
                            pullList.setData(items);
                            // Only page one is written back, and that is what the empty-list
                            // branch above shows on the next load.
                            if (pullList.isFirstPage()) {
                                SharedPreferences.writeCache(cacheKey(), items);
                            }
                        } else {
                            tokenExpired(aeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.apiError();
                        Echo.INSTANCE.api("community dynamics:%s ", e);
                        retryOnNetError();
                    }
                });
    }

    @Override
    protected ErrorFragment getErrorFragment(String msg) {
        return ErrorFragment.newInstance(msg, this);
    }

    /**
     * Called after a comment is posted. The adapter finds the row by the comment's logId.
     */
    @Override
    protected void addComment(CommentContent commentContent) {
        adapter.addComment(commentContent);
    }

    @Override
    protected void commentRemoved(CommentContent commentContent) {
        adapter.removeComment(commentContent);
    }

    @Override
    public void onBackPressed() {
        // Both calls run before the test, so one press can hide the input panel and cancel a
        // running request together. The activity closes only when neither had anything to undo.
        boolean hiddenInputPanel = hideInputPanel();
        boolean networkCancelled = pullList.cancelTask();
        if (!(hiddenInputPanel || networkCancelled)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onThumbChanged(boolean isThumb, long activityId) {
        adapter.updateThumbState(isThumb, activityId);
    }

    @Override
    protected void onThumbFailed(long activityId) {
        adapter.onThumbFailed(activityId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the item under the key data. updateItem then replaces or
        // removes the matching row, or leaves it as is.
        if (requestCode == RequestCode.Item_Detail && resultCode == RESULT_OK) {
            Weibo updateItem = (Weibo) data.getSerializableExtra("data");
            adapter.updateItem(updateItem);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground calls onRetry. It reloads only when dataError is set, and
        // in that case the error view is removed before a fresh refresh starts.
        onRetry();
    }

    @Override
    public void onRetry() {
        if (dataError) {
            removeError();
            pullList.startRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This holder reaches the list through its activity's adapter field. onCreate must assign
     * that field before any click arrives.
     */
    class ViewHolder {
        /**
         * Used for image loading, resources, building comment rows and opening details. getViews
         * sets it right after construction and before display, so it is non-null once a row is
         * shown.
         */
        private BaseActivity activity;

        @BindView(R.id.avatar)
        ImageView avatarView;
        @BindView(R.id.label_user_name)
        TextView labelUserName;
        @BindView(R.id.label_time)
        TextView labelTime;
        //内容布局
        @BindView(R.id.label_content)
        TextView labelContent;
        @BindView(R.id.container_image)
        View containerImage;
        @BindView(R.id.gridImages)
        GridView gridImages;
        @BindView(R.id.container_list_item)
        View containerListItem;
        @BindView(R.id.container_normal)
        View containerNormal;
        //转发布局
        @BindView(R.id.container_forward)
        View containerForward;

        //动作
        @BindView(R.id.container_actions)
        View containerActions;
        @BindView(R.id.container_thumb_comment_all)
        View containerThumbCommentAll;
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
        @BindView(R.id.action_follow)
        View actionFollow;
        @BindView(R.id.label_thumbs)
        TextView labelThumbs;
        @BindView(R.id.container_comments)
        LinearLayout containerComments;
        @BindView(R.id.divider_thumb_comment)
        View dividerThumbComment;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        @OnClick(R.id.avatar)
        void onAvatar(View view) {
            // The tag is the Long set in display. The cast unboxes it, so display must have run
            // for this row before a tap.
            Long userId = (long) view.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        @OnClick(R.id.action_thumb)
        void onThumb(View view) {
            Weibo weibo =
                    (Weibo) view.getTag(R.id.tag_first);
            adapter.thumb(weibo);
        }

        @OnClick(R.id.action_comment)
        void onComment(View view) {
            Weibo weibo =
                    (Weibo) view.getTag(R.id.tag_first);
            adapter.comment(weibo);
        }

        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View view) {
            // Both tags come from setThumbs: the first is the deduplicated liker list wrapped as a
            // response, the second the post built from the item. Both are forwarded to
            // UserListActivity.
            AeduResponse<List<CommonUser>> users =
                    (AeduResponse<List<CommonUser>>) view.getTag(R.id.tag_first);
            PraisePost post = (PraisePost) view.getTag(R.id.tag_second);
            adapter.thumbUsers(users, post);
        }

        @OnClick(R.id.action_follow)
        void follow(View view) {
            Weibo item = (Weibo) view.getTag(R.id.tag_first);
            adapter.follow(item);
        }

        /**
         * Opens the detail through Weibo.toDetail with the holder's activity, using the item
         * tagged in display.
         */
        @OnClick(R.id.container_list_item)
        void onContainerListItem(View view) {
            ((Weibo) view.getTag(R.id.tag_first)).toDetail(activity);
        }

        void display(Weibo item) {
            // Every tag read by a click handler is rewritten on each bind, because a recycled row
            // still carries the previous item's tags.
            avatarView.setTag(R.id.tag_first, Long.valueOf(item.userId));
            actionFollow.setTag(R.id.tag_first, item);
            containerListItem.setTag(R.id.tag_first, item);
            labelUserName.setText(item.userName);
            labelTime.setText(item.dateTime);
            setBody(item);
            setThumbComments(item);
        }

        //内容
        private void setBody(Weibo item) {
            // INVISIBLE rather than GONE keeps the button's space, so the row does not shift once
            // the user is followed.
            if(item.userFollowing){
                actionFollow.setVisibility(View.INVISIBLE);
            }else{
                actionFollow.setVisibility(View.VISIBLE);
            }
            // Forwarded entries use the forward container, showing the template's title and
            // summary and only the first image. Other entries use the normal container with text
            // and the image grid. Exactly one of the two containers is visible.
            if (item.isUserForward()) {
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView imageForward = containerForward.findViewById(R.id.image_forward);
                TextView labelForward = containerForward.findViewById(R.id.label_forward);
                TextView labelForwardTitle = containerForward.findViewById(R.id.label_forward_title);

                labelForward.setText(item.templateData.title);
                labelForwardTitle.setText(item.templateData.summary);
                if (!item.imagesUrl.isEmpty()) {
                    imageForward.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, imageForward, item.imagesUrl.get(0));
                } else {
                    imageForward.setVisibility(View.GONE);
                }
            } else {
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);
                labelContent.setVisibility(View.VISIBLE);
                TemplateData data = item.templateData;
                // Log entries show title and summary on two lines. Photo entries fill a sentence
                // with the author, album name and photo count.
                if (item.isUserDynamicLog()) {
                    labelContent.setText(StringUtils.format("%s\n%s", data.title, data.summary));
                } else if (item.isUserPhotoDynamic()) {
                    String content = StringUtils.format("%s在相册%s中上传了%d张照片", data.author, data.albumname, data.photocount);
                    labelContent.setText(content);
                }
                if (!item.imagesUrl.isEmpty()) {
                    List<String> imagesUrl = item.imagesUrl;
                    showGridImageView(imagesUrl);
                } else {
                    gridImages.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sizes and fills the thumbnail grid: up to three columns and at most three rows of cells.
         */
        private void showGridImageView(List<String> imagePaths) {
            final int size = imagePaths.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);
            /**
             * 动态计算gridview的行数，最多3行
             */
            int columnCount;
            // Holds the number of grid rows, which is the image count divided by three, rounded
            // up. For 5 images, 5 % 3 = 2, so the result is 5 / 3 + 1 = 2. For 6 images it is
            // exactly 2.
            if (size % gridColumnCount != 0) {
                columnCount = size / gridColumnCount + 1;
            } else {
                columnCount = size / gridColumnCount;
            }
            // Capped at three rows. For example, 12 images give 4 rows, trimmed to 3.
            columnCount = columnCount > 3 ? 3 : columnCount;

            int verticalPadding = DensityUtil.dp2px(8) * 2;
            // Column count is the image count, but at most three. Spacing follows the column
            // count: 2 dp for two columns, 1.5 dp for three, and none for one.
            int num = imagePaths.size() > gridColumnCount ? gridColumnCount : imagePaths.size();
            int horizontalSpacing = 0;
            if (num == 2) {
                horizontalSpacing = DensityUtil.dp2px(2);
            } else if (num == 3) {
                horizontalSpacing = DensityUtil.dp2px(1.5f);
            }
            //设置竖向间距
            gridImages.setVerticalSpacing(horizontalSpacing);
            //设置横向间距
            gridImages.setHorizontalSpacing(horizontalSpacing);
            int padding = DensityUtil.dp2px(10);
            // Each column gets an equal share of the screen width after the gaps and 10 dp of
            // padding per side. For three columns that is (screenWidth - 2 * 1.5dp - 20dp) / 3.
            // The grid height is rows times itemWidth, plus the gaps between rows, plus 16 dp of
            // vertical padding. With one image the cell width is screenWidth - 20dp.
            int itemWidth = (DensityUtil.screenWidth - horizontalSpacing * (num - 1) - padding * 2) / num;
            gridImages.setNumColumns(num);
            gridImages.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            itemWidth * columnCount + horizontalSpacing * (columnCount - 1) + verticalPadding));
            List<ImageInfo> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Each URL is converted with removeThumb and then nmapiFilePath, and the result is
                // marked as uploaded.
                String filePath = StringUtils.nmapiFilePath(StringUtils.removeThumb(imagePaths.get(i)));
                ImageInfo imageInfo = new ImageInfo(filePath);
                imageInfo.setUpload(true);
                list.add(imageInfo);
            }
            // The list passed in holds every converted image, but the count argument is capped at
            // imageMaxCount. For 12 images the adapter gets 12 entries and a count of 9.
            gridImages.setAdapter(new ImageGridAdapter(activity, list, itemWidth, size > imageMaxCount ? imageMaxCount : size, activity.glide));
            gridImages.setOnItemClickListener((adapterView, view, position, lastItem) -> {
                // The fourth argument is the clicked item's id. An id of -1 is ignored; any other
                // id becomes the gallery's start index over the full path list.
                if (lastItem == -1) {
                    return;
                }
                List<String> temp = new ArrayList<>();
                for (ImageInfo imageInfo : list) {

                    temp.add(imageInfo.getFilePath());
                }
                adapter.galleryy(temp, (int) lastItem);
            });
        }

        //点赞、评论
        private void setThumbComments(Weibo item) {
            // ci and ti record whether the comments and the likers are empty. Together they decide
            // whether the shared block and its divider show.
            boolean ci = item.commentCentent.isEmpty();
            // temp is the item's own list, so the removals and the insertion below change
            // item.praiseUsers, which is the list setThumbs reads next.
            List<PraiseUser> temp = item.praiseUsers;
            PraiseUser nullUser = null;
            // Because of the break, only the first entry with user id 0 is removed.
            for (PraiseUser user : temp) {
                if (user.userId == 0) {
                    nullUser = user;
                    break;
                }
            }
            if (nullUser != null) {
                temp.remove(nullUser);
            }
            //点赞状态图标
            iconThumb.setImageResource(item.isPraise ? R.drawable.dec_thumbed : R.drawable.dec_thumb);
            // The current user is removed, with matching done by PraiseUser.equals. When the item
            // is liked, the user is put back at index 0, so their name leads the liker text.
            PraiseUser myUser = new PraiseUser();
            myUser.userId = UserManager.INSTANCE.getMyId();
            myUser.userName = UserManager.INSTANCE.getMyName();
            temp.remove(myUser);
            if (item.isPraise) {
                temp.add(0, myUser);
            }
            boolean ti = temp.isEmpty();
            // The block is hidden when both lists are empty, and the divider shows only when both
            // have entries. For example, likes but no comments give a visible block and a hidden
            // divider.
            if (ci && ti) {
                containerThumbComment.setVisibility(View.GONE);
            } else {
                containerThumbComment.setVisibility(View.VISIBLE);
                if (ti || ci) {
                    dividerThumbComment.setVisibility(View.GONE);
                } else {
                    dividerThumbComment.setVisibility(View.VISIBLE);
                }
            }
            setThumbs(item);
            setComments(item);
        }


        private void setComments(Weibo item) {
            actionComment.setTag(R.id.tag_first, item);
            List<CommentContent> temp = item.commentCentent;
            if (temp.isEmpty()) {
                labelCommentCount.setVisibility(View.GONE);
                containerComments.setVisibility(View.GONE);
            } else {
                containerComments.setVisibility(View.VISIBLE);
                // Old comment rows are removed first, since this holder is reused for other items.
                containerComments.removeAllViews();
                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(temp.size()));
                for (CommentContent commentContent : temp) {
                    TextView item_comment = new TextView(activity);
                    item_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_b));
                    item_comment.setId(R.id.dynamic_comment_item);
                    // All comment rows share one listener. The view id set above is what tells it
                    // the click came from a comment row.
                    item_comment.setOnClickListener(onClickListener);
                    item_comment.setTextColor(activity.getResources().getColor(R.color.atcontentcolor));
                    item_comment.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    String author =
                            TextUtils.isEmpty(commentContent.author) ? "" : commentContent.author;
                    // Names are wrapped in font tags, and the whole line goes through the html
                    // string resource and fromHtml, so the names render in that color.
                    author = "<font color='#576a98'>" + author + "</font>";

                    item_comment.setTag(R.id.tag_first, commentContent);
                    item_comment.setTag(R.id.tag_second, item);
                    String toUserName = TextUtils.isEmpty(commentContent.toUserDisplayName) ? "" : commentContent.toUserDisplayName;
                    String body = TextUtils.isEmpty(commentContent.body) ? "" : commentContent.body;
                    String content;
                    // With a target name the line reads author, reply marker, target, then body.
                    // Otherwise it reads author and body.
                    if (!TextUtils.isEmpty(toUserName)) {
                        toUserName = "<font color='#576a98'>" + toUserName + "</font>";
                        content = author + " 回复 " + toUserName + " : " + body;
                    } else {
                        content = author + " : " + body;
                    }

                    // Comments flagged temp get a pending-review prefix.
                    if (commentContent.temp) {
                        content = "（审核中）" + content;
                    }
                    item_comment.setText(StringUtils.fromHtml(String.format(activity.getString(R.string.html), content)));
                    containerComments.addView(item_comment);
                }
            }

        }

        private void setThumbs(Weibo item) {
            actionThumb.setTag(R.id.tag_first, item);
            List<PraiseUser> praiseUsers = item.praiseUsers;
            // The block shows when there is any liker or a positive count. The label shows
            // praiseCount, which need not equal the list length.
            if (praiseUsers.isEmpty() && item.praiseCount <= 0) {
                labelThumbCount.setVisibility(View.GONE);
                containerThumbs.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(item.praiseCount));

                containerThumbs.setVisibility(View.VISIBLE);
                List<CommonUser> tempCommonUsers = new ArrayList<>();
                List<String> userNamelList = new ArrayList<>();
                int count = 0;
                // The liker list passed to UserListActivity gets every deduplicated user. Only the
                // first five names go into the label text.
                for (PraiseUser praiseUser : ListUtils.unique(praiseUsers)) {
                    tempCommonUsers.add(new CommonUser(praiseUser));
                    if (count < 5) {
                        userNamelList.add(praiseUser.userName);
                        count += 1;
                    }
                }
                AeduResponse<List<CommonUser>> aeduResponse = new AeduResponse<>();
                aeduResponse.data = tempCommonUsers;
                containerThumbs.setTag(R.id.tag_first, aeduResponse);
                containerThumbs.setTag(R.id.tag_second, new PraisePost(item));
                String liker = StringUtils.joinByComma(userNamelList);
                // With five or more unique likers, the text ends with the total praiseCount. For
                // example, 7 likers with a count of 7 show five names followed by the suffix with
                // 7. Fewer than five likers show only the names.
                if (ListUtils.unique(praiseUsers).size() >= 5) {
                    liker = StringUtils.format("%s等%d人赞", liker, item.praiseCount);
                }
                labelThumbs.setText(liker);
            }

        }

        /**
         * Column count used by showGridImageView for the row and width math.
         */
        private int gridColumnCount = 3;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (R.id.dynamic_comment_item == view.getId()) {
                    Weibo weibo = (Weibo) view.getTag(R.id.tag_second);
                    CommentContent content = (CommentContent) view.getTag(R.id.tag_first);
                    // The item's source is copied onto the comment before adapter.comment, which
                    // acts only on the user's own comments.
                    content.sourceType = weibo.source;
                    adapter.comment(weibo, content);
                }
            }
        };
    }

    private class MyAdapter extends AeduAdapter<Weibo> {
        int itemWidth;

        public MyAdapter() {
            super(CommunityActivity.this.activity);
            int spacing = DensityUtil.dp2px(1.5f);
            int padding = DensityUtil.dp2px(10);
            itemWidth = (DensityUtil.screenWidth - spacing * 2 - padding * 2) / 3;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getViews(int position, View itemView, ViewGroup parent) {
            CommunityActivity.ViewHolder holder;
            if (itemView == null) {
                // Inflated without a parent. The holder is stored as the view's tag, so recycled
                // views skip the id lookups.
                itemView = getLayoutInflater().inflate(R.layout.item_log_community, null);
                holder = new CommunityActivity.ViewHolder(itemView);
                // Must run before display, because display and the click handlers use the holder's
                // activity.
                holder.setActivity(CommunityActivity.this.activity);
                itemView.setTag(holder);
            } else {
                holder = (CommunityActivity.ViewHolder) itemView.getTag();
            }
            Weibo item = getItem(position);
            holder.display(item);
            // The avatar is reloaded on every bind by user id, since a recycled ImageView may
            // still show the previous user.
            GlideTools.avatar(CommunityActivity.this.glide, holder.avatarView, item.userId);
            return itemView;
        }

        void galleryy(List<String> imges, int index) {

            startActivity(gallerySave(index, imges));
        }

        void thumbUsers(AeduResponse<List<CommonUser>> users, PraisePost post) {
            if (UserManager.INSTANCE.loggedIn()) {
                startActivity(new Intent(CommunityActivity.this.activity, UserListActivity.class)
                        .putExtra("users", users)
                        .putExtra("praisePost", post));
            } else {
                warnEntryLogin();
            }
        }

        void updateItem(Weibo item) {
            // Matching goes through indexOf and so through Weibo.equals. The list is redrawn only
            // when the item was found.
            if (checkInList(item, getList())) {
                notifyDataSetChanged();
            }
        }

        private boolean checkInList(Weibo newItem, List<Weibo> sourceList) {
            int index = sourceList.indexOf(newItem);
            boolean inList = index > -1;
            if (inList) {
                // removed takes priority over updated. An item that is neither stays in place, but
                // the list still redraws because inList is true.
                if (newItem.removed) {
                    sourceList.remove(index);
                } else if (newItem.updated) {
                    sourceList.set(index, newItem);
                }
            }
            return inList;
        }

        void onThumbFailed(long activityId) {
            Weibo weibo = getItemByLogId(activityId);
            if (weibo != null) {
                // Clearing thumbing lets thumb() send a new request for this item.
                weibo.thumbing = false;
                notifyDataSetChanged();
            }
        }

        void updateThumbState(boolean isThumb, long activityId) {
            Weibo weibo = getItemByLogId(activityId);
            if (weibo != null) {
                weibo.thumbing = false;
                // The count moves by one in the direction of the new state. For example, 4 likes
                // plus a successful like gives 5; undoing a like from 5 gives 4.
                weibo.isPraise = isThumb;
                if (isThumb) {
                    weibo.praiseCount++;
                } else {
                    weibo.praiseCount--;
                }
                notifyDataSetChanged();
            }
        }

        void follow(Weibo item) {
            item.userFollowing = true;
            // The flag is set on the same object the list holds, so the next bind hides the follow
            // button. updateItem redraws only if the item is found in the list.
            adapter.updateItem(item);
        }

        Weibo getItemByLogId(long activityId) {
            // A probe carrying just activityId is looked up with contains and indexOf, so whether
            // a row is found is decided by Weibo.equals. A miss returns null, and every caller
            // checks for it.
            Weibo sweibo = new Weibo();
            sweibo.activityId = activityId;
            if (getList().contains(sweibo)) {
                return getList().get(getList().indexOf(sweibo));
            }
            return null;
        }

        void addComment(CommentContent commentContent) {
            Weibo item = getItemByLogId(commentContent.logId);
            if (item != null) {
                item.commentCentent.add(commentContent);
                notifyDataSetChanged();
            }
        }

        void removeComment(CommentContent commentContent) {
            Weibo item = getItemByLogId(commentContent.logId);
            if (item != null) {
                item.commentCentent.remove(commentContent);
                notifyDataSetChanged();
            }
        }

        public void comment(Weibo weibo) {
            if (UserManager.INSTANCE.loggedIn()) {
                // Sets the comment target from the item with 0 and an empty string, then opens the
                // input panel. Logged-out users get the login prompt instead.
                convertCommentItem(weibo, 0, "");
                showInputPanel("");
            } else {
                warnEntryLogin();
            }
        }

        public void comment(Weibo weibo, CommentContent content) {
            // Tapping someone else's comment does nothing; tapping one's own starts its removal.
            if (UserManager.INSTANCE.isMyself(content.userId)) {
                removeCommentApi(weibo, content);
            }
        }

        public void thumb(Weibo weibo) {
            if (UserManager.INSTANCE.loggedIn()) {
                // thumbing blocks a second tap until updateThumbState or onThumbFailed clears it.
                // The flag is set and the row updated before the request is sent.
                if (weibo.thumbing) {
                    toast("请稍候");
                } else {
                    weibo.thumbing = true;
                    update(weibo);
                    thumbUserLog(weibo);
                }
            } else {
                warnEntryLogin();
            }
        }

        public void userDetail(long userId) {
            if (UserManager.INSTANCE.loggedIn()) {
                toUserSpace(userId);
            } else {
                warnEntryLogin();
            }
        }
    }
}
