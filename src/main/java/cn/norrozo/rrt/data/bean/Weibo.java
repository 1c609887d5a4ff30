/*
 * Turns many server and SDK records into one feed item that list and detail screens share: class
 * archives, logs and photos; school archives, activities, logs and photos; and user articles,
 * dynamics and space photos. Each constructor copies its source's fields, marks the origin with
 * sourceClass, sourceSchool or sourceUser, and sets typeId or tenantTypeId. The is* predicates
 * read those values back, so each check depends on that pairing. Forwarded items also get
 * forwardSourceType and forwardSourceId from forward(), which the sourceFrom* checks and toDetail
 * consult. Photo-based constructors draw ids from a shared synchronized counter, so each gets a
 * distinct id from it.
 */
package cn.norrozo.rrt.data.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.norrozo.rrt.ui.dec.LogDetailActivity;
import cn.norrozo.rrt.ui.education.NewsDetailActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.StringUtils;

import java.util.ArrayList;

public class Weibo extends DynamicItem {
    /**
     * Type codes compared against typeId; they are per-instance fields but never reassigned here.
     * Class and school both use 1 for articles and 2 for photos, so typeId alone is ambiguous and
     * every check pairs it with fromClass or fromSchool.
     */
    private int classArticle = 1;
    private int classPhoto = 2;
    private int classSinglePhoto = 100;
    private int schoolArticle = 1;
    private int schoolPhoto = 2;

    /**
     * Selectors for the UserSpacePhoto constructor, reached through the three static factories
     * further down.
     */
    private static final int photoUser = 1;
    private static final int photoClass = 2;
    private static final int photoSchool = 3;

    /**
     * Last id handed out by nextPhotoActivityId, shared by all instances and guarded by the class
     * lock.
     */
    private static long lastPhotoActivityId;

    /**
     * Returns the current time in milliseconds, or the previous id plus one if that is larger. For
     * example, two calls within millisecond 5000 yield 5000 and then 5001, and a clock that steps
     * back still yields increasing ids.
     */
    private static synchronized long nextPhotoActivityId() {
        lastPhotoActivityId = Math.max(System.currentTimeMillis(), lastPhotoActivityId + 1);
        return lastPhotoActivityId;
    }

    public long activityId;
    public String title;
    public String beginDate;
    public String endDate;
    public int typeId;
    public String logId;
    public String archiveId;
    public String shareUrl;
    public String body;
    public boolean favorited;
    public boolean updated;
    public String photoId;
    public String photoName;
    public DynamicCollection dynamicCollection;
    public int praiseCount;
    public String albumName;
    public int commentCount;
    public long lineId;
    public boolean isAllowComment;
    public String typeName;
    public boolean fromDynamicList;
    public String personLogDetailUrl;
    public String objectId;

    public String praiseType;
    public String praiseObjectId;
    public long classArticleActivityIdFromList;
    public String extObjectId;
    public boolean removed;
    public String path;
    public boolean thumbing;
    public boolean tempFollowing;
    public boolean userFollowing;
    public boolean fromCommunity;
    /**
     * 关联动态id
     */
    public String toObjectId;

    /**
     * Each sourceFrom* check reads forwardSourceType, which only forward() assigns, so all of them
     * return false for items that were not forwarded.
     */
    public boolean sourceFromEducation() {
        return TextUtils.equals(forwardSourceType, "TopNews");
    }

    public boolean sourceFromUserArticle() {
        return TextUtils.equals(forwardSourceType, "PSNAL");
    }

    public boolean sourceFromUserPhoto() {
        return TextUtils.equals(forwardSourceType, "PSNP");
    }

    public boolean sourceFromSchoolArticle() {
        return TextUtils.equals(forwardSourceType, "SCHAL");
    }

    public boolean sourceFromSchoolPhoto() {
        return TextUtils.equals(forwardSourceType, "SCHP");
    }

    public boolean sourceFromClassArticle() {
        return TextUtils.equals(forwardSourceType, "CLASAL");
    }

    public boolean sourceFromClassPhoto() {
        return TextUtils.equals(forwardSourceType, "CLASP");
    }

    /**
     * True for any photo kind, whether it comes from a class, a school or a user.
     */
    public boolean isPhoto() {
        return isClassDynamicPhoto() || isClassSinglePhoto() || isSchoolPhoto() || isUserSinglePhoto() || isUserPhotoDynamic();
    }

    /**
     * Identity is activityId alone. Photo constructors stamp it with a unique time-based value,
     * so two instances of the same photo always differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Weibo weibo = (Weibo) o;
        return activityId == weibo.activityId;
    }

    @Override
    public int hashCode() {
        // Folds the two 32-bit halves of activityId together the way Long.hashCode does, keeping
        // hashCode consistent with equals.
        return (int) (activityId ^ (activityId >>> 32));
    }

    public boolean shouldShowRichText() {
        return isUserArticle() || fromClass() || fromSchool() || isUserPhotoDynamic();
    }

    /**
     * Only an activityId of exactly -2 marks an empty item; the no-arg constructor leaves it at 0,
     * so a fresh instance is not empty.
     */
    public boolean isEmpty() {
        return activityId == -2;
    }

    public Weibo() {
    }

    /**
     * Builds a class article whose activityId is parsed from the archive's logId string, while the
     * passed list id is kept separately in classArticleActivityIdFromList. praiseCount is copied
     * from the archive rather than counted from the praise list.
     */
    public Weibo(ClassArchive classArchive, long archive) {
        classArticleActivityIdFromList = archive;
        activityId = StringUtils.parseLong(classArchive.logId);
        sourceClass();
        this.extObjectId = classArchive.extObjectId;
        this.typeId = classArticle;
        this.title = classArchive.archiveTitle;
        this.praiseType = classArchive.praiseType;
        this.praiseObjectId = classArchive.praiseObjectId;
        this.userName = classArchive.userName;
        this.dateTime = classArchive.pubTime;
        this.userId = classArchive.userId;
        this.logId = classArchive.logId;
        this.archiveId = classArchive.archiveId;
        this.body = classArchive.archiveText;
        this.body_Deputy = classArchive.archiveText_Deputy;
        this.isPraise = classArchive.isPraise;
        this.shareUrl = classArchive.shareUrl;

        this.praiseUsers = new ArrayList<>();
        this.praiseCount = classArchive.praiseCount;
        for (ClassDynamicPraise classDynamicPraise : classArchive.praise) {
            PraiseUser praiseUser = new PraiseUser(classDynamicPraise);
            praiseUsers.add(praiseUser);
        }

        this.imagesUrl = classArchive.attachments;

        commentCentent = new ArrayList<>();
        for (ClassDynamicComment classDynamicComment : classArchive.comments.list) {
            commentCentent.add(new CommentContent(classDynamicComment));
        }

        setArticle();
    }

    /**
     * Writes activityId into the passed view model before copying it back, so the caller's object
     * changes too. Only the id, author, time and title are filled, and the item is typed as a
     * class article.
     */
    public Weibo(ClassArchiveBaseVM classArchive, long activityId) {
        classArchive.activityId = activityId;
        sourceClass();
        this.extObjectId = classArchive.extObjectId;
        this.typeId = classArticle;

        this.activityId = classArchive.activityId;
        this.userName = classArchive.userName;
        this.dateTime = classArchive.pubTime;
        this.title = classArchive.title;
    }

    //从动态列表初始化
    public Weibo(ClassDynamic dynamic) {
        activityId = dynamic.logId;
        sourceClass();
        this.userId = dynamic.userId;
        this.userName = dynamic.userName;
        // The server's log type becomes typeId, so isClassArticle, isClassDynamicPhoto or
        // isClassForward later decide how this item is treated.
        this.typeId = dynamic.logTypeId;
        this.dateTime = dynamic.logTime;
        this.shareUrl = dynamic.shareUrl;
        this.extObjectId = dynamic.extObjectId;
        this.logId = String.valueOf(dynamic.logId);
        this.fromDynamicList = true;

        ClassDynamicContent content = dynamic.logContent.content;
        this.title = content.title;

        if (dynamic.isAlbum()) {
            // An album without a description gets a generated sentence from the photo count and
            // album name; for example, 3 photos in album "A" give "上传了3张图片到A相册".
            if (!TextUtils.isEmpty(content.description)) {
                this.body = content.description;
            } else {
                this.body = StringUtils.format("上传了%d张图片到%s相册", content.photos.size(), content.ablumname);
            }
            imagesUrl = new ArrayList<>();


            for (ClassDynamicPhoto photo : content.photos) {
                imagesUrl.add(photo.path);
            }

            this.albumName = content.ablumname;
        } else {
            // Non-album entries use the summary as the body and take their images from the log's
            // attachment list.
            this.body = content.summary;

            imagesUrl = new ArrayList<>();

            for (String image : dynamic.logContent.attachments) {
                imagesUrl.add(image);
            }
        }

        commentCentent = new ArrayList<>();
        // Comment and praise lists may be null here, and their lists then stay empty.
        if (dynamic.logContent.comment.list != null) {
            for (ClassDynamicComment classDynamicComment : dynamic.logContent.comment.list) {
                commentCentent.add(new CommentContent(classDynamicComment));
            }
        }

        praiseUsers = new ArrayList<>();
        if (dynamic.logContent.praises.list != null) {
            for (ClassDynamicPraise classDynamicPraise : dynamic.logContent.praises.list) {
                PraiseUser praiseUser = new PraiseUser(classDynamicPraise);
                praiseUsers.add(praiseUser);
            }
        }

        this.isPraise = dynamic.logContent.praises.isPraise;

        // praiseCount is the number of praise entries received, not a separate server count.
        this.praiseCount = praiseUsers.size();

        // Runs only after extObjectId is set, because forward() splits it into a source type and
        // an id.
        if (isClassForward()) {
            forward(this.extObjectId);
        }
    }

    /**
     * Minimal class article: only the origin, type and extObjectId are set, and activityId stays
     * 0.
     */
    public Weibo(ClassLog log) {
        sourceClass();

        this.typeId = classArticle;
        this.extObjectId = log.extObjectId;
    }

    public Weibo(ClassPhoto photo) {
        // The id comes from the shared counter, not from photoId.
        this.activityId = nextPhotoActivityId();
        this.userId = photo.userId;
        this.userName = photo.userName;
        this.praiseCount = photo.praiseCount;
        this.isPraise = photo.isPraise;
        this.praiseUsers = new ArrayList<>();
        for (ClassPhotoPraise p : photo.praisers) {
            PraiseUser praiseUser = new PraiseUser(p);
            praiseUsers.add(praiseUser);
        }
        this.commentCentent = new ArrayList<>();
        for (ClassDynamicComment c : photo.comments) {
            CommentContent commentContent = new CommentContent(c);
            this.commentCentent.add(commentContent);
        }

        this.shareUrl = photo.shareUrl;

        // The photo path is stored both as the only image and in the path field.
        this.imagesUrl = new ArrayList<>();
        this.imagesUrl.add(photo.path);

        this.dateTime = photo.createTime;
        this.photoId = photo.photoId;
        this.photoName = photo.photoName;

        this.fromDynamicList = false;
        this.typeId = classSinglePhoto;
        this.path = photo.path;

        sourceClass();
    }

    public Weibo(SchoolArchive archive) {
        // A school archive is keyed by archiveId and typed as schoolArticle.
        this.activityId = archive.archiveId;
        this.title = archive.archiveTitle;
        this.userName = archive.userName;
        this.dateTime = archive.createTime;

        sourceSchool();

        this.typeId = schoolArticle;
    }

    /**
     * A school activity keeps its begin and end dates, but typeId stays 0, so neither
     * isSchoolArticle nor isSchoolPhoto holds.
     */
    public Weibo(SchoolHuodong huodong) {
        this.activityId = huodong.activitiesId;
        this.title = huodong.activitiesName;
        this.beginDate = huodong.beginDate;
        this.endDate = huodong.endDate;

        sourceSchool();
    }

    public Weibo(SchoolLog log) {
        this.activityId = log.logId;
        this.userName = log.userName;
        this.dateTime = log.logTime;
        this.shareUrl = log.shareUrl;
        this.userId = log.userId;
        // logId and extObjectId are stored as strings built with String.valueOf.
        this.logId = String.valueOf(log.logId);
        this.extObjectId = String.valueOf(log.extObjectId);
        SchoolLogLogContent logContent = log.logContent;
        this.title = logContent.content.title;
        this.body = logContent.content.summary;
        this.body_Deputy = logContent.content.summary_Deputy;
        this.imagesUrl = new ArrayList<>();
        for (SchoolLogPhoto s : logContent.content.photos) {
            imagesUrl.add(s.path);
        }

        SchoolLogPraiseWrap praises = logContent.praises;
        this.isPraise = praises.isPraise;
        // praiseCount comes from the server's count, not from the size of the praise list.
        this.praiseCount = praises.count;
        this.praiseUsers = new ArrayList<>();
        for (SchoolLogPraise p : praises.list) {
            PraiseUser praiseUser = new PraiseUser(p);
            praiseUsers.add(praiseUser);
        }

        this.commentCentent = new ArrayList<>();
        for (SchoolLogComment c : logContent.comment.list) {
            CommentContent commentContent = new CommentContent(c);
            this.commentCentent.add(commentContent);
        }

        // The value 1 equals schoolArticle, so a school log is treated as a school article.
        this.typeId = 1;
        this.fromDynamicList = false;
        sourceSchool();
    }

    public Weibo(SchoolPhoto photo) {
        this.activityId = nextPhotoActivityId();
        this.userId = photo.userId;
        this.userName = photo.userName;
        this.praiseType = photo.praiseType;
        this.praiseObjectId = photo.praiseObjectId;
        this.praiseUsers = new ArrayList<>();
        this.praiseCount = photo.goodCount;
        this.isPraise = photo.isPraise;

        for (ClassPhotoPraise p : photo.praisers) {
            PraiseUser praiseUser = new PraiseUser(p);
            this.praiseUsers.add(praiseUser);
        }

        this.commentCentent = new ArrayList<>();
        for (SchoolPhotoComment c : photo.comments) {
            CommentContent commentContent = new CommentContent(c);
            this.commentCentent.add(commentContent);
        }

        this.shareUrl = photo.shareUrl;

        this.imagesUrl = new ArrayList<>();
        // The displayed image passes through StringUtils.removeThumb, while the path field keeps
        // the original value.
        this.imagesUrl.add(StringUtils.removeThumb(photo.path));

        this.dateTime = photo.createTime;
        this.photoId = photo.photoId;
        this.photoName = photo.photoName;
        this.typeId = schoolPhoto;
        this.fromDynamicList = false;
        this.path = photo.path;

        sourceSchool();
    }

    /**
     * tenantTypeId values that mark user articles and user forwards.
     */
    private static final long userTypeArticle = 11;
    private static final long userTypeForward = 170426000000002L;

    public long tenantTypeId;

    public TemplateData templateData;

    public Weibo(SdkArticle result) {
        this.activityId = result.articleId;
        this.title = result.subject;
        this.body = result.summary;
        this.body_Deputy = result.body;
        this.dateTime = result.pubTime;

        // The detail link embeds the current user's token and the article id; for example, article
        // 42 with token t ends in "?token=t&articleid=42".
        this.personLogDetailUrl = StringUtils.format("http://api.host.example/app-api/views/article/detail.html?token=%s&articleid=%d",
                UserManager.INSTANCE.getToken(),
                result.articleId);

        // Only non-empty featured image entries are kept; a null or empty list leaves imagesUrl
        // empty.
        imagesUrl = new ArrayList<>();
        if (result.featuredImageList != null && result.featuredImageList.size() > 0) {
            for (String img : result.featuredImageList) {
                if (!TextUtils.isEmpty(img)) {
                    imagesUrl.add(img);
                }
            }
        }

        this.userId = result.ownerId;
        this.userName = result.ownerName;

        this.shareUrl = result.shareUrl;

        // lineId stays 0, so this item counts as a user article but not as isUserDynamicLog.
        tenantTypeId = userTypeArticle;
        setArticle();
        sourceUser();

        cP_ObjectId = result.cP_ObjectId;
        cP_Subject = result.cP_Subject;
    }

    /**
     * 个人动态，转发
     */
    public String forwardSourceType;
    /**
     * The id part of the forward reference, for example "123" for "TopNews_123"; toDetail parses
     * it as the news id.
     */
    public String forwardSourceId;

    public long cP_ObjectId;
    public String cP_Subject;

    public Weibo(UserDynamic userDynamic) {
        this.userFollowing = userDynamic.userFollowing;

        this.dateTime = userDynamic.pubTime;
        this.isAllowComment = userDynamic.isAllowComment;
        this.tenantTypeId = userDynamic.tenantTypeId;
        this.templateData = userDynamic.templateData;
        // activityId and lineId both take the dynamic's line id.
        this.activityId = userDynamic.lineId;
        this.lineId = userDynamic.lineId;
        // isUserDynamicLog reads tenantTypeId and lineId, so both are assigned first. A null
        // summary on such a log becomes an empty string.
        if (isUserDynamicLog() && templateData.summary == null) {
            templateData.summary = "";
        }

        this.cP_ObjectId = userDynamic.cP_ObjectId;
        this.cP_Subject = userDynamic.cP_Subject;

        this.isPraise = userDynamic.isPraise;

        praiseUsers = new ArrayList<>();
        commentCentent = new ArrayList<>();
        for (SdkPraiseUser sdkPraiseUser : userDynamic.praiseList) {
            PraiseUser praiseUser = new PraiseUser(sdkPraiseUser);
            praiseUsers.add(praiseUser);
        }
        for (SdkCommentOutput sdkCommentOutput : userDynamic.commentList) {
            CommentContent content = new CommentContent(sdkCommentOutput);
            commentCentent.add(content);
        }

        this.praiseCount = userDynamic.praiseCount;
        this.commentCount = userDynamic.commentCount;

        imagesUrl = new ArrayList<>();
        // A forward shows at most one image, and only if StringUtils.isImage accepts
        // templateData.image. Other dynamics split the comma-separated filelist and pass each name
        // through StringUtils.pinSdkImage; for example, "a,b" gives two entries.
        if (isUserForward()) {
            if (StringUtils.isImage(templateData.image)) {
                imagesUrl.add(templateData.image);
            }
        } else {
            if (!TextUtils.isEmpty(templateData.filelist)) {
                for (String image : templateData.filelist.split(",")) {
                    imagesUrl.add(StringUtils.pinSdkImage(image));
                }
            }
        }

        this.userId = templateData.ownerId;
        this.userName = templateData.author;
        this.toObjectId = userDynamic.toObjectId;
        // A null toObjectId becomes "", so readers need no null check.
        if (toObjectId == null) {
            toObjectId = "";
        }

        //分享 url
        this.shareUrl = userDynamic.shareUrl;

        sourceUser();
        // User articles created as dynamics are labelled as articles. Everything else keeps the
        // album name and is labelled as a dynamic.
        if (isUserDynamicLog()) {
            setArticle();
        } else {
            this.albumName = templateData.albumname;
            setDynamic();
        }

        // For a forward, templateData.number carries the "type_id" reference that forward()
        // splits.
        if (isUserForward()) {
            forward(templateData.number);
        }
    }

    public boolean isClassDynamicPhoto() {
        return fromClass() && typeId == classPhoto;
    }

    public boolean isClassSinglePhoto() {
        return fromClass() && typeId == classSinglePhoto;
    }

    /**
     * Any class typeId above classPhoto counts as a forward, including classSinglePhoto (100).
     */
    public boolean isClassForward() {
        return fromClass() && typeId > classPhoto;
    }

    public boolean isClassArticle() {
        return fromClass() && typeId == classArticle;
    }

    public boolean isSchoolArticle() {
        return fromSchool() && typeId == schoolArticle;
    }

    public boolean isSchoolPhoto() {
        return fromSchool() && typeId == schoolPhoto;
    }

    /**
     * Only photoUser parses photoId into activityId; the other types use a unique time-based id. A type
     * outside 1–3 leaves the source unset and typeId at 0.
     */
    public Weibo(UserSpacePhoto photo, int type) {
        if (type == photoUser) {
            sourceUser();
            this.title = photo.description;
            this.objectId = photo.photoId;
            this.activityId = StringUtils.parseLong(photo.photoId);
            this.tenantTypeId = userTypePhotoSingle;
            this.userId = photo.ownerId;
            this.userName = photo.ownerName;
        } else {
            this.activityId = nextPhotoActivityId();
            this.photoId = photo.photoId;
            if (type == photoClass) {
                sourceClass();
                typeId = classSinglePhoto;
            } else if (type == photoSchool) {
                sourceSchool();
                typeId = schoolPhoto;
            }
        }

        // The name, date, share URL, label and image are set for every type, including an
        // unmatched one.
        this.photoName = photo.photoName;
        this.dateTime = photo.dateCreated;
        this.shareUrl = photo.shareUrl;


        setImage();

        imagesUrl = new ArrayList<>();
        imagesUrl.add(photo.path);

        cP_Subject = photo.cP_Subject;
        cP_ObjectId = photo.cP_ObjectId;
    }

    /**
     * tenantTypeId values for a single user photo and a user album dynamic.
     */
    private static final long userTypePhotoSingle = 100300;
    private static final long userTypePhoto = 100301;

    public boolean isUserPhotoDynamic() { //用户相册动态
        return tenantTypeId == userTypePhoto;
    }

    public boolean isUserSinglePhoto() {
        return tenantTypeId == userTypePhotoSingle;
    }

    public boolean isUserArticle() {
        return tenantTypeId == userTypeArticle;
    }

    public boolean isUserForward() { //用户转发的动态数据模型
        return tenantTypeId == userTypeForward;
    }

    /**
     * Requires a positive lineId, which only the UserDynamic constructor assigns, so items built
     * from an SdkArticle are excluded.
     */
    public boolean isUserDynamicLog() { //用户新建的文章动态
        return isUserArticle() && lineId > 0;
    }

    public static Weibo userPhotoInstance(UserSpacePhoto photo) {
        return new Weibo(photo, photoUser);
    }

    public static Weibo classPhotoInstance(UserSpacePhoto photo) {
        return new Weibo(photo, photoClass);
    }

    public static Weibo schoolPhotoInstance(UserSpacePhoto photo) {
        return new Weibo(photo, photoSchool);
    }

    /**
     * typeName is set once by the constructors, whereas typaName() derives a label afresh from the
     * type checks.
     */
    private void setImage() {
        typeName = "图片";
    }

    private void setArticle() {
        typeName = "文章";
    }

    private void setDynamic() {
        typeName = "动态";
    }

    /**
     * Acts only on a non-empty praise list. It recounts praiseCount and sets isPraise by probing
     * the list with a PraiseUser that holds only the current user's id, so the match depends on
     * how PraiseUser defines equality. A null or empty list leaves both fields untouched.
     */
    public void setPraise() {
        if (praiseUsers != null && praiseUsers.size() > 0) {
            this.praiseCount = praiseUsers.size();
            PraiseUser praiseUser = new PraiseUser();
            praiseUser.userId = UserManager.INSTANCE.getMyId();
            this.isPraise = praiseUsers.contains(praiseUser);
        }
    }

    /**
     * Accepts only a "type_id" string that splits into exactly two parts. For example, "CLASAL_77"
     * gives type CLASAL and id "77", while "a_b_c" or a string without "_" leaves both fields
     * unchanged.
     */
    private void forward(String referTo) {
        if (TextUtils.isEmpty(referTo) || !referTo.contains("_")) return;
        String[] tmps = referTo.split("_");
        if (tmps.length == 2) {
            this.forwardSourceType = tmps[0];
            this.forwardSourceId = tmps[1];
        }
    }

    /**
     * Checks run in order: photos first, then articles, then user album dynamics. Anything else,
     * such as a school activity, yields "".
     */
    public String typaName() {
        if (isUserSinglePhoto() || isClassDynamicPhoto() || isClassSinglePhoto() || isSchoolPhoto()) return "图片";
        if (isUserArticle() || isClassArticle() || isSchoolArticle()) return "文章";
        if (isUserPhotoDynamic()) return "动态";
        return "";
    }

    /**
     * Forwarded education news opens the news page with the parsed forwardSourceId as a long
     * "data" extra. Every other item passes itself as "data" to the log detail page and expects a
     * result under RequestCode.Item_Detail.
     */
    public void toDetail(Activity activity) {

        /**
         * 教育大事转发，跳转到教育大事详情页
         */
        if (sourceFromEducation()) {
            long newsId = StringUtils.parseLong(forwardSourceId);
            activity.startActivity(new Intent(activity, NewsDetailActivity.class).putExtra("data", newsId));
        } else {
            activity.startActivityForResult(new Intent(activity, LogDetailActivity.class).putExtra("data", this), RequestCode.Item_Detail);
        }
    }
}
