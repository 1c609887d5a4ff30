/*
 * Shows the detail screen for one post: a personal article or photo, a class article or photo, a
 * school article or photo, or a feed entry, arriving as either a Weibo or a DynamicLog in the
 * "data" extra. onCreate sends each input to loadWeibo or loadDynamicLog, which pick a loader by
 * source and type; each loader fetches the post, replaces the shared singleItem, then renders it
 * through display/setBody or displayUserLog. Thumb, comment, delete and share handlers all read
 * and change singleItem, and re-render through setThumbComments where needed. onBackPressed
 * returns singleItem as the activity result, so the caller sees its removed and updated flags.
 * classManagePermission is set asynchronously by loadClassPermission and, together with an
 * authorship check, decides whether menu() offers the delete action.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.ClassDynamic;
import cn.norrozo.rrt.data.bean.ClassItem;
import cn.norrozo.rrt.data.bean.ClassPhoto;
import cn.norrozo.rrt.data.bean.CommentContent;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.bean.DynamicCollection;
import cn.norrozo.rrt.data.bean.DynamicDetaill;
import cn.norrozo.rrt.data.bean.DynamicLog;
import cn.norrozo.rrt.data.bean.ForWardLogVM;
import cn.norrozo.rrt.data.bean.PraiseUser;
import cn.norrozo.rrt.data.bean.SchoolPhoto;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.SdkCommentOutput;
import cn.norrozo.rrt.data.bean.SdkPraiseUser;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.post.DynamicListPost;
import cn.norrozo.rrt.data.post.PhotoIds;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.data.transfer.ShareItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.Resend;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.ui.widget.ShareDialog;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogDetailActivity extends LogBaseActivity {

    /**
     * Caps the count handed to ImageGridAdapter in showGridImageView. The URL list given to the
     * adapter and to the gallery still holds every image.
     */
    static final int imageMaxCount = 9;//最多9张图片
    /**
     * Wrapped by classPhotoPermission and matched with equals against the server's authority list
     * in loadClassPermission.
     */
    private static final int permission_album_manage = 6;//相册管理
    /**
     * Wrapped by classArticlePermission for the same lookup, used when the post is a class
     * article.
     */
    private static final int permission_article_manage = 8;//文章管理

    @BindView(R.id.label_title)
    TextView labelTitle;
    @BindView(R.id.label_time)
    TextView labelTime;
    @BindView(R.id.label_user_name)
    TextView labelUserName;
    @BindView(R.id.label_content)
    TextView labelContent;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.grid_images)
    GridView gridImages;

    @BindView(R.id.avatar)
    ImageView avatarView;
    @BindView(R.id.container_image)
    View containerImage;
    @BindView(R.id.label_thumb_count)
    TextView labelThumbCount;
    @BindView(R.id.label_comment_count)
    TextView labelCommentCount;

    @BindView(R.id.container_actions)
    View containerActions;


    /**
     * The post on screen. Each loader replaces it with a fresh object on success, so handlers must
     * read this field and not keep an older reference. It stays null until a load finishes when
     * the screen opens from a DynamicLog, yet click handlers read it without a null check.
     */
    Weibo singleItem;

    /**
     * Column cap for the image grid and the divisor used to turn an image count into a row count.
     */
    private int gridColumnCount = 3;

    /**
     * Focus class read from the "focus_class" cache in onCreate, and possibly null. setBody skips
     * the permission lookup when it is null. deleteClassPhoto and deleteClassArticle send its
     * classId.
     */
    private ClassItem classItem;

    @BindView(R.id.image_photo)
    ImageView imagePhoto;

    @BindView(R.id.container_thumbs)
    View containerThumbs;
    @BindView(R.id.action_thumbb)
    View actionThumbb;

    @BindView(R.id.container_thumb_comment)
    View containerThumbComment;
    @BindView(R.id.divider_thumb_comment)
    View dividerThumbComment;
    @BindView(R.id.container_comments)
    LinearLayout containerComments;
    @BindView(R.id.label_thumbs)
    TextView labelThumbs;

    @BindView(R.id.label_comment_countt)
    TextView labelCommentCountt;

    /**
     * Opens the author's space for logged-in users and otherwise shows the login prompt.
     */
    @OnClick(R.id.avatar)
    void onAvatar(View view) {
        if (UserManager.INSTANCE.loggedIn()) {
            toUserSpace(singleItem.userId);
        } else {
            warnEntryLogin();
        }
    }

    /**
     * Starts false and becomes true only when loadClassPermission finds a matching authority the
     * user owns. menu() ORs it with authorship to decide whether class items get the delete
     * action.
     */
    private boolean classManagePermission;// 有操作权限

    /**
     * Dispatches a like or unlike by where the post comes from. User posts go through thumbUserLog
     * and are guarded by the thumbing flag, which onThumbChanged or onThumbFailed clears. Class
     * and school photos call this class's own request methods. Any other source falls through to
     * thumbNmapi.
     */
    @OnClick(R.id.action_thumbb)
    void onThumb() {
        if (UserManager.INSTANCE.loggedIn()) {
            if (singleItem.fromUser()) {
                // A second tap while a user-post request is in flight only shows a "please wait"
                // toast, so only one request is sent at a time.
                if (singleItem.thumbing) {
                    toast("请稍候");
                } else {
                    singleItem.thumbing = true;
                    thumbUserLog(singleItem);
                }
            } else if (singleItem.isClassSinglePhoto()) {
                thumbClassPhoto(singleItem);
            } else if (singleItem.isSchoolPhoto()) {
                thumbSchoolPhoto(singleItem);
            } else {
                thumbNmapi(singleItem);
            }
        } else {
            warnEntryLogin();
        }
    }

    /**
     * Opens the praiser list using the two tags that setThumbs stored on this container: the
     * wrapped CommonUser list and a PraisePost built from the post.
     */
    @OnClick(R.id.container_thumbs)
    void onThumbUsers(View view) {
        if (UserManager.INSTANCE.loggedIn()) {
            AeduResponse thumbs = (AeduResponse) view.getTag(R.id.tag_first);
            PraisePost praisePost = (PraisePost) view.getTag(R.id.tag_second);
            startActivity(new Intent(activity, UserListActivity.class).putExtra("users", thumbs).putExtra("praisePost", praisePost));
        } else {
            warnEntryLogin();
        }
    }

    /**
     * Fills the header and then the likes and comments area. Loaders that call this also call
     * setBody, because the body is rendered separately.
     */
    void display(Weibo model) {
        displayHeader(model);
        setThumbComments(model);
    }

    void displayHeader(Weibo model) {
        GlideTools.avatar(glide, avatarView, model.userId);
        labelUserName.setText(model.userName);
        // The thumb button carries the post as a tag, so the button always holds the model that
        // was displayed most recently.
        actionThumbb.setTag(R.id.tag_first, model);
        // Leaves whatever time text the label already has when the post has no dateTime.
        if (!TextUtils.isEmpty(model.dateTime)) {
            labelTime.setText(model.dateTime);
        }
    }

    /**
     * Shows the body in the WebView and hides the plain-text label and the image grid. A value
     * that StringUtils.isLink accepts is loaded as a URL; anything else is loaded as an HTML
     * string with no base URL. The title label is shown only when a title is present.
     */
    void fillRichText(String richText, String title) {
        // A plain WebViewClient makes the WebView handle its own page navigation instead of
        // passing links to another app.
        webView.setWebViewClient(new WebViewClient());
        // The listener returns true for every event, so the WebView itself never handles touches,
        // and taps inside the page do nothing.
        webView.setOnTouchListener((v, event) -> true);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (StringUtils.isLink(richText)) {
            Echo.INSTANCE.web_url(richText);
            webView.loadUrl(richText);
        } else {
            webView.loadDataWithBaseURL(null, richText, "text/html", "UTF-8", null);
        }

        if (!TextUtils.isEmpty(title)) {
            labelTitle.setVisibility(View.VISIBLE);
            labelTitle.setText(title);
        } else {
            labelTitle.setVisibility(View.GONE);
        }
        labelContent.setVisibility(View.GONE);
        gridImages.setVisibility(View.GONE);
    }

    /**
     * Renders the post as text plus an optional image grid, choosing the text by type. Photo posts
     * get a generated sentence and no title: with author "A", album "B" and photocount 4, the
     * label reads "A在相册B中上传了4张照片". Forwards show the template summary and title. Every other post
     * shows body and title.
     */
    void fillPlainTextAndImage(Weibo model) {
        webView.setVisibility(View.GONE);
        labelContent.setVisibility(View.VISIBLE);
        labelTitle.setVisibility(View.VISIBLE);

        if (model.isUserPhotoDynamic()) {
            TemplateData data = model.templateData;
            String f = StringUtils.format("%s在相册%s中上传了%d张照片", data.author, data.albumname, data.photocount);
            labelContent.setText(f);
            labelTitle.setVisibility(View.GONE);
        } else if (model.isUserForward()) {
            labelContent.setText(model.templateData.summary);
            labelTitle.setText(model.templateData.title);
        } else {
            labelContent.setText(model.body);
            labelTitle.setText(model.title);
        }

        // imagesUrl must be non-null here. A non-empty list also keeps the column count in
        // showGridImageView at 1 or more, which avoids a division by zero.
        if (!model.imagesUrl.isEmpty()) {
            showGridImageView(model.imagesUrl);
        } else {
            gridImages.setVisibility(View.GONE);
        }
    }

    private ClassAuthorityModel classArticlePermission() {
        return new ClassAuthorityModel(permission_article_manage);
    }

    private ClassAuthorityModel classPhotoPermission() {
        return new ClassAuthorityModel(permission_album_manage);
    }

    /**
     * Asks the server which class authorities the current user holds in the given class. On
     * success it looks for one equal to the requested permission that the user owns, and rebuilds
     * the menu if it finds one. An error response goes to tokenExpired. A network failure goes to
     * onNetError.
     */
    private void loadClassPermission(long classId, ClassAuthorityModel permission) {
        Network.getNewApi().classAuthority(classId, UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassAuthorityModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassAuthorityModel>> output) {
                        cancelLoading();
                        if (output.succeed()) {
                            // The flag is overwritten on every pass, so only the break keeps a
                            // true result. When no entry matches, the flag ends false. The same
                            // happens when the list is empty.
                            for (ClassAuthorityModel model : output.data) {
                                classManagePermission = model.equals(permission) && model.isOwn;
                                if (classManagePermission) {
                                    break;
                                }
                            }
                            if (classManagePermission) {
                                // setBody has already called menu() with authorship alone, so this
                                // second call is what adds the delete action for managers who are
                                // not the author.
                                menu();
                            }
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Builds the menu from authorship first, then starts the asynchronous permission check only
     * for class articles or class photos that belong to someone else while a focus class is
     * cached. It then picks one body renderer: a single photo, rich text when shouldShowRichText
     * holds and body_Deputy is non-empty, or plain text with images.
     */
    private void setBody(Weibo model) {
        menu();
        if ((model.isClassArticle() || model.isClassSinglePhoto()) && !UserManager.INSTANCE.isMyself(model.userId) && //不是自己的班级日志
                classItem != null) {
            if (model.isClassArticle()) {
                loadClassPermission(classItem.classId, classArticlePermission());
            } else {
                loadClassPermission(classItem.classId, classPhotoPermission());
            }
        }

        if (model.isClassSinglePhoto() || model.isSchoolPhoto()) {
            showSinglePhoto(model);
        } else if (model.shouldShowRichText() && !TextUtils.isEmpty(model.body_Deputy)) {
            // Personal articles load their detail page URL and not body_Deputy, even though
            // body_Deputy had to be non-empty to reach this branch.
            if (model.isUserArticle()) {
                fillRichText(model.personLogDetailUrl, model.title);
            } else {
                fillRichText(model.body_Deputy, model.title);
            }
        } else {
            fillPlainTextAndImage(model);
        }
    }

    /**
     * Shows one photo as a square as wide as the screen, hiding the text, grid and WebView.
     * Tapping the photo opens the gallery at index 0 with a list holding just this photo's path.
     */
    private void showSinglePhoto(Weibo model) {
        labelContent.setVisibility(View.GONE);
        gridImages.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        int w = DensityUtil.screenWidth;
        // LinearLayout params are used here, so this code expects imagePhoto's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        imagePhoto.setLayoutParams(params);
        imagePhoto.setVisibility(View.VISIBLE);

        imagePhoto.setOnClickListener(v -> {
            List<String> urls = new ArrayList<>();
            urls.add(model.path);
            startActivity(gallerySave(0, urls));
        });

        findViewById(R.id.image_photo_gap).setVisibility(View.VISIBLE);
        GlideTools.crop(glide, imagePhoto, model.path);
    }

    /**
     * Sizes and fills the image grid. Rows are the ceiling of size over 3, capped at 3. Columns
     * are the smaller of size and 3. Spacing is 2dp for two columns, 1.5dp for three, and 0 for
     * one. If dp2px(1) is 2 pixels on a 1080-pixel screen, five images give 2 rows and 3 columns,
     * a 3-pixel spacing, cells of (1080 − 6 − 40) / 3 = 344 pixels, and a grid height of 2·344 + 3
     * + 32 = 723 pixels.
     */
    private void showGridImageView(List<String> images) {
        int size = images.size();
        containerImage.setVisibility(View.VISIBLE);
        gridImages.setVisibility(View.VISIBLE);
        int row, col, gridMargin;

        int rows = gridColumnCount;
        // Integer ceiling: 7 images with 3 columns gives 7/3 + 1 = 3 rows; 6 images gives exactly
        // 2.
        row = size % rows == 0 ? size / rows : size / rows + 1;
        // At most three rows are laid out, which matches the nine-image cap passed to the adapter.
        if (row > 3) {
            row = 3;
        }

        int gridHorizontalPadding = DensityUtil.dp2px(8) * 2; // 上下两侧边距
        col = images.size() > rows ? rows : images.size();
        if (col == 2) {
            gridMargin = DensityUtil.dp2px(2);
        } else if (col == 3) {
            gridMargin = DensityUtil.dp2px(1.5f);
        } else {
            gridMargin = 0;
        }
        gridImages.setVerticalSpacing(gridMargin);
        gridImages.setHorizontalSpacing(gridMargin);
        int gridViewWidth = DensityUtil.screenWidth;
        int wallPadding = DensityUtil.dp2px(10);
        // Cell width leaves room for the spacing between columns and 10dp of wall padding on both
        // sides. The adapter receives the same width, so cells stay square with the row height
        // computed below.
        int gridWidth = (gridViewWidth - gridMargin * (col - 1) - wallPadding * 2) / col;
        gridImages.setNumColumns(col);
        // Height is rows times cell width, plus the spacing between rows, plus the vertical
        // padding. The params are RelativeLayout params, so the grid's parent must be a
        // RelativeLayout.
        gridImages.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                row * gridWidth + gridMargin * (row - 1) + gridHorizontalPadding));

        List<ImageInfo> filterUrls = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each URL is first passed through StringUtils.removeThumb and then through
            // nmapiFilePath, and is marked as uploaded so the adapter treats it as a remote image.
            String thumb = StringUtils.nmapiFilePath(StringUtils.removeThumb(images.get(i)));
            ImageInfo imageInfo = new ImageInfo(thumb);
            imageInfo.setUpload(true);
            filterUrls.add(imageInfo);
        }
        // Ten images would give count 9, while filterUrls and the gallery list still keep all ten.
        int count = size > imageMaxCount ? imageMaxCount : size;

        gridImages.setAdapter(new ImageGridAdapter(activity, filterUrls, gridWidth, count, activity.glide));
        gridImages.setOnItemClickListener((parent, view, position, id) -> {
            // Clicks whose item id is -1 are ignored; which cells report -1 is up to
            // ImageGridAdapter. Other clicks open the gallery at the tapped position over the full
            // URL list.
            if (id != -1) {
                List<String> urls = new ArrayList<>();
                for (ImageInfo info : filterUrls) {
                    urls.add(info.getFilePath());
                }
                startActivity(gallerySave(position, urls));
            }
        });
    }

    /**
     * Normalizes and renders the likes and comments area. Null lists become empty. The first
     * praiser with userId 0 is dropped. The current user's entry is removed and, if isPraise is
     * set, re-inserted at the front, so the list and the button agree with the local like state.
     * This method changes model.praiseUsers in place.
     */
    void setThumbComments(Weibo model) {
        if (model.commentCentent == null) {
            model.commentCentent = new ArrayList<>();
        }
        if (model.praiseUsers == null) {
            model.praiseUsers = new ArrayList<>();
        }
        boolean emptyComment = model.commentCentent.isEmpty();
        List<PraiseUser> thumbs = model.praiseUsers;
        PraiseUser dummy = null;
        for (PraiseUser i : thumbs) { //移除Id为0的无效thumb
            if (i.userId == 0) {
                dummy = i;
                break;
            }
        }
        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException. Only the first zero-id entry is removed, since the loop
        // breaks there.
        if (dummy != null) {
            thumbs.remove(dummy);
        }
        boolean praise = model.isPraise;
        actionThumbb.setBackgroundResource(praise ? R.drawable.log_detail_thumbed : R.drawable.log_detail_thumb);

        PraiseUser me = new PraiseUser();
        me.userId = UserManager.INSTANCE.getMyId();
        me.userName = UserManager.INSTANCE.getMyName();
        // A freshly built PraiseUser is removed, so this depends on PraiseUser equality matching
        // the existing entry for the current user. If nothing matches, nothing is removed.
        thumbs.remove(me);
        if (praise) {
            thumbs.add(0, me);
        }

        boolean emptyThumbs = thumbs.isEmpty();
        // The whole block is hidden when both lists are empty. The divider between likes and
        // comments shows only when both lists have content.
        if (emptyComment && emptyThumbs) {
            containerThumbComment.setVisibility(View.GONE);
        } else {
            containerThumbComment.setVisibility(View.VISIBLE);
            if (emptyComment || emptyThumbs) {
                dividerThumbComment.setVisibility(View.GONE);
            } else {
                dividerThumbComment.setVisibility(View.VISIBLE);
            }
        }
        setThumbs(model);
        setComments(model);
    }

    /**
     * Rebuilds every comment row from scratch, with removeAllViews, so repeated calls after adding
     * or removing a comment never duplicate rows. Each row carries the comment and the post as
     * tags and uses onClickListener, which deletes the comment when it is the user's own and
     * otherwise offers a reply.
     */
    private void setComments(Weibo model) {
        List<CommentContent> comments = model.commentCentent;
        if (comments.isEmpty()) {
            labelCommentCount.setVisibility(View.GONE);
            containerComments.setVisibility(View.GONE);
            labelCommentCountt.setVisibility(View.GONE);
        } else {
            containerComments.setVisibility(View.VISIBLE);
            labelCommentCount.setVisibility(View.VISIBLE);
            labelCommentCountt.setVisibility(View.VISIBLE);
            // The bottom label and the count label both use the list size, so a local add or
            // remove changes them right away.
            labelCommentCountt.setText(StringUtils.format("全部%s条评论", comments.size()));
            containerComments.removeAllViews();
            labelCommentCount.setText(String.valueOf(comments.size()));
            for (CommentContent comment : comments) {
                // Inflating with a null root drops the layout params of the row's root view, and
                // the container applies its own defaults.
                View item = getLayoutInflater().inflate(R.layout.item_log_detail_comment, null);
                item.setId(R.id.dynamic_comment_item);
                item.setOnClickListener(onClickListener);
                item.setTag(R.id.tag_first, comment);
                item.setTag(R.id.tag_second, model);

                ImageView avatarView = item.findViewById(R.id.avatar);
                GlideTools.avatar(glide, avatarView, comment.userId);
                TextView tv_time = item.findViewById(R.id.label_time);
                tv_time.setText(comment.dateCreated);
                String body = !TextUtils.isEmpty(comment.body) ? comment.body : "";
                // Comments flagged temp get a "（审核中）" prefix ahead of their body.
                if (comment.temp) {
                    body = "（审核中）" + body;
                }
                TextView tv_content = item.findViewById(R.id.label_content);
                tv_content.setText(body);

                String cName = !TextUtils.isEmpty(comment.author) ? comment.author : "";
                // Names are HTML-escaped before being wrapped in font tags and passed to fromHtml,
                // so characters in a name cannot add markup. An author "A" replying to "B" renders
                // as A回复B, with both names colored.
                cName = "<font color='#576a98'>" + TextUtils.htmlEncode(cName) + "</font>";
                String name = !TextUtils.isEmpty(comment.toUserDisplayName) ? comment.toUserDisplayName : "";
                if (!TextUtils.isEmpty(name)) {
                    name = "<font color='#576a98'>" + TextUtils.htmlEncode(name) + "</font>";
                    cName += "回复" + name;
                }
                TextView label_user_name = item.findViewById(R.id.label_user_name);
                label_user_name.setText(StringUtils.fromHtml(cName));

                containerComments.addView(item);
            }
        }
    }

    /**
     * Fills the praiser summary. The count label shows model.praiseCount and not the list size. Up
     * to five names are joined with commas. The container keeps the full de-duplicated user list
     * and a PraisePost as tags for onThumbUsers.
     */
    private void setThumbs(Weibo model) {
        List<PraiseUser> thumbs = model.praiseUsers;
        if (thumbs.isEmpty()) {
            labelThumbCount.setVisibility(View.GONE);
            containerThumbs.setVisibility(View.GONE);
        } else {
            labelThumbCount.setVisibility(View.VISIBLE);
            labelThumbCount.setText(String.valueOf(model.praiseCount));
            containerThumbs.setVisibility(View.VISIBLE);
            List<CommonUser> users = new ArrayList<>();
            List<String> names = new ArrayList<>();
            int max = 5; //最大显示人数
            int count = 0;
            // Only the local variable is reassigned, so model.praiseUsers keeps any duplicates
            // while the display and the tags use the unique list.
            thumbs = ListUtils.unique(thumbs);
            for (PraiseUser i : thumbs) {
                users.add(new CommonUser(i));
                if (count < max) {
                    names.add(i.userName);
                    count++;
                }
            }
            AeduResponse response = new AeduResponse();
            response.data = (users);
            containerThumbs.setTag(R.id.tag_first, response);
            containerThumbs.setTag(R.id.tag_second, new PraisePost(model));
            String name = StringUtils.joinByComma(names);
            // Five or more unique praisers add the total: seven praisers with praiseCount 7 show
            // five names then "等7人赞". Exactly five also gets the suffix.
            if (thumbs.size() >= max) {
                name = StringUtils.format("%s等%d人赞", name, model.praiseCount);
            }
            labelThumbs.setText(name);
        }
    }

    /**
     * Goes through onBackPressed so the result intent is set exactly as it is for the system back
     * key.
     */
    @OnClick(R.id.action_back)
    void onTitleBack() {
        onBackPressed();
    }

    /**
     * Uses the collection copied from the incoming Weibo. The collect button is wired only when
     * that value exists, so this never runs without it.
     */
    private void collect() {
        loadHttp(Network.getNewApi().collectDynamic(collection), o -> toast("已收藏"));
    }

    private DynamicCollection collection;

    /**
     * Reads the cached focus class, inflates the layout, binds the views, and then dispatches on
     * the "data" extra. ButterKnife.bind must follow setContentView because it looks up views in
     * the inflated layout. The screen stat is recorded last because loadWeibo and loadDynamicLog
     * set statPageName synchronously before any network call returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classItem = SharedPreferences.readSingleCache("focus_class", ClassItem.class);
        setContentView(R.layout.activity_log_detail);
        findViewById(R.id.list_divider).setVisibility(View.GONE);
        if (isChild) {
            findViewById(R.id.scroll).setBackgroundColor(Color.WHITE);
        }
        ButterKnife.bind(this);
        initParentView();
        containerActions.setVisibility(View.GONE);
        setMyTitle("详情");

        // Any other extra type matches neither branch, so nothing loads and statPageName stays
        // null, which skips the stat.
        Serializable serializable = getIntent().getSerializableExtra("data");
        if (serializable instanceof Weibo) {
            singleItem = (Weibo) serializable;
            View collect = findViewById(R.id.action_collect);
            if (singleItem.dynamicCollection != null) {
                collection = singleItem.dynamicCollection;
                collect.setVisibility(View.VISIBLE);
                collect.setOnClickListener(v -> collect());
            }
            loadWeibo();
        } else if (serializable instanceof DynamicLog) {
            DynamicLog log = (DynamicLog) serializable;
            // The log is marked read before its content loads, and the result of that call does
            // not affect the rest of the load.
            setDynamicRead(log.lineId); // 置已读
            loadDynamicLog(log);
        }
        if (!TextUtils.isEmpty(statPageName)) {
            addScreenStat(statPageName);
        }
    }

    /**
     * Tells the server the feed line has been read. Responses are only logged and errors are
     * ignored, so this call never changes the screen.
     */
    private void setDynamicRead(long lineId) {
        Network.getNewApi().dynamicSetRead(lineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        Echo.INSTANCE.api("set dynamic read, lineId:%d, response:%s", lineId, output);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Screen name for the stat in onCreate. The load dispatchers assign it by post type, and some
     * user branches overwrite it.
     */
    private String statPageName;

    /**
     * Maps source and type to a stat name and a loader. Personal articles and school items are
     * fetched again. Personal photo posts render from the passed item, then fetch their comments
     * and likes. Class photos and class articles are fetched by id. Class dynamic photos render
     * straight from the passed item with no request.
     */
    private void loadWeibo() {
        if (singleItem.fromUser()) {
            // This default remains for personal articles and for any personal type the branches
            // below do not match.
            statPageName = "个人空间_日志详情";
            if (singleItem.isUserArticle()) {
                loadUserArticle(null);
            } else if (singleItem.isUserPhotoDynamic()) {
                statPageName = "图片动态详情";
                displayUserLog();
            } else if (singleItem.isUserSinglePhoto()) {
                statPageName = "个人空间_图片详情";
                displayUserLog();
            }
        } else if (singleItem.fromClass()) {
            if (singleItem.isClassSinglePhoto()) {
                statPageName = "班级空间_图片详情";
                loadClassPhoto(singleItem.photoId);
            } else if (singleItem.isClassArticle()) {
                statPageName = "班级空间_文章详情";
                loadClassArticle(singleItem.extObjectId, singleItem.activityId);
            } else if (singleItem.isClassDynamicPhoto()) {
                statPageName = "图片动态详情";
                display(singleItem);
                setBody(singleItem);
            }
        } else if (singleItem.fromSchool()) {
            if (singleItem.isSchoolPhoto()) {
                statPageName = "校园网_图片详情";
                loadSchoolPhoto();
            } else {
                statPageName = "校园网_日志详情";
                loadSchoolArticle();
            }
        }
    }

    /**
     * Renders the header and body from singleItem, then fetches comments and likes in parallel.
     * Each response rebuilds the likes and comments area on its own, so the area fills in as the
     * replies arrive, in either order.
     */
    private void displayUserLog() {
        displayHeader(singleItem);
        setBody(singleItem);
        loadUserLogComments(singleItem.activityId, singleItem.tenantTypeId);
        loadUserLogThumbs(singleItem.activityId, singleItem.tenantTypeId);
    }

    /**
     * Routes a feed log to a loader. cP_ObjectId is parsed as a long for personal and dynamic
     * loads and passed as text for class photos and articles. Class articles receive lineId as the
     * activity id to keep. Logs that come from neither a user nor a class load nothing.
     */
    private void loadDynamicLog(DynamicLog log) {
        if (log.fromUser()) {
            if (log.isUserArticle()) {
                statPageName = "个人空间_日志详情";
                loadUserArticle(log);
            } else if (log.isUserImage()) {
                statPageName = "个人空间_图片详情";
                loadUserImage(log);
            } else {
                statPageName = "社区_日志详情";
                loadUserDynamic(StringUtils.parseLong(log.cP_ObjectId));
            }
        } else if (log.fromClass()) {
            if (log.isClassImage()) {
                statPageName = "班级空间_图片详情";
                loadClassPhoto(log.cP_ObjectId);
            } else if (log.isClassArticle()) {
                statPageName = "班级空间_文章详情";
                loadClassArticle(log.cP_ObjectId, log.lineId);
            } else {
                statPageName = "图片动态详情";
                loadClassDynamic(StringUtils.parseLong(log.cP_ObjectId));
            }
        }
    }

    /**
     * Fetches one personal feed entry by id and renders it like a personal post. On an error
     * response the screen closes unless tokenExpired reports it handled the response.
     */
    private void loadUserDynamic(long lineId) {
        startLoading();
        Network.getSdkDynamicApiV2().sdk_dynamic_one(lineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<UserDynamic>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<UserDynamic> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("load user dynamic, line id:%d, response:%s", lineId, output);
                        if (output.succeed()) {
                            singleItem = new Weibo(output.data);
                            displayUserLog();
                        } else {
                            if (!tokenExpired(output)) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Reuses the class feed list call for a single entry: class 0, page 1 and page size 1, with
     * the log id passed separately. The first item becomes singleItem. An empty list shows a
     * failure toast and closes the screen.
     */
    private void loadClassDynamic(long logId) {
        startLoading();
        DynamicListPost listPost = new DynamicListPost();
        listPost.setClass();
        listPost.classId = 0L;
        listPost.pageIndex = 1;
        listPost.pageSize = 1; // 只查1条
        Echo.INSTANCE.api("loadClassDynamics input: %s", listPost);
        Network.getMobileApi().classDynamicList(listPost, logId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassDynamic>> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("load class dynamic, logId:%d, response:%s", logId, output);
                        if (output.succeed()) {
                            if (!output.data.isEmpty()) {
                                ClassDynamic log = output.data.get(0);
                                singleItem = new Weibo(log);
                                display(singleItem);
                                setBody(singleItem);
                            } else {
                                toast("获取数据失败");
                                finish();
                            }
                        } else {
                            if (!tokenExpired(output)) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Created on the first menu tap and reused after that, so its rows come from the filter list
     * of the menu() call whose button was first tapped.
     */
    Popup popup;

    /**
     * Offers delete on personal articles and single photos the user wrote, and on class photos or
     * articles the user wrote or manages. When the list is non-empty it installs the title's right
     * action, which shows the popup under the right-side image with a 30-pixel upward offset and
     * dismisses it first if it is already showing. An empty list leaves the title action as it
     * was.
     */
    private void menu() {
        List<Filter> filters = new ArrayList<>();
        if ((singleItem.isUserArticle() || singleItem.isUserSinglePhoto())
                && UserManager.INSTANCE.isMyself(singleItem.userId)) {
            filters.add(Filter.remove);
        } else if ((singleItem.isClassSinglePhoto() || singleItem.isClassArticle())
                && (UserManager.INSTANCE.isMyself(singleItem.userId) || classManagePermission)) {
            filters.add(Filter.remove);
        }

        if (!filters.isEmpty()) {
            myTitle.setRightAction(R.drawable.dec_title_log_menu, () -> {
                if (popup == null) {
                    View f = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
                    popup = new Popup(f, -2, -2, true, filters);
                }
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                View view = findViewById(R.id.action_right_image);
                int x = 0;
                int y = -30;
                popup.showAsDropDown(view, x, y);
            });
        }
    }

    /**
     * Popup menu that adds one row per filter, with a divider between rows. Each row's view id
     * comes from its filter, and popClick dispatches on that id after dismissing the popup.
     */
    private class Popup extends BasePopupPanel {

        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                int id = v.getId();
                if (R.id.action_log_remove == id) {
                    warnDelete();
                }
            }
        };

        /**
         * The count runs from 1 to size, so every row except the last gets a divider: with a
         * single filter, count 1 is not less than 1, so no divider appears.
         */
        public Popup(View contentView, int width, int height, boolean focusable, List<Filter> filters) {
            super(contentView, width, height, focusable);
            LinearLayout linearLayout = contentView.findViewById(R.id.container);
            linearLayout.removeAllViews();
            int count = 0;
            for (Filter filter : filters) {
                count++;
                fillAction(linearLayout, filter, count < filters.size());
            }
        }

        void fillAction(LinearLayout parent, Filter filter, boolean showBottomDivider) {
            View view = getLayoutInflater().inflate(R.layout.item_space_filter, null);
            view.setId(filter.id);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(filter.imageRid);
            TextView labelFilter = view.findViewById(R.id.label_filter);
            labelFilter.setText(filter.label);
            labelFilter.setTextColor(getResources().getColor(R.color.gray_e));
            view.setOnClickListener(popClick);
            parent.addView(view);
            if (showBottomDivider) {
                View divider = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1));
                divider.setLayoutParams(params);
                divider.setBackgroundColor(getResources().getColor(R.color.gray_f));
                parent.addView(divider);
            }
        }
    }

    /**
     * Menu actions. The id becomes the row's view id and must match the id popClick checks.
     * imageRid is the row icon.
     */
    enum Filter {

        remove("删除", R.id.action_log_remove, R.drawable.log_remove);

        String label;
        int id, imageRid;

        Filter(String label, int id, int imageRid) {
            this.label = label;
            this.id = id;
            this.imageRid = imageRid;
        }
    }

    /**
     * Loads a personal article. The id comes from the log's cP_ObjectId, or, with no log, from
     * templateData.number for feed logs and from activityId otherwise. The fresh Weibo does not
     * hold the previous item's lineId, templateData and toObjectId, so these are copied across;
     * they stay at 0, null and "" on the DynamicLog path. objectId is set to the requested id.
     */
    private void loadUserArticle(DynamicLog log) {
        startLoading();
        long id;
        if (log == null) {
            if (singleItem.isUserDynamicLog()) {
                id = StringUtils.parseLong(singleItem.templateData.number);
            } else {
                id = singleItem.activityId;
            }
        } else {
            id = StringUtils.parseLong(log.cP_ObjectId);
        }
        long finalId = id;
        Network.getNewApi().sdk_article_article(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SdkArticle>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SdkArticle> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("log detail:" + output.toString());
                        if (output.succeed()) {
                            TemplateData templateData = null;
                            long lineId = 0L;
                            String toObjectId = "";
                            if (singleItem != null) {
                                templateData = singleItem.templateData;
                                toObjectId = singleItem.toObjectId;
                                lineId = singleItem.lineId;
                            }
                            singleItem = new Weibo(output.data);
                            // onBackPressed reads lineId, and resend reads templateData and
                            // toObjectId, so dropping these would change the result returned to
                            // the caller and the ids used for forwarding.
                            singleItem.lineId = lineId;
                            singleItem.objectId = String.valueOf(finalId);
                            singleItem.templateData = templateData;
                            singleItem.toObjectId = toObjectId;
                            displayUserLog();
                        } else {
                            if (!tokenExpired(output)) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Fetches a personal photo by the log's object id and renders it through the photo-specific
     * Weibo factory, followed by its comments and likes.
     */
    private void loadUserImage(DynamicLog log) {
        startLoading();
        long id = StringUtils.parseLong(log.cP_ObjectId);
        Network.getNewApi().sdk_photo_photo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<UserSpacePhoto>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<UserSpacePhoto> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("load user image, id:%d, output:%s", id, output);
                        if (output.succeed()) {
                            singleItem = Weibo.userPhotoInstance(output.data);
                            displayUserLog();
                        } else {
                            if (!tokenExpired(output)) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Asks for confirmation, with the item's type name in the prompt, and then picks the delete
     * call by source and type. Personal or class items of other types do nothing. Every item that
     * is neither personal nor class, school posts included, goes to deleteDynamic.
     */
    private void warnDelete() {
        noticeWithCancel(StringUtils.format("确定删除%s？", singleItem.typaName()), () -> {
            if (singleItem.fromUser()) {
                if (singleItem.isUserArticle()) {
                    deleteUserLog();
                } else if (singleItem.isUserSinglePhoto()) {
                    deleteSinglePhoto();
                }
            } else if (singleItem.fromClass()) {
                if (singleItem.isClassSinglePhoto()) {
                    deleteClassPhoto();
                } else if (singleItem.isClassArticle()) {
                    deleteClassArticle();
                }
            } else {
                deleteDynamic();
            }
        });
    }

    /**
     * Deletes a class photo from the cached focus class. On success it marks the item removed and
     * leaves, so the caller gets the flag through the result intent. Failures are handled inside
     * loadHttp.
     */
    private void deleteClassPhoto() {
        loadHttp(Network.getNewApi().deleteClassPhoto(singleItem.photoId, classItem.classId), output -> {
            cancelLoading();
            toast("删除成功!");
            singleItem.removed = true;
            onBackPressed();
        });
    }

    /**
     * Same flow as the class photo delete, keyed by the archive id.
     */
    private void deleteClassArticle() {
        loadHttp(Network.getNewApi().deleteClassArchive(singleItem.archiveId, classItem.classId), output -> {
            cancelLoading();
            toast("删除成功!");
            singleItem.removed = true;
            onBackPressed();
        });
    }

    /**
     * Sends a one-element list holding the photo's activityId. On success the item is marked
     * removed and returned. An error response goes only to tokenExpired.
     */
    private void deleteSinglePhoto() {
        startLoading();
        PhotoIds postModel = new PhotoIds();
        List<Long> list = new ArrayList<>();
        list.add(singleItem.activityId);
        postModel.photoIds = list;
        Network.getNewApi()
                .sdk_photo_delete_photos(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        cancelLoading();
                        if (output.succeed()) {
                            toast("删除照片成功!");
                            singleItem.removed = true;
                            onBackPressed();
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Deletes a personal article by activityId, using the same removed-and-return flow as the
     * other deletes.
     */
    private void deleteUserLog() {
        startLoading();
        Network.getNewApi().sdk_article_delete_article(singleItem.activityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        cancelLoading();
                        if (output.succeed()) {
                            toast("删除成功");
                            singleItem.removed = true;
                            onBackPressed();
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Deletes a feed entry by activityId together with the post's source value.
     */
    private void deleteDynamic() {
        startLoading();
        Network.getNewApi().deleteDynamic(singleItem.activityId, singleItem.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        cancelLoading();
                        if (output.succeed()) {
                            toast("删除成功");
                            singleItem.removed = true;
                            onBackPressed();
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Appends a new comment at the end, marks the post updated for the caller, and re-renders the
     * area, which also rebuilds every comment row.
     */
    @Override
    protected void addComment(CommentContent comment) {
        if (singleItem.commentCentent == null) {
            singleItem.commentCentent = new ArrayList<>();
        }
        singleItem.commentCentent.add(comment);
        singleItem.updated = true;
        setThumbComments(singleItem);
    }

    /**
     * Removal depends on the list finding an equal CommentContent. If none is found, the list is
     * unchanged but the post is still marked updated and re-rendered.
     */
    @Override
    protected void commentRemoved(CommentContent comment) {
        singleItem.commentCentent.remove(comment);
        singleItem.updated = true;
        setThumbComments(singleItem);
    }

    /**
     * Target id 0 and an empty name set up a top-level comment on the post, not a reply, and the
     * input opens with no hint.
     */
    @OnClick(R.id.btn_notice_action_layout)
    void onActionComment() {
        if (UserManager.INSTANCE.loggedIn()) {
            convertCommentItem(singleItem, 0L, "");
            showInputPanel("");
        } else {
            warnEntryLogin();
        }
    }

    /**
     * A first back press only closes an open input panel. Otherwise the activityId is swapped back
     * to the id the caller's list uses, lineId for feed logs and classArticleActivityIdFromList
     * for class articles, before singleItem is returned. With no item loaded, the screen just
     * closes with no result.
     */
    @Override
    public void onBackPressed() {
        if (!hideInputPanel()) {
            if (singleItem != null) {
                if (singleItem.isUserDynamicLog()) {
                    singleItem.activityId = singleItem.lineId;
                }
                if (singleItem.isClassArticle()) {
                    singleItem.activityId = singleItem.classArticleActivityIdFromList;
                }
                setResult(RESULT_OK, new Intent().putExtra("data", singleItem));
            }
            finish();
        }
    }

    @OnClick(R.id.action_resend)
    void onActionResend() {
        share();
    }

    /**
     * Builds the share payload: the first image if any, the title or a default title, a body
     * trimmed by getShareText, and the share URL. A URL that StringUtils.isLink rejects gets a
     * fixed prefix added. The forward payload from resend() is attached so the dialog can also
     * forward inside the app.
     */
    private void share() {
        String img = "";
        List<String> imgs = singleItem.imagesUrl;
        if (imgs != null && imgs.size() > 0) {
            img = imgs.get(0);
        }
        String title = !TextUtils.isEmpty(singleItem.title) ? singleItem.title : "智慧云人人通动态";
        String content = getShareText(singleItem.body);
        String url = singleItem.shareUrl;
        if (!StringUtils.isLink(url)) {
            url = "http://api.example/" + url;
        }
        ShareItem item = new ShareItem(title, content, url, img);

        item.resend = resend();

        new ShareDialog(activity, item).show();
    }

    /**
     * Builds the in-app forward. Photos describe user, album and count; everything else gives a
     * heading line followed by the body, or by the template summary for forwards. The old object
     * and log ids are then chosen by source and type, along with the matching ForWardLogVM kind.
     * The image list is passed through unchanged.
     */
    private Resend resend() {
        String label, content;
        Weibo model = singleItem;
        if (model.isPhoto()) {
            // For photo posts imagesUrl must be non-null here. Photo feed entries use the
            // template's photocount instead, so user "A", album "B" and photocount 3 give
            // "转发A上传到B相册的3张图片".
            int count = model.imagesUrl.size();
            if (model.isUserPhotoDynamic()) {
                count = model.templateData.photocount;
            }
            String limit = "图片";
            content = StringUtils.format("转发%s上传到%s相册的%d张%s", model.userName, model.albumName, count, limit);
            label = "转发图片";
        } else {
            String limit = "文章";
            String title = StringUtils.format("转发%s上传的%s", model.userName, limit);
            String text = model.body;
            if (model.isUserForward()) {
                text = model.templateData.summary;
            }
            content = title + "\n" + text;
            label = "转发" + limit;
        }
        Resend resend = new Resend();
        resend.recordId = model.activityId;
        resend.title = label;
        resend.content = content;

        // Class and school photos use photoId for both ids. Other class and school posts use
        // extObjectId and logId. Personal photo posts use toObjectId and templateData.number.
        // Other personal posts use activityId for both. Entries with no source use objectId and
        // activityId.
        String objectId, logId;
        ForWardLogVM forWardLogVM = new ForWardLogVM();
        if (model.fromClass()) {
            if (model.isClassSinglePhoto() && !model.fromDynamicList) { //单张图片且非动态列表进入时使用photoId
                objectId = model.photoId;
                logId = model.photoId;
                forWardLogVM.fromClassPhoto();
            } else {
                objectId = model.extObjectId;
                logId = model.logId;
                forWardLogVM.fromClass();
            }
        } else if (model.fromSchool()) {
            if (model.isSchoolPhoto()) {
                objectId = model.photoId;
                logId = model.photoId;
                forWardLogVM.fromSchoolPhoto();
            } else {
                objectId = model.extObjectId;
                logId = model.logId;
                forWardLogVM.fromSchool();
            }
        } else if (model.fromUser()) {
            if (model.isUserPhotoDynamic()) {
                objectId = model.toObjectId;
                logId = model.templateData.number;
                forWardLogVM.fromUserPhotoDynamic();
            } else {
                objectId = String.valueOf(model.activityId);
                if (model.isUserArticle()) {
                    forWardLogVM.fromUserLog();
                } else {
                    forWardLogVM.fromUserPhotoSingle();
                }
                logId = String.valueOf(model.activityId);
            }
        } else { // 动态
            objectId = String.valueOf(model.objectId);
            logId = String.valueOf(model.activityId);
            forWardLogVM.fromCommunity();
        }
        forWardLogVM.oldObjectId = objectId;
        forWardLogVM.oldLogId = logId;
        forWardLogVM.cP_ObjectId = String.valueOf(model.cP_ObjectId);

        resend.forWardLogVM = forWardLogVM;
        resend.images = model.imagesUrl;
        return resend;
    }

    /**
     * Falls back to a fixed promotional sentence when the body is empty, trims whitespace, and
     * keeps at most 50 chars: an 80-char body is cut to its first 50.
     */
    String getShareText(String content) {
        content = TextUtils.isEmpty(content) ? "与你分享校园身边人、身边事，聊学习聊资源聊八卦，让同一片蓝天下的孩子共享优质教育资源。" : content;
        content = content.trim();
        if (content.length() > 50) content = content.substring(0, 50);
        return content;
    }

    /**
     * Applies a like or unlike locally: it sets the flag, adjusts praiseCount by one in the
     * matching direction, clears the in-flight flag, and re-renders. With praiseCount 4, a like
     * makes it 5 and an unlike makes it 3. Calling it twice with the same value changes the count
     * twice.
     */
    @Override
    protected void onThumbChanged(boolean praise, long activityId) {
        singleItem.isPraise = praise;
        singleItem.updated = true;
        singleItem.thumbing = false;
        singleItem.praiseCount = praise ? singleItem.praiseCount + 1 : singleItem.praiseCount - 1;
        setThumbComments(singleItem);
    }

    /**
     * Fetches a class photo and keeps the album name from the previous item, which the response
     * does not supply, then marks the item's source as class. Error code 3 shows the server
     * message, marks the old item removed, and goes back so the caller can drop it.
     */
    private void loadClassPhoto(String objectId) {
        startLoading();
        Echo.INSTANCE.api("load class photo input: %s", objectId);
        Network.getNewApi().classAlbumPhoto(objectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ClassPhoto>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ClassPhoto> output) {
                        Echo.INSTANCE.api("load class photo: %s", output);
                        cancelLoading();
                        if (output.succeed()) {
                            String albumName = singleItem != null ? singleItem.albumName : "";
                            singleItem = new Weibo(output.data);
                            singleItem.objectId = objectId;
                            singleItem.albumName = albumName;
                            singleItem.sourceClass();
                            display(singleItem);
                            setBody(singleItem);
                        } else {
                            if (output.errorCode == 3) {
                                toast(output.errorMessage);
                                if (singleItem != null) {
                                    singleItem.removed = true;
                                }
                                onBackPressed();
                            } else {
                                tokenExpired(output);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("load class photo: %s", e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * One endpoint serves both like and unlike. The state is read before the request, and success
     * passes its opposite to onThumbChanged, so the local state flips only once the server
     * confirms.
     */
    private void thumbClassPhoto(Weibo model) {
        startLoading();
        boolean praise = model.isPraise;
        Network.getNewApi().classPhotoPraise(model.photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        Echo.INSTANCE.api("thumb class photo input:%s, response:%s", model.photoId, output);
                        cancelLoading();
                        if (output.succeed()) {
                            onThumbChanged(!praise, model.activityId);
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("thumb class photo input:%s, response:%s", model.photoId, e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Fetches a class archive by object id. originActivityId is handed to the Weibo constructor:
     * it is the passed item's activityId on the Weibo path and the log's lineId on the DynamicLog
     * path. Error code 3 is handled like a deleted photo.
     */
    private void loadClassArticle(String objectId, long originActivityId) {
        startLoading();
        Network.getNewApi().classLogDetails(objectId, "Class")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<DynamicDetaill>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<DynamicDetaill> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("class log detail: " + output.toString());
                        if (output.succeed()) {
                            singleItem = new Weibo(output.data.classArchive, originActivityId);
                            singleItem.objectId = objectId;
                            display(singleItem);
                            setBody(singleItem);
                        } else {
                            if (output.errorCode == 3) {
                                toast(output.errorMessage);
                                if (singleItem != null) {
                                    singleItem.removed = true;
                                }
                                onBackPressed();
                            } else {
                                tokenExpired(output);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Only reached from loadWeibo, so singleItem is non-null and its photoId and album name are
     * available. The album name is carried over because the response is turned into a new Weibo.
     */
    private void loadSchoolPhoto() {
        startLoading();
        String id = singleItem.photoId;
        Echo.INSTANCE.api("loadSchoolPhoto id:%s", id);
        Network.getNewApi().schoolAlbumPhoto(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SchoolPhoto>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SchoolPhoto> output) {
                        cancelLoading();
                        Echo.INSTANCE.api("school photo detail: " + output.toString());
                        if (output.succeed()) {
                            String albumName = singleItem.albumName;
                            singleItem = new Weibo(output.data);
                            singleItem.objectId = id;
                            singleItem.albumName = albumName;
                            display(singleItem);
                            setBody(singleItem);
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("school photo detail: " + e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Same flip-on-success pattern as thumbClassPhoto, using the school photo endpoint.
     */
    void thumbSchoolPhoto(Weibo model) {
        startLoading();
        boolean praise = model.isPraise;
        Network.getNewApi().schoolPhotoPraise(model.photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse output) {
                        Echo.INSTANCE.api("thumb school photo input:%s response:%s", model.photoId, output);
                        cancelLoading();
                        if (output.succeed()) {
                            onThumbChanged(!praise, model.activityId);
                        } else {
                            tokenExpired(output);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("thumb school photo input:%s response:%s", model.photoId, e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Uses the passed item's activityId as the archive id and stores it as text in the new item's
     * objectId.
     */
    void loadSchoolArticle() {
        startLoading();
        long objectId = singleItem.activityId;
        Network.getNewApi().schoolArchive(objectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<DynamicDetaill>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<DynamicDetaill> mobileApiBaseEntity) {
                        cancelLoading();
                        if (mobileApiBaseEntity.succeed()) {
                            singleItem = new Weibo(mobileApiBaseEntity.data.schoolArchive);
                            singleItem.objectId =String.valueOf(objectId);
                            display(singleItem);
                            setBody(singleItem);
                        } else {
                            tokenExpired(mobileApiBaseEntity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Handles taps on comment rows built in setComments. On the user's own comment it copies the
     * post's id, title, author id and author name into the comment before asking to remove it. On
     * someone else's comment it opens a reply to that comment, except on personal posts, where
     * such taps do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dynamic_comment_item) {
                Weibo parent = (Weibo) v.getTag(R.id.tag_second);
                CommentContent comment = (CommentContent) v.getTag(R.id.tag_first);
                // Each tap copies the post's source onto the comment before it is used for removal
                // or reply.
                comment.sourceType = parent.source;
                if (UserManager.INSTANCE.isMyself(comment.userId)) {
                    comment.logId = singleItem.activityId;
                    comment.logTitle = singleItem.title;
                    comment.userId = singleItem.userId;
                    comment.author = singleItem.userName;
                    removeCommentApi(parent, comment);
                } else {
                    if (!singleItem.fromUser()) {
                        convertCommentItem(parent, comment.commenId, comment.author);
                        showInputPanel(StringUtils.format("回复：%s", comment.author));
                    }
                }
            }
        }
    };

    /**
     * Replaces the comment list with the server's list, converted to CommentContent, and makes
     * sure the praise list exists before re-rendering. Error responses and failures leave the
     * existing comments untouched and show nothing.
     */
    private void loadUserLogComments(long activityId, long tenantTypeId) {
        Network.getSdkDynamicApiV2().sdk_dynamic_comments(activityId, tenantTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SdkCommentOutput>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SdkCommentOutput>> output) {
                        Echo.INSTANCE.api("user log comments: " + output.toString());
                        if (output.succeed()) {
                            singleItem.commentCentent = new ArrayList<>();
                            for (SdkCommentOutput comment : output.data) {
                                singleItem.commentCentent.add(new CommentContent(comment));
                            }
                            if (singleItem.praiseUsers == null) {
                                singleItem.praiseUsers = new ArrayList<>();
                            }
                            setThumbComments(singleItem);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Rebuilds the praise list with duplicates skipped and makes sure the comment list exists. It
     * then calls singleItem.setPraise() before re-rendering, so setThumbComments works from
     * whatever praise state that call sets. Failures are ignored.
     */
    private void loadUserLogThumbs(long activityId, long tenantTypeId) {
        Network.getSdkDynamicApiV2().sdk_dynamic_praisers(activityId, tenantTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SdkPraiseUser>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SdkPraiseUser>> output) {
                        Echo.INSTANCE.api("user log thumbs: " + output.toString());
                        if (output.succeed()) {
                            singleItem.praiseUsers = new ArrayList<>();
                            for (SdkPraiseUser user : output.data) {
                                ListUtils.addUnique(singleItem.praiseUsers, new PraiseUser(user));
                            }
                            if (singleItem.commentCentent == null) {
                                singleItem.commentCentent = new ArrayList<>();
                            }
                            singleItem.setPraise();
                            setThumbComments(singleItem);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Only clears the in-flight flag, so the user can tap again. The like state and the count are
     * left as they were.
     */
    @Override
    protected void onThumbFailed(long activityId) {
        singleItem.thumbing = false;
    }
}
