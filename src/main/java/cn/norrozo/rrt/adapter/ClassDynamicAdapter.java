/*
 * Binds each class-dynamic log entry into a list row: the poster's avatar, name, time and HTML
 * summary, up to six photos in a grid, a praise strip with up to three liker avatars, and the
 * comment lines. Row views are cached in a ViewHolder, and each binding rebuilds the rows' dynamic
 * children from the model. Photo taps open a full-screen viewer, and the praise button sends a
 * request through ClassFunction; on success the model is updated in place and the strip is
 * redrawn. Comment taps hand the entry, the target comment and the comment layout to the hosting
 * OwnClass screen, which can later call notifyItemData to append the newest line. When the context
 * is a VisitorPattern screen, praise and comment taps open the login screen instead.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ClassDynamicModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ClassFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.OrdinaryAndPhoneLogin;
import cn.norrozo.rrt.ui.auth.VisitorPattern;
import cn.norrozo.rrt.ui.desk.BigImageShow;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for class-dynamic entries; the row layout and all click handling are built in
 * getViews.
 */
public class ClassDynamicAdapter extends BaseAdapter<ClassDynamicModel> {

    private int per = 90;//根据具体的分辨率确定 image的高度
    /**
     * The signed-in user, read once at construction; showpraiseSuccess copies its face, id and
     * name into the new liker entry.
     */
    private UserModel model;

    public ClassDynamicAdapter(Context mContext, List<ClassDynamicModel> list) {
        super(mContext, list);

        // Overrides the default of 90 with 100dp converted to pixels, so each grid row of photos
        // is 100dp tall on any screen density.
        per = DipAndPx.dip2px(mContext, 100);
        model = MyApplication.getInstance().getCurrentUser();
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // Standard holder reuse: a new row is inflated and its views looked up once, while a
        // recycled row gets them back from its tag.
        if (null == convertView) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_communicaty_dynamics, null);
            vHolder.head = (CircleImageView) convertView.findViewById(R.id.education_info_head);
            vHolder.title = (TextView) convertView.findViewById(R.id.education_info_title);
            vHolder.time = (TextView) convertView.findViewById(R.id.education_info_content);
            vHolder.content = (TextView) convertView.findViewById(R.id.communicaty_content);
            vHolder.praise = (TextView) convertView.findViewById(R.id.communicaty_praise);
            vHolder.commnet = (TextView) convertView.findViewById(R.id.communicaty_comment);
            vHolder.allComments = (LinearLayout) convertView.findViewById(R.id.communicaty_all_commnet);
            vHolder.images = (GridView) convertView.findViewById(R.id.communicaty_images);
            vHolder.praiseUsersLayout = (LinearLayout) convertView.findViewById(R.id.praise_users_head);
            vHolder.praiseAndComments = (LinearLayout) convertView.findViewById(R.id.layout_praise_comments);
            vHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.layout_praise);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // This local shadows the user field of the same name, so inside getViews and its listeners
        // `model` means the log entry.
        ClassDynamicModel model = list.get(position);

        String url = model.LogContent.Content.UserFace;
        // The head's tag remembers the URL it last showed, so a recycled row showing the same face
        // is not reloaded; an empty URL always goes through showAvatar so the default image is
        // set.
        if (TextUtils.isEmptyString(url) || !url.equals(vHolder.head.getTag())) {
            showAvatar(vHolder.head, url, "" + model.UserId);
            vHolder.head.setTag(url);
        }
        vHolder.title.setText(model.UserName);
        vHolder.time.setText(model.LogTime);
        vHolder.content.setText(Html.fromHtml(model.LogContent.Content.Summary));
        if (model.LogContent.Praises.IsPraise) {
            vHolder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_has, 0, 0, 0);
            vHolder.praise.clearFocus();
        } else {
            vHolder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise, 0, 0, 0);
        }

        // Only entries with a type id of 4 or less get the praise and comment bar.
        if (model.LogTypeId <= 4) {
            vHolder.praiseAndComments.setVisibility(View.VISIBLE);
        } else {
            vHolder.praiseAndComments.setVisibility(View.GONE);
        }

        // With no praises both the avatar strip and its wrapper are hidden; otherwise the strip is
        // refilled from this entry's liker list.
        if (model.LogContent.Praises.Count <= 0) {
            vHolder.praiseUsersLayout.setVisibility(View.GONE);
            vHolder.praiseLayout.setVisibility(View.GONE);
        } else {
            vHolder.praiseLayout.setVisibility(View.VISIBLE);
            vHolder.praiseUsersLayout.setVisibility(View.VISIBLE);
            addHeadImageToPraiseLayout(vHolder.praiseUsersLayout, model.LogContent.Praises);
        }

        vHolder.praiseAndComments.setVisibility(model.LogTypeId <= 4 ? View.VISIBLE : View.GONE);

        if (null != model.LogContent.Content.Photos && model.LogContent.Content.Photos.size() > 0) {
            vHolder.images.setVisibility(View.VISIBLE);
            // getList keeps at most the first six photo paths, so the grid never shows more than
            // six images.
            List<String> photoPaths = getList(model.LogContent.Content.Photos);
            SendNoticeImageAdapter adapter = new SendNoticeImageAdapter(context, photoPaths);
            vHolder.images.setAdapter(adapter);
            // The paths are stored on the grid itself so the click listener reads the list of the
            // entry bound now, not of an earlier binding.
            vHolder.images.setTag(photoPaths);
            final GridView imageView = vHolder.images;
            vHolder.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<String> paths = (List<String>) imageView.getTag();
                    if (-1 != id && null != paths) {
                        Intent intent = new Intent(context, BigImageShow.class);
                        intent.putExtra("images", (Serializable) paths);
                        // The clicked item's row id is passed to the viewer as the starting image
                        // index; an id of -1 opens nothing.
                        intent.putExtra("position", (int) id);
                        context.startActivity(intent);
                    }
                }
            });

            // The grid height is whole rows of three: 5 photos give 5/3+1 = 2 rows, 6 give 6/3 = 2
            // rows, and 8 are capped to 6, also 2 rows, each row being `per` pixels.
            int len;
            if (photoPaths.size() > 6) {
                len = 6;
            } else {
                len = photoPaths.size();
            }
            int heigh;
            if (len % 3 == 0) {
                heigh = len / 3 * per;
            } else {
                heigh = (len / 3 + 1) * per;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigh);
            vHolder.images.setLayoutParams(params);
        } else {
            vHolder.images.setVisibility(View.GONE);
        }

        // Comment lines are rebuilt on each binding; a count of zero or less hides the block.
        if (model.LogContent.Comment.Count <= 0) {
            vHolder.allComments.setVisibility(View.GONE);
        } else {
            vHolder.allComments.setVisibility(View.VISIBLE);
            addCommentToList(vHolder.allComments, model);
        }

        // The praise view carries the current row's layouts and entry as tags, so the listener
        // works on whatever entry the recycled row now shows.
        final TextView praise = vHolder.praise;
        praise.setTag(R.id.tag_first, vHolder.praiseUsersLayout);
        praise.setTag(R.id.tag_third, vHolder.praiseLayout);
        praise.setTag(R.id.tag_second, model);
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are sent to login instead of praising.
                if (context instanceof VisitorPattern) {
                    context.startActivity(new Intent(context, OrdinaryAndPhoneLogin.class));
                } else {
                    ClassDynamicModel model = (ClassDynamicModel) v.getTag(R.id.tag_second);
                    doPraise(model, (TextView) v, (LinearLayout) v.getTag(R.id.tag_first), (LinearLayout) v.getTag(R.id.tag_third));
                }
            }
        });

        vHolder.commnet.setTag(vHolder.allComments);
        final TextView commnet = vHolder.commnet;
        commnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layout = (LinearLayout) v.getTag();
                // A tap on the comment button opens the host's input with a null comment, which
                // targets the entry itself rather than a reply.
                if (context instanceof OwnClass) {
                    ((OwnClass) context).showInputView(model, null, layout);
                }
                if (context instanceof VisitorPattern) {
                    context.startActivity(new Intent(context, OrdinaryAndPhoneLogin.class));
                }
            }
        });
        return convertView;
    }

    /**
     * Sends a praise for one entry unless it is already praised; the callback updates the views
     * passed in here.
     */
    private void doPraise(final ClassDynamicModel classDynamic, final TextView praise,
                          final LinearLayout layout, final LinearLayout praiseLayout) {
        ClassDynamicModel.ClassDynamicPraises praises = classDynamic.LogContent.Praises;
        if (praises.IsPraise) {
            Toast.showShortToast(context, "您已经点过赞了");
        } else {
            RequestResultCallBack callBack = new RequestResultCallBack() {
                @Override
                public void onResult(int requestCode, Object data) {
                    if (null != data) {
                        try {
                            // The response is parsed as a JSON object; result 1 means success, any
                            // other result shows the server's msg field, and a parse error is only
                            // printed.
                            JSONObject jsonObject = new JSONObject(data + "");
                            if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
                                praiseLayout.setVisibility(View.VISIBLE);
                                showpraiseSuccess(classDynamic, praise, layout);
                            } else {
                                Toast.showShortToast(context, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Articles are praised by their content id and photos by the log id; an entry that is
            // neither sends no request.
            if (classDynamic.isArticle()) {//文章
                new ClassFunction(context).addArticlePraise(classDynamic.LogContent.Content.Id + "", callBack);
            } else if (classDynamic.isPic()) {//照片
                new ClassFunction(context).thumbClassPic(classDynamic.LogId + "", callBack);
            }
        }
    }

    /**
     * Marks the entry as praised in place, so later bindings of the same row keep the filled icon
     * and the new count.
     */
    protected void showpraiseSuccess(ClassDynamicModel classDynamic, TextView praise, LinearLayout layout) {
        Toast.showShortToast(context, "点赞成功");
        praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_has, 0, 0, 0);
        ClassDynamicModel.ClassDynamicPraises classDynamicPraises = classDynamic.LogContent.Praises;
        classDynamicPraises.IsPraise = true;
        // The count is raised before the strip is redrawn, so addHeadImageToPraiseLayout sees the
        // new total: 3 praises become 4 and the label then shows the total of 4.
        classDynamicPraises.Count++;
        PraiseUsers user = new PraiseUsers();
        user.PictureUrl = model.getUserface();
        user.UserFace = model.getUserface();
        user.UserId = model.getId();
        user.UserName = model.getUsername();
        List<PraiseUsers> tempList = classDynamicPraises.List;
        // An entry that had no liker list gets a new one so the current user can be added.
        if (null == tempList) {
            tempList = new ArrayList<PraiseUsers>();
        }
        tempList.add(user);
        classDynamicPraises.List = tempList;
        praise.clearFocus();
        addHeadImageToPraiseLayout(layout, classDynamicPraises);
    }

    /**
     * Clears the layout first because a recycled row still holds the previous entry's comment
     * lines.
     */
    private void addCommentToList(LinearLayout allComments, ClassDynamicModel classDynamic) {
        allComments.removeAllViews();

        ClassDynamicModel.ClassDynamicComment classDynamicComment = classDynamic.LogContent.Comment;
        if (null != classDynamicComment && classDynamicComment.Count > 0) {
            // Lines are built from the list's size, while the Count field only decides whether the
            // block is shown at all.
            for (int i = 0; i < classDynamicComment.List.size(); i++) {
                TextView textView = getCommentText(classDynamic, i, allComments);
                if (null != textView) {
                    allComments.addView(textView);
                }
            }
        } else {
            allComments.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the comment line at index i and gives it that index as its view id, which
     * onClickCommentItem uses to find the comment again.
     */
    private TextView getCommentText(ClassDynamicModel classDynamic, int i, LinearLayout allComments) {
        CommentModel comment = classDynamic.LogContent.Comment.List.get(i);
        String c;
        TextView tv = newCommentTextView();
        tv.setTag(R.id.tag_first, classDynamic);
        tv.setTag(R.id.tag_second, allComments);
        tv.setId(i);
        tv.setOnClickListener(onClickCommentItem);
        // A top-level comment reads "author : body"; a reply puts the reply word and the target's
        // display name between author and body, both names coloured.
        if (comment.ParentId == 0) { //0 说明为文章回复
            c = "<font color=\"#469aac\">" + comment.Author
                    + "</font> : " + comment.Body;
        } else {
            c = "<font color=\"#469aac\">" + comment.Author + "</font> 回复 " +
                    "<font color=\"#469aac\">" + comment.ToUserDisplayName +
                    "</font> : " + comment.Body;
        }
        tv.setText(Html.fromHtml(c));
        return tv;
    }

    /**
     * Shared by all comment lines. It opens the input only when the context is OwnClass; other
     * hosts ignore the tap.
     */
    private View.OnClickListener onClickCommentItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is the comment's index, set in getCommentText; when the index is outside
            // the list, comment stays null and the input targets the entry itself.
            int id = v.getId();
            ClassDynamicModel classDynamic = (ClassDynamicModel) v.getTag(R.id.tag_first);
            CommentModel comment = null;
            if (classDynamic.LogContent.Comment.Count > 0) {
                List<CommentModel> list = classDynamic.LogContent.Comment.List;
                if (null != list && list.size() > id) {
                    comment = list.get(id);
                }
            }
            LinearLayout layout = (LinearLayout) v.getTag(R.id.tag_second);
            if (context instanceof OwnClass) {
                ((OwnClass) context).showInputView(classDynamic, comment, layout);
            }
        }
    };

    /**
     * Plain comment line with emoji support, wrapped to its content, 13sp dark grey text.
     */
    private TextView newCommentTextView() {
        TextView textView = new EmojiconTextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextSize(13);
        textView.setTextColor(Color.DKGRAY);
        return textView;
    }

    /**
     * Draws up to three liker avatars followed by a label; Count 5 gives three avatars and a label
     * with the count 5 prepended, while Count 2 gives two avatars and the plain label.
     */
    private void addHeadImageToPraiseLayout(LinearLayout praiseLayout, ClassDynamicModel.ClassDynamicPraises Praises) {
        if (null == Praises || Praises.Count <= 0) {
            return;
        }
        // Old avatars are removed first because the layout may come from a recycled row or from an
        // earlier praise.
        praiseLayout.removeAllViews();
        int len = Praises.Count;
        if (len > 3) {
            len = 3;
        }
        int width = DipAndPx.dip2px(context, 40);
        for (int i = 0; i < len; i++) {
            CircleImageView head = new CircleImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.rightMargin = 20;
            params.leftMargin = 20;
            head.setLayoutParams(params);
            head.setBorderWidth(1);
            head.setBorderColor(Color.DKGRAY);
            // The liker list must hold at least min(Count, 3) entries, since each one is read by
            // index.
            PraiseUsers praiseUser = Praises.List.get(i);
            showAvatar(head, praiseUser.UserFace, "" + praiseUser.UserId);
            praiseLayout.addView(head);
        }
        String string = "";
        // Only counts above three name the total, because smaller counts are already fully shown
        // as avatars.
        if (Praises.Count > 3) {
            string += "等" + Praises.Count + "人 ";
        }
        string += "觉得很赞";
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setText(string);
        textView.setTextColor(Color.DKGRAY);
        praiseLayout.addView(textView);
        praiseLayout.setVisibility(View.VISIBLE);
    }

    private void showAvatar(ImageView imageView, String userface, String userId) {
        // The user id replaces "default" in the URL. fit() scales the image to the view, and the
        // placeholder shows while it loads, or alone when there is no URL.
        if (TextUtils.isEmptyString(userface)) {
            // Any pending load for this view is cancelled so a late image from an earlier binding
            // cannot replace the default head.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.default_head);
            return;
        }
        Picasso.with(context).load(userface.replace("default", userId))
                .placeholder(R.drawable.default_head).fit().into(imageView);
    }

    /**
     * Copies the Path of at most the first six photos into a new list; an empty input gives an
     * empty list.
     */
    private List<String> getList(List<ClassDynamicModel.ClassDynamicContentPhotos> photos) {
        List<String> list = new ArrayList<String>();
        int len = photos.size();
        if (len > 6) {
            len = 6;
        }
        for (int i = 0; i < len; i++) {
            list.add(photos.get(i).Path);
        }
        return list;
    }

    /**
     * Appends one comment line to an already bound layout, used after a new comment is added; a
     * null layout is ignored.
     */
    public void notifyItemData(ClassDynamicModel model, LinearLayout layout) {
        if (null == layout) {
            return;
        }
        int itemId = 0;
        ClassDynamicModel.ClassDynamicComment comments = model.LogContent.Comment;
        // The newest comment is taken to be the last one: Count 4 gives index 3, while a Count of
        // 0 or 1 gives index 0, and the list must already hold that entry.
        if (null != comments && comments.Count > 1) {
            itemId = comments.Count - 1;
        }
        TextView textView = getCommentText(model, itemId, layout);
        if (null != textView) {
            layout.addView(textView);
        }
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused while the row is
     * recycled.
     */
    private class ViewHolder {
        private CircleImageView head;
        private TextView title;
        private TextView time;
        private TextView content;
        private TextView praise;
        private TextView commnet;
        private LinearLayout allComments;
        private GridView images;
        private LinearLayout praiseUsersLayout;
        private LinearLayout praiseLayout;
        private LinearLayout praiseAndComments;
    }
}
