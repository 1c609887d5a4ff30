/*
 * Binds one entry of a user's activity feed to a list row. display fills the author, time, body
 * and thumb and comment counts, and stores each entry on its clickable views as a view tag. The
 * avatar, thumb, comment and row click handlers read those tags back and pass them to a
 * UserSpaceItemClick listener, so they report the entry last passed to display. Forwarded entries
 * show a title, summary and one cropped image; other entries show text built from the template
 * data and a grid of images sized to the screen width. setActivity must be called before display
 * because image loading and the grid adapter use the activity and its glide.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceViewHolder {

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
    @BindView(R.id.divider_thumb_comment)
    View dividerThumbComment;
    @BindView(R.id.container_list_item)
    View containerListItem;
    @BindView(R.id.container_normal)
    View containerNormal;
    @BindView(R.id.container_forward)
    View containerForward;

    private BaseActivity activity;
    /**
     * Upper bound on grid columns in showGridImageView; the row cap there is a separate literal 3.
     */
    private int gridColumnCount = 3;

    UserSpaceItemClick itemClick;

    /**
     * The tag holds a boxed Long set by display. Clicking before display runs leaves it null, and
     * the unboxing then throws.
     */
    @OnClick(R.id.avatar)
    void onAvatar(View view) {
        long userId = (Long) view.getTag(R.id.tag_first);
        itemClick.onItemUserDetail(userId);
    }

    /**
     * activity is not set here, so setActivity has to be called separately before display.
     */
    UserSpaceViewHolder(View view, UserSpaceItemClick itemClick) {
        this.itemClick = itemClick;
        ButterKnife.bind(this, view);
    }

    public interface UserSpaceItemClick {

        void onItemUserDetail(long userId);

        void onItemDetail(Weibo weibo);

        void onItemThumb(Weibo weibo);

        void onItemComment(Weibo weibo);

        void onItemComment(Weibo weibo, CommentContent comment);

        void onItemGallery(List<String> imageList, int index);

        void onItemThumbUsers(AeduResponse response, PraisePost praisePost);

    }

    void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @OnClick(R.id.action_thumb)
    void onThumb(View view) {
        Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
        itemClick.onItemThumb(weibo);
    }

    @OnClick(R.id.action_comment)
    void onComment(View view) {
        Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
        itemClick.onItemComment(weibo);
    }

    /**
     * Reads two tags, the response under tag_first and the praise post under tag_second, and casts
     * both without checks. Each must hold that type or be null.
     */
    @OnClick(R.id.container_thumbs)
    void onThumbUsers(View view) {
        AeduResponse response = (AeduResponse) view.getTag(R.id.tag_first);
        PraisePost post = (PraisePost) view.getTag(R.id.tag_second);
        this.itemClick.onItemThumbUsers(response, post);
    }

    @OnClick(R.id.container_list_item)
    void onContainerListItem(View view) {
        Weibo weibo = (Weibo) view.getTag(R.id.tag_first);
        itemClick.onItemDetail(weibo);
    }

    /**
     * Every tag is overwritten on each call, so clicks on a rebound row follow the new entry.
     * setBody chooses the forward or normal layout, and setThumbComments resets the counts.
     */
    void display(Weibo weibo) {
        avatarView.setTag(R.id.tag_first, Long.valueOf(weibo.userId));
        containerListItem.setTag(R.id.tag_first, weibo);
        labelUserName.setText(weibo.userName);
        labelTime.setText(weibo.dateTime);
        setBody(weibo);
        setThumbComments(weibo);
    }

    private void setBody(Weibo weibo) {
        // Forwarded entries hide containerNormal and use only the first image URL, cropped, or
        // hide the image when the list is empty. templateData and imagesUrl are dereferenced, so
        // they must be non-null.
        if (weibo.isUserForward()) {
            containerForward.setVisibility(View.VISIBLE);
            containerNormal.setVisibility(View.GONE);
            ImageView imgForward = (ImageView) containerForward.findViewById(R.id.image_forward);
            TextView forwardTitle = (TextView) containerForward.findViewById(R.id.label_forward);
            forwardTitle.setText(weibo.templateData.title);
            TextView forwardLabel = (TextView) containerForward.findViewById(R.id.label_forward_title);
            forwardLabel.setText(weibo.templateData.summary);
            if (!weibo.imagesUrl.isEmpty()) {
                imgForward.setVisibility(View.VISIBLE);
                GlideTools.crop(activity.glide, imgForward, weibo.imagesUrl.get(0));
            } else {
                imgForward.setVisibility(View.GONE);
            }
        } else {
            containerForward.setVisibility(View.GONE);
            containerNormal.setVisibility(View.VISIBLE);
            labelContent.setVisibility(View.VISIBLE);
            TemplateData data = weibo.templateData;
            // Only log and photo dynamics set labelContent text here. Other types clear it.
            if (weibo.isUserDynamicLog()) {
                labelContent.setText(StringUtils.format("%s\n%s", data.title, data.summary));
            } else if (weibo.isUserPhotoDynamic()) {
                // For example, author A, album B and photocount 4 give "A在相册B中上传了4张照片".
                String content = StringUtils.format("%s在相册%s中上传了%d张照片", data.author, data.albumname, data.photocount);
                labelContent.setText(content);
            } else {
                labelContent.setText("");
            }
            // An empty list hides only the grid. showGridImageView needs at least one URL because
            // it divides by the column count.
            if (!weibo.imagesUrl.isEmpty()) {
                showGridImageView(weibo.imagesUrl);
            } else {
                gridImages.setVisibility(View.GONE);
            }
        }
    }

    private void showGridImageView(List<String> mediaList) {
        final int size = mediaList.size();
        containerImage.setVisibility(View.VISIBLE);
        gridImages.setVisibility(View.VISIBLE);
        // Computes the row count as the ceiling of size over gridColumnCount, capped at 3. For 5
        // images this gives 5/3+1 = 2 rows.
        int column = size % gridColumnCount == 0 ? size / gridColumnCount : size / gridColumnCount + 1;
        column = column > 3 ? 3 : column;
        int tHorizontalSpacing = DensityUtil.dp2px(8) * 2;
        // Columns are min(size, 3), and spacing shrinks as columns grow: 2dp for two, 1.5dp for
        // three and none for one.
        int num = mediaList.size() > gridColumnCount ? gridColumnCount : mediaList.size();
        int space = num == 2 ? DensityUtil.dp2px(2) : num == 3 ? DensityUtil.dp2px(1.5f) : 0;
        gridImages.setVerticalSpacing(space);
        gridImages.setHorizontalSpacing(space);
        // Each cell width is the screen width minus the gaps and 10dp on each side, split evenly.
        // The height adds the row gaps and 16dp. With 5 images: 3 columns, imgWidth = (screenWidth
        // - 2*1.5dp - 20dp)/3, and h = 1.5dp + 2*imgWidth + 16dp.
        int imgWidth = (DensityUtil.screenWidth - space * (num - 1) - DensityUtil.dp2px(10) * 2) / num;
        gridImages.setNumColumns(num);
        int h = space * (column - 1) + imgWidth * column + tHorizontalSpacing;
        gridImages.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        final List<ImageInfo> imageInfos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = mediaList.get(i);
            // Each URL passes through removeThumb and then nmapiFilePath, and is marked as
            // uploaded before it is added.
            ImageInfo imgInfo = new ImageInfo(StringUtils.nmapiFilePath(StringUtils.removeThumb(url)));
            imgInfo.setUpload(true);
            imageInfos.add(imgInfo);
        }
        // Every image goes to the adapter, but it is told to show at most 9.
        int visibleCount = size > 9 ? 9 : size;
        gridImages.setAdapter(new ImageGridAdapter(activity, imageInfos, imgWidth, visibleCount, activity.glide));

        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // An id of -1 is skipped. Otherwise the id is the start index into the full path
                // list, which also includes images past the ninth.
                if (id != -1) {
                    List<String> imageList = new ArrayList<>();
                    for (ImageInfo info : imageInfos) {
                        imageList.add(info.getFilePath());
                    }
                    itemClick.onItemGallery(imageList, (int) id);
                }
            }
        });
    }

    private void setThumbComments(Weibo weibo) {
        // Resets the icon and hides the thumb and comment block on every display, so state from an
        // earlier entry does not carry over. setThumbs and setComments then hide their own
        // sub-containers.
        iconThumb.setImageResource(R.drawable.dec_thumb);
        containerThumbComment.setVisibility(View.GONE);
        setThumbs(weibo);
        setComments(weibo);
    }

    private void setComments(Weibo weibo) {
        actionComment.setTag(R.id.tag_first, weibo);
        containerComments.setVisibility(View.GONE);
        // A zero count hides the label instead of showing 0.
        if (weibo.commentCount == 0) {
            labelCommentCount.setVisibility(View.GONE);
        } else {
            labelCommentCount.setVisibility(View.VISIBLE);
            labelCommentCount.setText(String.valueOf(weibo.commentCount));
        }
    }

    private void setThumbs(Weibo weibo) {
        actionThumb.setTag(R.id.tag_first, weibo);
        containerThumbs.setVisibility(View.GONE);
        if (weibo.praiseCount == 0) {
            labelThumbCount.setVisibility(View.GONE);
        } else {
            labelThumbCount.setVisibility(View.VISIBLE);
            labelThumbCount.setText(String.valueOf(weibo.praiseCount));
        }
    }
}
