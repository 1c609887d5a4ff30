/*
 * Renders topic posts as list rows: author head, name, time and body, an image grid, a praise
 * strip of heads with a count line, and up to six comment lines. The praise and comment buttons
 * carry their row position in the view tag and route to the adapter's own onClick. Praising posts
 * to the server through TopicFunction. On a success reply it updates the TopicDetailModel in place
 * and calls notifyDataSetChanged, so the next bind redraws the row. The comment button and the
 * more-comments link both open TopicPartakeDetail for a result, passing along the title given to
 * the three-argument constructor.
 */
package cn.norrozo.rrt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.TopicDetailModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.TopicPartakeDetail;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StringFormatMatches")
public class TopicDetailAdapter extends BaseAdapter<TopicDetailModel> implements View.OnClickListener {
    private BitmapUtils bitmapUtils = null;
    /**
     * Column count of the image grid; itemWidth and the row count in showGridImageView both depend
     * on it.
     */
    private int gridColumnCount = 3;
    /**
     * Caps on how many comment lines and praise heads a row builds. Beyond them, the more-comments
     * link or the "等" prefix tells the user there are more.
     */
    private int maxShowCommentCount = 6;
    private int maxShowPraiseCount = 3;

    private int itemWidth;
    private int gridPadding;
    private String title;

    public TopicDetailAdapter(Context context, List<TopicDetailModel> list) {
        super(context, list);
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
        }
        // gridPadding (10dp converted to px) serves as the grid's side padding in the width
        // calculation and is added twice as vertical padding in showGridImageView. itemWidth is
        // computed once here and shared by every row.
        gridPadding = DipAndPx.dip2px(context, 10);
        itemWidth = ViewTool.reckonItemWidth(context, 10,
                gridColumnCount, gridPadding, gridPadding);
    }

    public TopicDetailAdapter(Context context, List<TopicDetailModel> list, String title) {
        // Delegating first sets up bitmap loading and grid sizing; title stays null when the
        // two-argument constructor is used.
        this(context, list);
        this.title = title;

    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.topic_detail_item, null);
            viewHolder.headImage = (RoundedImageView) convertView.findViewById(R.id.topic_head_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.topic_user_name);
            viewHolder.dateTime = (TextView) convertView.findViewById(R.id.topic_date_text);
            viewHolder.topicContent = (TextView) convertView.findViewById(R.id.topic_content);

            viewHolder.praiseButton = (TextView) convertView.findViewById(R.id.topic_praise_button);
            viewHolder.commentButton = (TextView) convertView.findViewById(R.id.topic_comment_text);
            viewHolder.praiseLinear = (LinearLayout) convertView.findViewById(R.id.topic_praise_head_linear);
            viewHolder.praiseText = (TextView) convertView.findViewById(R.id.topic_praise_text);
            viewHolder.commentLinear = (LinearLayout) convertView.findViewById(R.id.topic_comment_linear);

            viewHolder.praiseRelatice = (RelativeLayout) convertView.findViewById(R.id.topic_praise_relative);
            viewHolder.topicContentImage = (GridView) convertView.findViewById(R.id.topic_content_image);
            viewHolder.moreComment = (TextView) convertView.findViewById(R.id.more_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The model is final so the praise and comment paths can refer to the same object that
        // later gets updated in place.
        final TopicDetailModel topicDetail = list.get(position);

        bitmapUtils.display(viewHolder.headImage, topicDetail.PictureUrl);
        viewHolder.userName.setText(topicDetail.UserName);
        viewHolder.dateTime.setText(DateUtil.formatDateToString(topicDetail.DateTime, "MM-dd HH:mm"));
        viewHolder.topicContent.setText(topicDetail.Body);

        if (topicDetail.IsPraise) {
            ViewTool.setTextColorDrawable(viewHolder.praiseButton, 0, R.drawable.praise_has);
        } else {
            ViewTool.setTextColorDrawable(viewHolder.praiseButton, 0, R.drawable.selector_icon_praise);
        }
        // Position goes in the tag because one listener, the adapter itself, serves every row;
        // onClick reads it back to find the model.
        viewHolder.praiseButton.setTag(position);
        viewHolder.praiseButton.setOnClickListener(this);
        viewHolder.commentButton.setTag(position);
        viewHolder.commentButton.setOnClickListener(this);
        // The praise section is keyed on PraiseCount, but CreatePraiseView reads PraiseUsers
        // directly, so a nonzero count expects a non-null PraiseUsers list.
        if (topicDetail.PraiseCount != 0) {
            viewHolder.praiseRelatice.setVisibility(View.VISIBLE);
            CreatePraiseView(viewHolder, topicDetail);
        } else {
            viewHolder.praiseRelatice.setVisibility(View.GONE);
        }
        // moreComment is also hidden in the else branch, because a recycled view may still show it
        // from an earlier row.
        if (topicDetail.CommentCentent != null && topicDetail.CommentCentent.size() != 0) {
            viewHolder.commentLinear.setVisibility(View.VISIBLE);
            CreateCommentView(viewHolder, topicDetail, position);
        } else {
            viewHolder.commentLinear.setVisibility(View.GONE);
            viewHolder.moreComment.setVisibility(View.GONE);
        }
        //显示图片
        showGridImageView(viewHolder, topicDetail);
        return convertView;

    }

    // 网格中显示图片
    private void showGridImageView(ViewHolder holder, TopicDetailModel topicDetail) {
        int size = topicDetail.ImagesUrl == null ? 0 : topicDetail.ImagesUrl.size();
        if (topicDetail.ImagesUrl != null && size != 0) {
            holder.topicContentImage.setVisibility(View.VISIBLE);
            // Rows are the ceiling of size / gridColumnCount: 3 images give 1 row, 4 give 2, and 6
            // give 2.
            int row = 0;
            if (size % gridColumnCount != 0) {
                row = size / gridColumnCount + 1;
            } else {
                row = size / gridColumnCount;
            }
            // The grid's height is one itemWidth per row plus spacing and top and bottom padding.
            int gridViewHeight = itemWidth * row + ViewTool.reckonSpacing(context, 10, row)
                    + gridPadding * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridViewHeight);
            holder.topicContentImage.setLayoutParams(params);

            List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
            for (int i = 0; i < size; i++) {
                // Each URL is wrapped in an ImageInfo and marked with setUpload(true) before the
                // list is handed to CameraAlbumImageAdapter.
                ImageInfo imageInfo = new ImageInfo(topicDetail.ImagesUrl.get(i));
                imageInfo.setUpload(true);
                imageInfos.add(imageInfo);
            }
            // A fresh CameraAlbumImageAdapter is set on every bind, with each cell sized to the
            // shared itemWidth.
            holder.topicContentImage.setAdapter(new CameraAlbumImageAdapter(context, imageInfos,
                    itemWidth));
        } else {
            holder.topicContentImage.setVisibility(View.GONE);
        }
    }

    private void CreateCommentView(ViewHolder holder, final TopicDetailModel topicDetail, final int position) {
        // Clearing first matters because a recycled row still holds the comment views of the post
        // it showed before.
        holder.commentLinear.removeAllViews();
        // The link is keyed on CommentCount, the total, not on the size of CommentCentent. With
        // CommentCount 10 and 4 loaded comments, the link shows and 4 lines are built.
        if (topicDetail.CommentCount > maxShowCommentCount) {
            holder.moreComment.setVisibility(View.VISIBLE);
            holder.moreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickMoreComment(position);
                }
            });
        } else {
            holder.moreComment.setVisibility(View.GONE);
        }
        int showCount = topicDetail.CommentCentent.size();
        // Lines are taken from the front of CommentCentent, at most maxShowCommentCount of them.
        showCount = showCount > maxShowCommentCount ? maxShowCommentCount : showCount;
        for (int i = 0; i < showCount; i++) {
            CommentModel topicComment = topicDetail.CommentCentent.get(i);

            TextView commentText = new TextView(context);
            commentText.setTextColor(context.getResources().getColor(R.color.atcontentcolor)); // 设置文字的颜色
            String author = "<font color='#469aac'>" + topicComment.Author + "</font>";// 设置发表人的字体颜色
            String content = topicComment.Body;
            // The "@name" is stripped only when the body starts with it. Only the leading
            // occurrence is removed.
            if (!TextUtils.isEmptyString(content)
                    && content.indexOf("@" + topicComment.ToUserDisplayName) == 0) {
                content = content.substring(("@" + topicComment.ToUserDisplayName).length());
            }
            String con = " : ";
            String tobeauthor = "<font color='#469aac'>" + topicComment.ToUserDisplayName
                    + "</font>";// 回复人的字体颜色
            String allResult = null;

            // A nonzero ParentId marks a reply and yields "author 回复 target : body"; otherwise the
            // line is "author : body". The combined HTML goes through the R.string.html format
            // string before Html.fromHtml parses the font tags.
            if (topicComment.ParentId != 0) {
                allResult = author + " 回复 " + tobeauthor + con + content;
            } else {
                allResult = author + con + content;
            }
            commentText.setText(Html.fromHtml(String.format(context.getString(R.string.html),
                    allResult)));
            holder.commentLinear.addView(commentText);
        }
    }

    private void CreatePraiseView(ViewHolder holder, TopicDetailModel topicDetail) {
        // The strip is cleared for the same recycled-row reason as the comment list.
        holder.praiseLinear.removeAllViews();
        String end = "人觉得很赞";
        String praiseCountText;
        // For example, PraiseCount 5 gives "等5人觉得很赞", while PraiseCount 2 gives "2人觉得很赞".
        if (topicDetail.PraiseCount > maxShowPraiseCount) {
            praiseCountText = "等" + topicDetail.PraiseCount + end;
        } else {
            praiseCountText = topicDetail.PraiseCount + end;
        }

        // At most three heads are inflated, taken from the front of PraiseUsers, whatever
        // PraiseCount says.
        int showCount = topicDetail.PraiseUsers.size();
        showCount = showCount > maxShowPraiseCount ? maxShowPraiseCount : showCount;

        holder.praiseText.setText(praiseCountText);
        for (int i = 0; i < showCount; i++) {
            PraiseUsers topicPraise = topicDetail.PraiseUsers.get(i);

            View praiseHeadImageView = LayoutInflater.from(context).inflate(
                    R.layout.praise_head_image_item, null);
            RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageView.findViewById(R.id.praise_head_image);
            bitmapUtils.display(praiseImage, topicPraise.PictureUrl);
            holder.praiseLinear.addView(praiseHeadImageView);
        }
    }

    // 点击更多评论
    private void onClickMoreComment(int position) {
        Intent intent = new Intent(context, TopicPartakeDetail.class);
        TopicDetailModel topicDetail = list.get(position);
        intent.putExtra("topic", topicDetail);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, 32);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are told apart by id, and both read the row position stored in their tag by
        // getViews.
        switch (v.getId()) {
            case R.id.topic_praise_button:
                int position = (Integer) v.getTag();
                onClickPraise(v, position);
                break;
            case R.id.topic_comment_text:
                position = (Integer) v.getTag();
                onClickMoreComment(position);
                break;

        }
    }

    // 点赞
    private void onClickPraise(final View v, int position) {
        final TopicDetailModel topicDetail = list.get(position);
        // The button stays disabled while the request is pending, to block repeat taps. Every path
        // below turns it back on: already praised, any server reply, or a parse failure.
        v.setEnabled(false);
        if (topicDetail.IsPraise) {
            Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();
            v.setEnabled(true);
            return;
        }
        TopicFunction topicFunction = new TopicFunction(context);
        // The current user supplies the token for the request and, on success, the UserId and
        // picture for the new praise head.
        final UserModel user = MyApplication.getInstance().getCurrentUser();
        String token = user.getToken();
        topicFunction.addPraise(token, String.valueOf(topicDetail.MicroblogId), 1,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        try {
                            // The reply is cast to String and parsed into ResultModel; a failing
                            // cast or parse lands in the catch and shows "点赞失败".
                            ResultModel resultModel = JasonParsons
                                    .parseToObject((String) object, ResultModel.class);
                            // Statuses 0 and 1 both update the praise view; any other status only
                            // shows the server's message.
                            if (resultModel.getSt() == 0) {
                                updatePraiseView(topicDetail, user);
                            } else if (resultModel.getSt() == 1) {
                                updatePraiseView(topicDetail, user);
                            }
                            Toast.makeText(context, resultModel.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                            v.setEnabled(true);
                        } catch (Exception e) {
                            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                            v.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                });

    }

    // 点赞成功更新赞视图
    private void updatePraiseView(TopicDetailModel topicDetail, UserModel user) {
        // The model is changed in place, so the change lasts across rebinds for as long as this
        // list holds the object.
        topicDetail.IsPraise = true;
        topicDetail.PraiseCount++;
        PraiseUsers topicPraiseModel = new PraiseUsers();
        topicPraiseModel.UserId = user.getId();
        topicPraiseModel.PictureUrl = user.getUserface();
        if (topicDetail.PraiseUsers == null) {
            topicDetail.PraiseUsers = new ArrayList<PraiseUsers>();
        }
        // The new head is appended at the end, so when three heads are already shown it does not
        // appear. Going from 3 to 4 praises shows "等4人觉得很赞" with the same three heads.
        topicDetail.PraiseUsers.add(topicPraiseModel);
        // The rebind picks up IsPraise, switching the button to praise_has, and makes the praise
        // section visible if the count was 0.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RoundedImageView headImage;
        private TextView userName;
        private TextView dateTime;
        private TextView topicContent;
        private GridView topicContentImage;
        private TextView praiseButton;
        private TextView commentButton;
        private LinearLayout praiseLinear;
        private TextView praiseText;
        private LinearLayout commentLinear;
        private RelativeLayout praiseRelatice;
        private TextView moreComment;
    }

}
