/*
 * Shows a paged feed of user posts as a list and handles the taps on each row. For the first page,
 * loading first shows a per-user cache, then runs a background network call. The returned posts
 * are converted to Weibo items and handed to the pull list, and the first page is written back to
 * the cache. The adapter owns the item list and every state change; row holders only read tags
 * stored on their views during display and call back into the fragment's adapter field. Thumb,
 * comment and detail-screen results come back through base-class callbacks and activity results.
 * They are matched to a list entry by activity id, mutated in place and redrawn with
 * notifyDataSetChanged.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.graphics.Color;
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
import cn.norrozo.rrt.data.bean.DynamicCollection;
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
import java.util.List;

/**
 * Implements LoadListener so the pull list can call loadData for each page, and
 * OnRetryClickListener so the error screen can restart loading.
 */
public class CommunityFragment extends LogBaseFragment implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {
    /**
     * Upper bound on the number of images handed to a row's image grid adapter.
     */
    final static int imageMaxCount = 9;
    /**
     * Read from the arguments in initView; when true, rows are inflated with the alternate thumb
     * and message icons, transparent backgrounds and white text.
     */
    private boolean special;
    private NewPullList<Weibo> pullList;
    private MyAdapter adapter;

    /**
     * The flag travels in the argument bundle so it is still there when the system recreates the
     * fragment.
     */
    public static CommunityFragment newInstance(boolean special) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("special", special);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_community;
    }

    @Override
    protected void initView(View view) {
        // Must be read before the adapter is created, because every ViewHolder receives it when
        // its row is inflated.
        special = getArguments().getBoolean("special");
        ButterKnife.bind(this, view);
        initParentView();
        pullList = new NewPullList<>(view, this, 10);
        adapter = new MyAdapter();
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
    }

    String cacheKey() {
        // Keyed by the signed-in user's id, so each account keeps its own first-page cache; for id
        // 42 the key is dynamic_list_more_42.
        return StringUtils.format("dynamic_list_more_%d", UserManager.INSTANCE.getMyId());
    }

    @Override
    public void loadData() {
        // The cache is read on every page load but shown only for the first page.
        List<Weibo> cache = SharedPreferences.readCache(cacheKey(), Weibo[].class);
        if (pullList.isFirstPage() && !cache.isEmpty()) {
            // The cached posts appear at once while the request runs; cacheUsed is a base-class
            // flag.
            cacheUsed = true;
            adapter.addData(cache);
        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the adapter and views may be touched.
        Network.getMobileApi().sdk_dynamic_dynamic_list(pullList.pageIndex, pullList.pageSize, UserManager.INSTANCE.getToken(),
                10, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
                    public void onSubscribe(Disposable d) {
                    }
                    public void onSuccess(AeduResponse<List<UserDynamic>> response) {
                        // Drops the result when the fragment is no longer active, since its views
                        // and activity may be gone.
                        if(!isActive()) return;
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<Weibo> result = new ArrayList<>();
                            for (UserDynamic userDynamic : response.data) {
                                Weibo weibo = new Weibo(userDynamic);
                                // Own posts are marked as followed, so setBody hides their follow
                                // button unless tempFollowing is set; the row's follow handler
                                // also ignores own posts.
                                if (UserManager.INSTANCE.isMyself(weibo.userId)) {
                                    weibo.userFollowing = true;
                                }
                                result.add(weibo);
                            }
                            pullList.setData(result);
                            if (pullList.isFirstPage()) {
                                // Only the first page is cached, so the cache mirrors the top of
                                // the feed.
                                SharedPreferences.writeCache(cacheKey(), result);
                            }
                        } else {
                            // Any unsuccessful response goes to the activity's tokenExpired, which
                            // receives the whole response.
                            activity.tokenExpired(response);
                        }
                    }
                    public void onError(Throwable e) {
                        if(!isActive()) return;
                        // apiError lets the pull list leave its loading state before the activity
                        // reports the failure.
                        pullList.apiError();
                        activity.onNetError(e);
                    }
                });
    }

    @Override
    protected ErrorFragment getErrorFragment(String errMsg) {
        return ErrorFragment.newInstance(errMsg, this);
    }

    /**
     * The comment and thumb callbacks from the base class all find the affected post by its
     * activity id through the adapter.
     */
    @Override
    protected void addComment(CommentContent content) {
        adapter.addComment(content);
    }

    @Override
    protected void commentRemoved(CommentContent content) {
        adapter.removeComment(content);
    }

    @Override
    protected void onThumbChanged(boolean isPraise, long logId) {
        adapter.updateThumbState(isPraise, logId);
    }

    @Override
    protected void onThumbFailed(long activityId) {
        adapter.onThumbFailed(activityId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the item detail screen are handled; the returned post replaces or
        // removes its list entry through updateItem without changing the follow state of the
        // author's other posts.
        if(requestCode == RequestCode.Item_Detail && resultCode == activity.RESULT_OK) {
            Weibo weibo = (Weibo) data.getSerializableExtra("data");
            adapter.updateItem(weibo, false);
        }
    }

    @Override
    public void onRetry() {
        // Retry acts only while dataError is set: it removes the error view and starts a fresh
        // load.
        if (dataError) {
            removeError();
            pullList.startRefresh();
        }
    }

    /**
     * Adapter over Weibo items; it also carries the actions that rows trigger, since holders reach
     * it through the fragment's adapter field.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {
        public MyAdapter() {
            super(activity);
        }

        int itemWidth;

        {
            int dividerH = DensityUtil.dp2px(1.5f);
            int padding = DensityUtil.dp2px(10f);
            itemWidth = (DensityUtil.screenWidth - dividerH * 2 - padding * 2) / 3;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Row views are reused: a holder is built and styled only when a new row is inflated, then
         * stored as the view's tag; a recycled row keeps that styling and only has its content
         * rebound by display.
         */
        public View getViews(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_log_community, null);
                holder = new ViewHolder(special, view);
                // Special-mode styling is applied once at inflation and not reset on rebind; all
                // rows of one fragment share the same mode.
                if (special) {
                    holder.thumbB.setImageResource(R.drawable.child_space_thumb);
                    holder.iconThumb.setImageResource(R.drawable.child_space_thumb);
                    holder.iconMessage.setImageResource(R.drawable.child_space_message);

                    holder.containerListItem.setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_a).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.container_image).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.container_actions).setBackgroundColor(Color.TRANSPARENT);
                    view.findViewById(R.id.list_divider).setBackgroundColor(Color.TRANSPARENT);


                    ViewUtils.setFontWhite(holder.labelCommentCount);
                    ViewUtils.setFontWhite(holder.labelContent);
                    ViewUtils.setFontWhite(holder.labelThumbs);
                    ViewUtils.setFontWhite(holder.labelTime);
                    ViewUtils.setFontWhite(holder.labelUserName);

                    ViewUtils.setFontWhite(holder.labelThumbCount);

                    ViewUtils.setFontWhite((TextView) view.findViewById(R.id.label_forward_title));
                    ViewUtils.setFontWhite((TextView) view.findViewById(R.id.label_forward));
                }
                // The holder needs the activity for Glide, resources and navigation in display and
                // its click handlers.
                holder.setActivity(activity);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Weibo weibo = getItem(position);

            holder.display(weibo);

            // The avatar is loaded by user id after display has bound the rest of the row.
            GlideTools.avatar(glide, holder.avatarView, weibo.userId);

            return view;
        }

        /**
         * checkInList may remove or replace the entry first. With changeFollowing, every post by
         * the same user then takes the new tempFollowing and userFollowing, so all of that
         * author's rows agree.
         */
        void updateItem(Weibo weibo, boolean changeFollowing) {
            // Follow state is spread and the list redrawn only when the post is found; a post
            // absent from the list is ignored.
            if (checkInList(weibo, getList())) {
                for (Weibo w : getList()) {
                    if (w.userId == weibo.userId && changeFollowing) {
                        w.tempFollowing = weibo.tempFollowing;
                        w.userFollowing = weibo.userFollowing;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Matches with indexOf, so the lookup depends on Weibo.equals. A found entry flagged
         * removed is deleted, one flagged updated replaces the stored object, and otherwise the
         * list is unchanged; the return value only says whether it was found.
         */
        private boolean checkInList(Weibo weibo, List<Weibo> destList) {
            int index = destList.indexOf(weibo);
            boolean find = index > -1;
            if (find) {
                if (weibo.removed) {
                    destList.remove(index);
                } else {
                    if (weibo.updated) {
                        destList.set(index, weibo);
                    }
                }
            }
            return find;
        }

        void galleryy(List<String> urlImages, int position) {
            // The activity builds the gallery intent from the image paths and the tapped position.
            Intent intent = activity.gallerySave(position, urlImages);
            startActivity(intent);
        }

        void thumbUsers(AeduResponse<List<CommonUser>> response, PraisePost praisePost) {
            // Only signed-in users may open the list of likers; the users and the post info go
            // along as extras.
            if (UserManager.INSTANCE.loggedIn()) {
                startActivity(new Intent(activity, UserListActivity.class)
                        .putExtra("users", response)
                        .putExtra("praisePost", praisePost)
                );
            } else {
                activity.warnEntryLogin();
            }
        }


        void onThumbFailed(long logId) {
            // Clears the pending flag set by thumb so the user can tap again; the count and like
            // state stay as they were.
            Weibo weibo = getItemByLogId(logId);
            if (weibo != null) {
                weibo.thumbing = false;
                notifyDataSetChanged();
            }
        }

        void updateThumbState(boolean isPraise, long logId) {
            Weibo weibo = getItemByLogId(logId);
            if (weibo != null) {
                weibo.thumbing = false;
                // Example: a post with praiseCount 3 that the user likes becomes isPraise true
                // with praiseCount 4; an unlike from 4 gives 3.
                weibo.isPraise = isPraise;
                if (isPraise) {
                    weibo.praiseCount++;
                } else {
                    weibo.praiseCount--;
                }

                notifyDataSetChanged();
            }
        }

        Weibo getItemByLogId(long logId) {
            // Searches for a probe Weibo that carries only the activity id, so the match depends
            // on how Weibo.equals compares; returns null when no entry matches.
            Weibo weibo = new Weibo();
            weibo.activityId = logId;
            Weibo findWeibo = null;
            if (getList().contains(weibo)) {
                findWeibo = getList().get(getList().indexOf(weibo));
            }
            return findWeibo;
        }

        void addComment(CommentContent commentContent) {
            Weibo weibo = getItemByLogId(commentContent.logId);
            if (weibo != null) {
                // The comment is added to or removed from the post's own list in place, and the
                // redraw rebuilds its comment rows.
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

        /**
         * 关注或取消关注
         *
         * @param weibo
         */
        void follow(Weibo weibo) {
            // Asks for the opposite of the current follow state. On success the state is flipped
            // locally and copied into tempFollowing, so setBody shows the followed button.
            // updateItem with true then carries both values to every post by the same author.
            activity.loadHttp(Network.getV5Api().followUser(weibo.userId, !weibo.userFollowing),
                    result -> {
                        if (isActive()) {
                            weibo.userFollowing = !weibo.userFollowing;
                            weibo.tempFollowing = weibo.userFollowing;
                            adapter.updateItem(weibo, true);
                        }
                    });
        }

        public void comment(Weibo weibo) {
            // Signed-out users get the login warning instead of the input panel.
            if (UserManager.INSTANCE.loggedIn()) {
                convertCommentItem(weibo, 0, "");
                showInputPanel("");
            } else {
                activity.warnEntryLogin();
            }
        }

        public void comment(Weibo weibo, CommentContent commentContent) {
            // Tapping a comment does something only for the current user's own comments, which are
            // removed through the base-class API.
            if (UserManager.INSTANCE.isMyself(commentContent.userId)) {
                removeCommentApi(weibo, commentContent);
            }
        }

        public void thumb(Weibo weibo) {
            if (UserManager.INSTANCE.loggedIn()) {
                // thumbing blocks a second request while one is pending; updateThumbState or
                // onThumbFailed clears it when the result arrives, and until then a toast asks the
                // user to wait.
                if (weibo.thumbing) {
                    toast("请稍候");
                } else {
                    weibo.thumbing = true;
                    // update redraws the row with the pending flag before the request is sent.
                    update(weibo);
                    thumbUserLog(weibo);
                }
            } else {
                activity.warnEntryLogin();
            }
        }

        public void userDetail(long userId) {
            // Opening a user's space requires sign-in.
            if (UserManager.INSTANCE.loggedIn()) {
                activity.toUserSpace(userId);
            } else {
                activity.warnEntryLogin();
            }
        }
    }


    /**
     * Row holder. Its click handlers reach the list through the adapter field of the fragment
     * that created it.
     */
    class ViewHolder {
        @BindView(R.id.thumb_b)
        ImageView thumbB;
        @BindView(R.id.icon_thumb)
        ImageView iconThumb;
        @BindView(R.id.icon_message)
        ImageView iconMessage;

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
        @BindView(R.id.grid_images)
        GridView gridImages;
        @BindView(R.id.container_actions)
        View containerActions;
        @BindView(R.id.container_thumb_comment_all)
        View containerThumbCommentAll;

        @BindView(R.id.action_thumb)
        View actionThumb;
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
        TextView actionFollow;

        @BindView(R.id.label_thumbs)
        TextView labelThumbs;
        @BindView(R.id.container_comments)
        LinearLayout containerComments;
        @BindView(R.id.divider_thumb_comment)
        View dividerThumbComment;
        @BindView(R.id.container_list_item)
        View containerListItem;

        @BindView(R.id.container_normal)
        View containerNormal;
        @BindView(R.id.container_forward)
        View containerForward;
        /**
         * In special mode, setThumbComments does not overwrite the thumb icon set at inflation.
         */
        boolean useSpecial;
        private BaseActivity activity;

        ViewHolder(boolean useSpecial, View view) {
            this.useSpecial = useSpecial;
            ButterKnife.bind(this, view);
        }

        void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * 头像点击
         *
         * @param view
         */
        @OnClick(R.id.avatar)
        void onAvatar(View view) {
            // The user id is the tag that display stores on the avatar.
            long userId = (long) view.getTag(R.id.tag_first);
            adapter.userDetail(userId);
        }

        @OnClick(R.id.action_thumb)
        void onThumb(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            adapter.thumb(weibo);
        }

        /**
         * Maximum number of grid columns, and the divisor used for the row count.
         */
        private int gridColumnCount = 3;
        /**
         * Shared by all comment rows of this holder. It reads the comment and post that
         * setComments stores as tags, and copies the post's source into the comment before handing
         * it on.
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


        /**
         * 评论
         *
         * @param view
         */
        @OnClick(R.id.action_comment)
        void onComment(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            adapter.comment(weibo);
        }

        @OnClick(R.id.container_thumbs)
        void onThumbUsers(View view) {
            // setThumbs stores both tags: a response wrapping the de-duplicated likers, and a
            // PraisePost built from the post.
            AeduResponse response = (AeduResponse) view.getTag(R.id.tag_first);
            PraisePost praisePost = (PraisePost) view.getTag(R.id.tag_second);
            adapter.thumbUsers(response, praisePost);
        }

        @OnClick(R.id.action_follow)
        void follow(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            // A tap on one's own post is ignored.
            if (!UserManager.INSTANCE.isMyself(weibo.userId)) {
                adapter.follow(weibo);
            }
        }

        void display(Weibo weibo) {
            // Tags are set on every bind because the holder is reused for different posts.
            avatarView.setTag(R.id.tag_first, weibo.userId);
            actionFollow.setTag(R.id.tag_first, weibo);
            containerListItem.setTag(R.id.tag_first, weibo);
            labelUserName.setText(weibo.userName);
            labelTime.setText(weibo.dateTime);
            setBody(weibo);
            setThumbComments(weibo);
        }

        private void setBody(Weibo weibo) {
            //关注
            if (weibo.tempFollowing) {
                actionFollow.setVisibility(View.VISIBLE);
                actionFollow.setSelected(true);
                actionFollow.setText("✓ 已关注");
                actionFollow.setTextColor(Color.parseColor("#808080"));
            } else if (weibo.userFollowing) {
                actionFollow.setVisibility(View.INVISIBLE);
            } else {
                actionFollow.setVisibility(View.VISIBLE);
                actionFollow.setText("+ 关注");
                actionFollow.setSelected(false);
                actionFollow.setTextColor(Color.parseColor("#fa8652"));
            }

            //转发
            if (weibo.isUserForward()) {
                containerForward.setVisibility(View.VISIBLE);
                containerNormal.setVisibility(View.GONE);
                ImageView image = (ImageView) containerForward.findViewById(R.id.image_forward);
                TextView labelForward = (TextView) containerForward.findViewById(R.id.label_forward);
                labelForward.setText(weibo.templateData.title);

                TextView labelForwardTitle = (TextView) containerForward.findViewById(R.id.label_forward_title);
                labelForwardTitle.setText(weibo.templateData.summary);
                if (!weibo.imagesUrl.isEmpty()) {
                    image.setVisibility(View.VISIBLE);
                    GlideTools.crop(activity.glide, image, weibo.imagesUrl.get(0));
                } else {
                    image.setVisibility(View.GONE);
                }
            } else {
                containerForward.setVisibility(View.GONE);
                containerNormal.setVisibility(View.VISIBLE);
                labelContent.setVisibility(View.VISIBLE);
                //正常动态
                TemplateData templateData = weibo.templateData;

                // Log posts show title and summary on two lines; photo posts show a sentence built
                // from author, album name and photo count.
                if (weibo.isUserDynamicLog()) {
                    labelContent.setText(StringUtils.format("%s\n%s", templateData.title, templateData.summary));
                } else if (weibo.isUserPhotoDynamic()) {
                    String forward = StringUtils.format("%s在相册%s中上传了%d张照片", templateData.author, templateData.albumname,
                            templateData.photocount);
                    labelContent.setText(forward);
                }
                // The grid is hidden when the post has no images.
                if (!weibo.imagesUrl.isEmpty()) {
                    showGridImageView(weibo.imagesUrl);
                } else {
                    gridImages.setVisibility(View.GONE);
                }
            }
        }

        @OnClick(R.id.container_list_item)
        void onContainerListItem(View view) {
            Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
            // Marks the post as opened from the community list and attaches a DynamicCollection
            // built from it, then moves to the detail screen.
            weibo.fromCommunity = true;
            weibo.dynamicCollection = new DynamicCollection(weibo);
            weibo.toDetail(activity);
        }

        /**
         * Sizes the grid from the image count. With 5 images: rows = 5/3+1 = 2, columns 3, spacing
         * 1.5dp, cell width (screen - 2×1.5dp - 20dp)/3, and height 2 cells + one spacing + 16dp.
         * With 2 images there is one row of 2 columns with 2dp spacing; one image gets a single
         * full-width column and no spacing.
         */
        private void showGridImageView(List<String> imagesUrl) {
            final int imageCount = imagesUrl.size();
            containerImage.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.VISIBLE);

            int row;
            if (imageCount % gridColumnCount != 0) {
                row = imageCount / gridColumnCount + 1;
            } else {
                row = imageCount / gridColumnCount;
            }

            // At most 3 rows are laid out; with 10 images the count would be 4 and becomes 3.
            if (row > 3) {
                row = 3;
            }

            // An extra 16dp added to the grid height on top of the cells.
            int h = DensityUtil.dp2px(8f) * 2;
            int column = imagesUrl.size() > gridColumnCount ? gridColumnCount : imagesUrl.size();

            int dividerH;
            if (column == 2) {
                dividerH = DensityUtil.dp2px(2f);
            } else if (column == 3) {
                dividerH = DensityUtil.dp2px(1.5f);
            } else {
                dividerH = 0;
            }
            gridImages.setVerticalSpacing(dividerH);
            gridImages.setHorizontalSpacing(dividerH);

            int padding = DensityUtil.dp2px(10f);
            // Cell width fills the screen minus 10dp padding on each side and the spacing between
            // columns.
            int itemWidth = (DensityUtil.screenWidth - dividerH * (column - 1) - padding * 2) / column;
            gridImages.setNumColumns(column);
            gridImages.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemWidth * row + dividerH * (row - 1) + h));

            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0; i < imageCount; i++) {
                String url = imagesUrl.get(i);
                String imageUrl = StringUtils.nmapiFilePath(StringUtils.removeThumb(url));
                ImageInfo imageInfo = new ImageInfo(imageUrl);
                imageInfo.setUpload(true);
                imageInfos.add(imageInfo);
            }

            // The grid adapter gets at most imageMaxCount as its count, while all image infos are
            // still passed to it.
            int minCount = imageCount > imageMaxCount ? imageMaxCount : imageCount;
            ImageGridAdapter gridAdapter = new ImageGridAdapter(activity, imageInfos, itemWidth, minCount, activity.glide);
            gridImages.setAdapter(gridAdapter);
            gridImages.setOnItemClickListener((parent, view, position, id) -> {
                // An id of -1 is ignored; any other id becomes the gallery's start position over
                // the file paths of all images.
                if (id != -1) {
                    List<String> urls = new ArrayList<>();
                    for (ImageInfo imageInfo : imageInfos) {
                        urls.add(imageInfo.getFilePath());
                    }
                    adapter.galleryy(urls, (int) id);
                }
            });
        }

        /**
         * Normalises the likers list in place on the post. It removes the first entry with user id
         * 0, removes the current user, and puts the current user back first when the post is
         * liked, so the current user's like always heads the list. Removing the current user
         * depends on PraiseUser.equals.
         */
        private void setThumbComments(Weibo weibo) {
            boolean emptyComment = weibo.commentCentent.isEmpty();

            List<PraiseUser> praiseUsers = weibo.praiseUsers;

            //0去掉
            PraiseUser praiseAll = null;
            for (PraiseUser praiseUser : praiseUsers) {
                if (praiseUser.userId == 0) {
                    praiseAll = praiseUser;
                    break;
                }
            }
            if (null != praiseAll) {
                praiseUsers.remove(praiseAll);
            }

            if (!useSpecial) {
                iconThumb.setImageResource(weibo.isPraise ? R.drawable.dec_thumbed : R.drawable.dec_thumb);
            }

            // Example: likers [A, me, B] with isPraise true become [me, A, B]; with isPraise false
            // they become [A, B].
            PraiseUser me = new PraiseUser();
            me.userId = UserManager.INSTANCE.getMyId();
            me.userName = UserManager.INSTANCE.getMyName();
            praiseUsers.remove(me);

            if (weibo.isPraise) {
                praiseUsers.add(0, me);
            }

            boolean emptyThumb = praiseUsers.isEmpty();

            // The whole area hides when there are neither likers nor comments, and the divider
            // shows only when both are present.
            if (emptyComment && emptyThumb) {
                containerThumbComment.setVisibility(View.GONE);
            } else {
                containerThumbComment.setVisibility(View.VISIBLE);
                if (emptyComment || emptyThumb) {
                    dividerThumbComment.setVisibility(View.GONE);
                } else {
                    dividerThumbComment.setVisibility(View.VISIBLE);
                }
            }

            setThumbs(weibo);
            setComments(weibo);
        }

        private void setComments(Weibo weibo) {
            // The comment action carries the post for onComment.
            actionComment.setTag(R.id.tag_first, weibo);
            List<CommentContent> commentCentents = weibo.commentCentent;

            if (commentCentents.isEmpty()) {
                labelCommentCount.setVisibility(View.GONE);
                containerComments.setVisibility(View.GONE);
            } else {
                containerComments.setVisibility(View.VISIBLE);
                // Comment rows are rebuilt from scratch on each bind, since the holder may have
                // shown another post.
                containerComments.removeAllViews();

                labelCommentCount.setVisibility(View.VISIBLE);
                labelCommentCount.setText(String.valueOf(commentCentents.size()));

                for (CommentContent commentContent : commentCentents) {


                    TextView comment_item = new TextView(activity);
                    // Text size is given in pixels because getDimension has already converted the
                    // dimension resource.
                    comment_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_b));
                    // The fixed id is what the shared onClickListener checks before it reads the
                    // tags.
                    comment_item.setId(R.id.dynamic_comment_item);
                    comment_item.setOnClickListener(onClickListener);
                    comment_item.setTextColor(activity.getResources().getColor(R.color.atcontentcolor));
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    comment_item.setLayoutParams(layoutParams);

                    String author = TextUtils.isEmpty(commentContent.author) ? "" : commentContent.author;

                    // The author and reply target are wrapped in font tags so they render in their
                    // own colour after fromHtml.
                    String authorStr = "<font color='#576a98'>" + author + "</font>";

                    comment_item.setTag(R.id.tag_first, commentContent);
                    comment_item.setTag(R.id.tag_second, weibo);

                    String commet_content;

                    String toUserName = "";

                    if (!TextUtils.isEmpty(commentContent.toUserDisplayName)) {
                        String toUserN = TextUtils.isEmpty(commentContent.toUserDisplayName) ? "" : commentContent.toUserDisplayName;

                        toUserName = "<font color='#576a98'>" + toUserN + "</font>";
                    }

                    String content = TextUtils.isEmpty(commentContent.body) ? "" : commentContent.body;


                    // A comment with a reply target reads "author 回复 target : body", otherwise
                    // "author : body".
                    if (!TextUtils.isEmpty(toUserName)) {
                        commet_content = authorStr + " 回复 " + toUserName + " : " + content;
                    } else {
                        commet_content = authorStr + " : " + content;
                    }

                    if (commentContent.temp) {
                        // Comments still under review get a bracketed prefix.
                        commet_content = "（审核中）" + commet_content;
                    }
                    // The assembled markup is inserted into the html string resource and then
                    // parsed into styled text.
                    String actual = String.format(activity.getString(R.string.html), commet_content);
                    comment_item.setText(StringUtils.fromHtml(actual));
                    containerComments.addView(comment_item);
                }
            }
        }

        private void setThumbs(Weibo weibo) {
            actionThumb.setTag(R.id.tag_first, weibo);
            List<PraiseUser> praiseUsers = weibo.praiseUsers;
            // The likes area hides only when there are no listed likers and the count is zero or
            // less.
            if (praiseUsers.isEmpty() && weibo.praiseCount <= 0) {
                labelThumbCount.setVisibility(View.GONE);
                containerThumbs.setVisibility(View.GONE);
            } else {
                labelThumbCount.setVisibility(View.VISIBLE);
                labelThumbCount.setText(String.valueOf(weibo.praiseCount));

                containerThumbs.setVisibility(View.VISIBLE);

                List<String> usernames = new ArrayList<>();
                List<CommonUser> resultUsers = new ArrayList<>();

                // ListUtils.unique removes duplicates before the names and the liker list are
                // built.
                List<PraiseUser> praiseUsersNew = ListUtils.unique(praiseUsers);

                int index = 0;
                for (PraiseUser praiseUser : praiseUsersNew) {

                    resultUsers.add(new CommonUser(praiseUser));
                    // Every unique liker goes into the list passed to the user list screen, but
                    // only the first five names are shown.
                    if (index < 5) {
                        usernames.add(praiseUser.userName);
                        index++;
                    }
                }
                AeduResponse<List<CommonUser>> response = new AeduResponse<>();
                response.data = resultUsers;
                containerThumbs.setTag(R.id.tag_first, response);

                containerThumbs.setTag(R.id.tag_second, new PraisePost(weibo));

                String userName = StringUtils.joinByComma(usernames);
                // With five or more unique likers, the label gets the total praiseCount appended:
                // seven likers show the first five names followed by 等7人赞, while three show just
                // the three names.
                if (praiseUsersNew.size() >= 5) {
                    userName = StringUtils.format("%s等%d人赞", userName, weibo.praiseCount);
                }
                labelThumbs.setText(userName);
            }
        }
    }
}
