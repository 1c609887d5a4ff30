/*
 * Collects the app's endpoint and page addresses as public static String constants, grouped by
 * service. The first block holds plain literals and values joined only from literals, which Java
 * treats as compile-time constants and copies into every class that reads them, so those callers
 * must be recompiled to see a change. The later blocks join a path to a prefix from an inherited
 * UrlPrefix method or field; entries built on a method call are not constants and are computed
 * once, when UrlConst is first initialized. Callers fill %s and %d with String.format; for example
 * String.format(qiniu_image, "a.jpg", 200) gives "a.jpg?imageView/2/w/200". Entries ending in '='
 * have no placeholder, so their value must be added after the '='.
 */
package cn.norrozo.rrt.data;

/**
 * Extends UrlPrefix so the prefix methods and fields used below resolve by simple name; UrlConst
 * itself declares only static constants.
 */
public class UrlConst extends UrlPrefix {
    /**
     * 服务器根地址
     */
    public static final String web_host = "http://newapi.platform.example/";
    /**
     * Android接口服务器地址
     */
    public static final String mobile_api = "http://mobileapi.platform.example/";
    /**
     * v2版wepapi接口地址
     */
    public static final String newapi = "http://newapi.platform.example/";
    /**
     * v2版wepapi接口地址 用于会议通道 与v2版wepapi接口地址区分开
     */
    public static final String newnmapi = "http://newnmapi.platform.example/";
    /**
     * Holds the same string as image_api below, so nmapi_app_api and image_app_api come out as
     * equal text.
     */
    public static final String nmapi = "http://imageapi.platform.example/";
    /**
     * Built from web_host, not newapi; the two hold the same string, so changing newapi alone
     * leaves this entry on web_host.
     */
    public static final String newapi_app_api = web_host + "app-api/";
    /**
     * Yields the same text as image_app_api, because nmapi and image_api are equal literals.
     */
    public static final String nmapi_app_api = nmapi + "app-api/";
    /**
     * A literal, not derived from image_api, so editing image_api does not change it; image_zoom
     * and doc_preview repeat this prefix as literals too.
     */
    public static final String image_app_api = "http://imageapi.platform.example/app-api/";
    /**
     * 独立图片服务器地址
     */
    public static final String image_aedu = "http://image.platform.example/";
    /**
     * WEBAPI图片服务器地址
     */
    public static final String image_api = "http://imageapi.platform.example/";
    /**
     * 按指定规格(宽度比例/高度比例)进行缩放
     * <p>
     *     1.图片原URL地址
     *     2.图片宽度
     *     3.图片高度
     * </p>
     * Usage:String.format(image_zoom, url,width,height);
     */
    public static final String image_zoom = "http://imageapi.platform.example/app-api/api/v1/public/files/imageconvert?url=%s&width=%d&height=%d";
    /**
     * 按指定最短边规格(宽度/高度中的最小边)进行缩放
     * <p>
     *     1.图片原URL地址
     *     2.最短边尺寸
     * </p>
     * Usage:String.format(qiniu_image, url,size);
     */
    public static final String qiniu_image = "%s?imageView/2/w/%d";
    /**
     * Base ending in '/', with no placeholder, so anything added to it is a relative path.
     */
    public static final String qiniu_web_app_logo = "http://qiniu2.platform.example/";
    /**
     * 获取视频截图的模板
     * vframe:视频截图, jpg:输出格式, offset:截图偏移量(秒), w:截图宽度, h:截图高度
     */
    public static final String qiniu_video_screenshot = "%s?vframe/jpg/offset/0/w/420/h/300";
    /**
     * Another bare base ending in '/'; it takes no formatting.
     */
    public static final String qiniu_chatvedio = "http://qiniu.platform.example/";
    /**
     * An identifier, not an address; it sits with the URLs only as a shared constant and takes no
     * formatting.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";// 微信APP_ID
    //---------------------------<h5 user part>----------------------------------

    //----------登录注册modle--------
    public static final String web_register = web_host + "apph5/html/register/index.html";//注册用户
    /**
     * Literal joined to web_host, so it is a compile-time constant like the other h5 pages here.
     */
    public static final String web_reset_password = web_host + "apph5/html/password/index.html";//重设密码
    /**
     * Takes no placeholder, unlike web_create_class below, which needs the token as its one %s.
     */
    public static final String web_join_class = web_host + "apph5/html/jionClass/index.html";//加入班级

    //----------创建班级modle--------
    public static final String web_create_class = web_host + "apph5/html/class/index.html?token=%s";//创建班级form
    //---------------------------</h5 user part>----------------------------------

    /**
     * 会议文档在线阅读接口地址
     */
    public static final String doc_preview = "http://imageapi.platform.example/app-api/FileView/index?url=%s";

    /**
     * 教学活动
     */
    public static final String urlSite_huodong = "http://jobs.platform.example/html/index.html?token=%s";

    /**
     * One %s, filled with the token; the isapp flag is fixed inside the literal.
     */
    public static final String urlSite_mall = "http://shop.platform.example/html/html?isapp=true&token=%s";

    /**
     * Mixes %s and %d: the token fills %s and schoolid must be an integral type such as int, long,
     * Integer or Long, or String.format throws IllegalFormatConversionException; format(mail, "t",
     * 12) ends in "?token=t&schoolid=12".
     */
    public static final String mail = newapi + "mailbox/html/emailbox.html?token=%s&schoolid=%d";

    /**
     * Uses %d, so the userId argument must be an integral number; passing a String throws at
     * format time.
     */
    public static final String foot = newapi + "tday/html/index.html?userId=%d";

    //---------------------------<older endpoints, on the UrlPrefix hosts>---------------------------
    // Placeholders follow the arguments that the callers pass to String.format, in their order.

    //----------登录 passport--------
    public static final String LOGINURL = passport_api() + "Login";
    /**
     * %s turns any argument into text, and null becomes the word "null", so a missing token or
     * swapped type still yields a well-formed URL that nothing here rejects.
     */
    public static final String GetUserByToKen = passport_api() + "GetUserByToken?token=%s&type=%s";
    /**
     * String.format does no URL encoding, so account or password text holding '&', '#', '+' or
     * spaces must be encoded before it is passed in.
     */
    public static final String getLogionByAccount = passport_api() + "LoginByAccount?account=%s&password=%s";
    /**
     * The passport_mobilePassport() entries here share one prefix method, called once per constant
     * during class initialization.
     */
    public static final String getUserByPhone = passport_mobilePassport() + "GetUserByPhone?phone=%s&code=%s";
    public static final String getFetch = passport_mobilePassport() + "Fetch?phone=%s&type=%s";
    /**
     * The only entry in this block built on member().
     */
    public static final String getBase64Code = member() + "GetBase64Code?userName=%s";
    public static final String GET_Registor = passport_mobilePassport() + "Register?userName=%s&phone=%s&userRole=%s";
    /**
     * No placeholders, so the string is used exactly as built.
     */
    public static final String FindPassword = passport_mobilePassport() + "FindPassword";
    public static final String POST_ChangePassword = passport_api() + "ChangePassword";
    public static final String BINDING_PHONE = passport_api() + "BindingPhone";
    /**
     * Uses nmapi_qidiLogin(); the next two use nmapi_Push() and nmapi_MobilePush(), three
     * separately named prefix methods.
     */
    public static final String POST_LOGIN_INFO_FOR_QIDI = nmapi_qidiLogin() + "PostLoginInfo";
    public static final String REGISTER_PUSH_USER = nmapi_Push() + "RegisterPushUser";
    public static final String SynchronousMessageToService = nmapi_MobilePush() + "SynchronousMessage";
    /**
     * Four %s in the order type, versionId, phoneModel, systemVersion; model names with spaces
     * need encoding before formatting.
     */
    public static final String COUNT_INSTALL = home_api() + "CountInstall?type=%s&versionId=%s&phoneModel=%s&systemVersion=%s";
    /**
     * Six %s; the last four match COUNT_INSTALL, with userId and appId placed before them.
     */
    public static final String COUNT_DESK_ICON_CLICK = home_api() + "CountAppClick?userId=%s&appId=%s&type=%s&versionId=%s&phoneModel=%s&systemVersion=%s";
    /**
     * A fixed JSON path under vapi(), with no placeholders.
     */
    public static final String UPDATEURL = vapi() + "a_rrt/update.json";
    /**
     * type then token, the same first two as ADVERT below, with version added last.
     */
    public static final String FEED_BACK = home_api() + "FeedBack?type=%s&token=%s&version=%s";
    public static final String ADVERT = home_api() + "Advertisement?type=%s&token=%s";

    //----------用户、好友 home--------
    public static final String Prefix_Head = Prefix_Image + "head/";
    /**
     * Built on the inherited Prefix_Image field rather than a method call, as are Prefix_Head and
     * Prefix_Custom_App.
     */
    public static final String Prefix_Photo = Prefix_Image + "photo/";
    public static final String Prefix_Custom_App = Prefix_Image + "app/";
    /**
     * home_Api() with a capital A is a separate method from home_api() used above, since Java
     * names are case-sensitive, so do not assume the two return the same prefix.
     */
    public static final String GETUSERBYID = home_Api() + "GetUserById?token=%s&userId=%s";
    public static final String POSTUSERPROFILE = home_Api() + "PostUserProfile";
    public static final String UPLOAD_HEAD_IMAGE = home_Api() + "UploadHeadImage";
    public static final String GET_PERSONAL_DATA = home_Api() + "GetPersonalData?token=%s&userId=%s";
    public static final String GET_PERSONAL_DATA_FROM_USER_ACCOUNT = home_Api() + "GetPersonalDataByAccount?token=%s&account=%s";
    public static final String GET_USER_ACCOUNT_IS_BIND = home_Api() + "GetUserAccountIsBind?token=%s";
    public static final String POST_USER_BINDING_PHONE = home_Api() + "PostUserBindingPhone";
    public static final String POSTBINDINGPARENTS = home_Api() + "PostBindingParents";
    public static final String BINDING_PARENT_SEARCH = home_Api() + "BindingParentSearch?token=%s&parentId=%s";
    /**
     * The page index is a %s, so any value is accepted as text; nothing here checks its range.
     */
    public static final String GETFOLLOWS = home_Api() + "GetFollows?userId=%s&pageindex=%s";
    public static final String POSTADDFOLLOW = home_Api() + "PostAddFollow";
    public static final String POSTDELETEFOLLOW = home_Api() + "PostDeleteFollow";
    public static final String GETINVITATION = home_Api() + "GetInvitation?userId=%s&pageindex=%s";
    public static final String POSTACCEPTINVITATION = home_Api() + "PostAcceptInvitation";
    public static final String POSTREFUSEINVITATION = home_Api() + "PostRefuseInvitation";
    /**
     * Four %s: userId, keyword, pageindex, pageSize; a keyword with non-ASCII or reserved
     * characters must be URL-encoded first.
     */
    public static final String GetFriendList = home_Api() + "GetFriendList?userId=%s&keyword=%s&pageindex=%s&pageSize=%s";
    public static final String USER_GROUP = home_Api() + "GetUserGroups?userId=%s&token=%s";
    public static final String USER_GROUP_MEMBER = home_Api() + "GetUserGroupMembers?groupId=%s";
    public static final String GROUP_CONTACT = home_Api() + "GetGroupContact?token=%s&userId=%s&groupType=%s";
    /**
     * userId then objectId; the next two entries take no placeholders.
     */
    public static final String GET_PB_BAN = home_Api() + "GetPbBan?userId=%s&objectId=%s";
    public static final String PB_SOMEBODY_DT = home_Api() + "PbSomebodyDynamic";
    public static final String BAN_SOMEBODY_ = home_Api() + "BanSomebody";
    public static final String GETAREA = home_Api() + "GetArea";
    /**
     * Ends with 'token=' and has no placeholder, so the token is appended to the string instead of
     * formatted in.
     */
    public static final String GET_USERSERVICE_LIST = home_Api() + "GetUserServiceList?token=";

    //----------即时消息 pushservice--------
    public static final String SEND_NOTICE_PICTURE_PRE = pushservice_home();
    /** Joins a voice file's path and its length in seconds in a chat message. */
    public static final String mosaic = "@@";
    /**
     * The chat file and message calls use pushservice_message(); SEND_NOTICE_PICTURE_PRE above is
     * the bare pushservice_home() prefix.
     */
    public static final String UPLOADTO_IM_SERVICE = pushservice_message() + "UploadFile";
    /**
     * Like GET_USERSERVICE_LIST, ends in '=' with no placeholder, so the guid is concatenated.
     */
    public static final String GETMESSAGEFROMIM = pushservice_message() + "GetMessage?guid=";
    /**
     * Same shape, with a uid appended; the group variant below matches it.
     */
    public static final String GET_CHAT_OFFLINE_MESSAGE = pushservice_message() + "GetChatOfflineMessage?uid=";
    public static final String GET_GROUP_OFFLINE_MESSAGE = pushservice_message() + "GetGroupOfflineMessage?uid=";
    /**
     * No placeholders here or in DEL_FILE.
     */
    public static final String UPLOAD_FILE = pushservice_message() + "UploadNoticeFile";
    public static final String DEL_FILE = pushservice_message() + "DeleteFile";

    //----------家校通知 v/AdviceNote--------
    public static final String getSMSMessage = v_AdviceNote() + "GetSMSMessage?userId=%s&userRole=%s&type=%s&pageSize=%s&pageIndex=%s";
    /**
     * Five %s: userId, userRole, type, isNew, token; GetUnReadNoticeList below takes the same
     * first four in the same order but no token.
     */
    public static final String SchoolNewsTeacherParent = v_AdviceNote() + "SchoolNews?userId=%s&userRole=%s&type=%s&isNew=%s&token=%s";
    public static final String message_reader_status = v_AdviceNote() + "MessageReaderStatus?batchId=%s&token=%s";
    /**
     * Token comes first here, and pageSize precedes pageIndex.
     */
    public static final String getUserSendMessage = v_AdviceNote() + "GetUserSendMessage?token=%s&userId=%s&pageSize=%s&pageIndex=%s";
    /**
     * Four %s, identical in order to the first four of SchoolNewsTeacherParent.
     */
    public static final String GetUnReadNoticeList = v_AdviceNote() + "GetUnReadNoticeList?userId=%s&userRole=%s&type=%s&isNew=%s";
    /**
     * Six %s, with userRole last, after the paging pair.
     */
    public static final String MESSAGERECEIVED = v_AdviceNote() + "MessageReceived?token=%s&userId=%s&msgType=%s&pageSize=%s&pageIndex=%s&userRole=%s";
    public static final String GETMSGNUM = v_AdviceNote() + "GetMsgNum?userId=%s&token=%s";
    public static final String NOTICE_AUTHOR = v_AdviceNote() + "NoticeAuthor?token=%s&userId=%s";
    /**
     * GETAllCLASSES, GET_SCHOOL_TYPE, GETGROUPS and GETTESCHERS all take userId then token.
     */
    public static final String GETAllCLASSES = v_AdviceNote() + "GetAllClasses?userId=%s&token=%s";
    public static final String GET_SCHOOL_TYPE = v_AdviceNote() + "GetSchoolType?userId=%s&token=%s";
    public static final String GETGROUPS = v_AdviceNote() + "GetGroups?userId=%s&token=%s";
    public static final String GETTESCHERS = v_AdviceNote() + "GetTeachers?userId=%s&token=%s";
    /**
     * groupId then token; GETCLASSMEMBERS has the same shape with classId.
     */
    public static final String GETGROUPMEMBERS = v_AdviceNote() + "GetGroupMembers?groupId=%s&token=%s";
    public static final String GETCLASSMEMBERS = v_AdviceNote() + "GetClassMembers?classId=%s&token=%s";
    /**
     * The five Send entries have no placeholders and are used as built.
     */
    public static final String SEND_CLASS_NOTICE = v_AdviceNote() + "SendClassNotice";
    public static final String SEND_CLASS_MEMBER_NOTICE = v_AdviceNote() + "SendClassMemberNotice";
    public static final String SEND_GROUP_NOTICE = v_AdviceNote() + "SendGroupNotice";
    public static final String SEND_GROUP_MEMBER_NOTICE = v_AdviceNote() + "SendGroupMemberNotice";
    public static final String SEND_TEACHER_NOTICE = v_AdviceNote() + "SendTeacherNotice";

    //----------班级通知 nmapi/class--------
    public static final String CLASSNOTICESEND = nmapi_class() + "NoticeSend";
    /**
     * Uses nmapi_class() with a lower-case c; the class-space block below uses nmapi_Class(), a
     * separately named method.
     */
    public static final String CLASSNOTICESENDFILE = nmapi_class() + "NoticeSendFile";
    /**
     * Four %s: userId, pageSize, pageIndex, token, the same order as CLASSNOTICEGETNOTICELIST.
     */
    public static final String CLASSNOTICETEACHERSEND = nmapi_class() + "NoticeTeacherSend?userId=%s&pageSize=%s&pageIndex=%s&token=%s";
    public static final String CLASSNOTICEGETNOTICELIST = nmapi_class() + "NoticeGetList?userId=%s&pageSize=%s&pageIndex=%s&token=%s";
    public static final String CLASSNOTICEALREADYACCEPT = nmapi_class() + "NoticeAlreadyAccept?userId=%s&msgId=%s&token=%s";
    /**
     * msgMaxId comes before userId here but after it in CLASSNOTICEREFRESH, so each caller's
     * arguments must follow its own template.
     */
    public static final String CLASSNOTICEREFRESHTEACHER = nmapi_class() + "NoticeRefreshTeacher?msgMaxId=%s&userId=%s&token=%s";
    /**
     * userId, msgMaxId, token.
     */
    public static final String CLASSNOTICEREFRESH = nmapi_class() + "NoticeRefresh?userId=%s&msgMaxId=%s&token=%s";
    public static final String CLASSNOTICEGETCOMMENTLIST = nmapi_class() + "NoticeGetCommentList?msgId=%s&pageSize=%s&pageIndex=%s&token=%s";
    /**
     * NoticeDelete and NoticeClearReply both take msgId then token.
     */
    public static final String CLASSNOTICEDELETE = nmapi_class() + "NoticeDelete?msgId=%s&token=%s";
    public static final String CLASSNOTICECLEARREPLY = nmapi_class() + "NoticeClearReply?msgId=%s&token=%s";

    //----------班级空间 nmapi/Class--------
    public static final String GET_Class_List = nmapi_Class() + "GetClassList?userId=%s&userRole=%s";
    /**
     * Four %s: classId, userId, pageSize, pageIndex.
     */
    public static final String GET_Class_Dynamic = nmapi_Class() + "GetClassDynamic?classId=%s&userId=%s&pageSize=%s&pageIndex=%s";
    /**
     * No placeholders, unlike its neighbours.
     */
    public static final String GET_Ownmain_Class_Dynamic = nmapi_Class() + "GetOwnMainClassDynamic";
    public static final String GET_Class_Announcement = nmapi_Class() + "GetClassAnnouncement?classId=%s&pageSize=%s&pageIndex=%s";
    public static final String Get_Class_Article_Filter = nmapi_Class() + "GetClassArticleFilter?classId=%s&pageSize=%s&pageIndex=%s";
    /**
     * Five %s: classId, userId, categoryId, pageSize, pageIndex.
     */
    public static final String GET_Class_Article = nmapi_Class() + "GetClassArticle?classId=%s&userId=%s&categoryId=%s&pageSize=%s&pageIndex=%s";
    public static final String GET_Article_Detail = nmapi_Class() + "GetArticleDetail?articleId=%s";
    public static final String GET_Article_Comment_List = nmapi_Class() + "GetArticleCommentList?articleId=%s&pageSize=%s&pageIndex=%s";
    public static final String POST_Comment_Article = nmapi_Class() + "PostCommentArticle";
    /**
     * The query is in the URL; the first argument fills archiveId, the second userId.
     */
    public static final String GET_Praise_Article = nmapi_Class() + "PraiseArticle?archiveId=%s&userId=%s";
    public static final String POST_Publish_Class_Article = nmapi_Class() + "PostPublishArticle";
    /**
     * ids is a single %s, so several ids must be joined into one string before formatting.
     */
    public static final String GET_Delete_Articles = nmapi_Class() + "DeleteArticles?ids=%s";
    public static final String GET_Class_Album = nmapi_Class() + "GetClassAlbum?classId=%s";
    /**
     * Takes classId like GET_Class_Album but calls a different path.
     */
    public static final String GETCLASSABLUM = nmapi_Class() + "GetClassAlbumList?classId=%s";
    public static final String GET_Album_Detail = nmapi_Class() + "GetAlbumDetail?albumId=%s&pageSize=%s&pageIndex=%s";
    public static final String POST_Delete_Album = nmapi_Class() + "PostDeleteAlbumPhotos";
    public static final String CREATEALBUM = nmapi_Class() + "CreateAlbum";
    public static final String ALBUMLIST = nmapi_Class() + "AlbumList";
    public static final String UPLOADPIC = nmapi_Class() + "UploadPic";
    public static final String UPLOADTOALBUM = nmapi_Class() + "UploadToAlbum";
    /**
     * The one entry in this block built on the inherited class_net field rather than
     * nmapi_Class().
     */
    public static final String UPLOADTOCLASSNET = class_net + "UploadToClassNet";
    public static final String UPDATE_CLASS_PICTURE_DESCRABLE = nmapi_Class() + "UpdatePictureDescription";
    /**
     * Four %s: token, batch, classId, albumId.
     */
    public static final String MAKE_CLASS_DYNAMIC_LOG = nmapi_Class() + "MakeClassDynamicLog?token=%s&batch=%s&classId=%s&albumId=%s";
    public static final String GET_CLASS_IMAGE_INFO = nmapi_Class() + "GetClassImageInfo?photoId=%s&userId=%s";
    /**
     * photoId then pageIndex; there is no pageSize in this query.
     */
    public static final String GET_CLASS_ALBUM_COMMENT_LIST = nmapi_Class() + "GetClassAlbumCommentList?photoId=%s&pageIndex=%s";
    public static final String LIST_COMMENT_CLASS_PIC = nmapi_Class() + "ListCommentClassPic?photoId=%s&userId=%s&pageIndex=%s";
    /**
     * commentText goes into the query, so it must be URL-encoded before formatting, or spaces and
     * '&' will cut or split the query.
     */
    public static final String COMMENT_CLASS_PIC = nmapi_Class() + "CommentClassPic?photoId=%s&userId=%s&parentId=%s&commentText=%s";
    public static final String THUMB_CLASS_PIC = nmapi_Class() + "ThumbClassPic?photoId=%s&userId=%s";
    public static final String POST_CLASS_ALBUM_IMAGE_COMMENT = nmapi_Class() + "PostClassAlbumImageComment";
    public static final String ADD_PRAISE_CLASS_ALBUM_IMAGE = nmapi_Class() + "AddPraiseClassAlbumImage";
    /**
     * classId then userId.
     */
    public static final String CLASS_AUTHORITY = nmapi_Class() + "ClassAuthority?classId=%s&userId=%s";

    //----------社区、动态 class--------
    public static final String DYNAMIC_ME = class_api() + "DynamicMe?userId=%s&keyword=%s&lastId=%s&pageSize=%s&pageIndex=%s&token=%s";
    /**
     * Seven %s with token first and type last; the order differs from DYNAMIC_ME and
     * DYNAMIC_COMMUNICATY, so each needs its own argument list.
     */
    public static final String DYNAMIC_FIREND = class_api() + "DynamicFriend?token=%s&keyword=%s&userId=%s&lastId=%s&pageSize=%s&pageIndex=%s&type=%s";
    /**
     * Six %s: keyword first, then userId, the reverse of DYNAMIC_ME's first two, with token last.
     */
    public static final String DYNAMIC_COMMUNICATY = class_api() + "DynamicCommunity?keyword=%s&userId=%s&lastId=%s&pageSize=%s&pageIndex=%s&token=%s";
    public static final String GETCommunicatyDynamics = class_api() + "GetCommunityDynamics?keyword=%s&pageSize=%s&pageIndex=%s";
    /**
     * Four %s with userId last, after the paging pair.
     */
    public static final String Get_Home_Community_Dynamic = class_api() + "GetHomeCommunityDynamic?keyword=%s&pageSize=%s&pageIndex=%s&userId=%s";
    public static final String GETACTIVITYBLOGTHREAD = class_api() + "GetActivityBlogThread?logId=%s";
    /**
     * objectId then page index.
     */
    public static final String DYNAMIC_ALBUM_COMMENT = class_api() + "DynamicAlbumComment?objectId=%s&pageindex=%s";
    /**
     * No placeholders here or in the other entries through TOPICVBLOG.
     */
    public static final String GETRIZHICOMMENT = class_api() + "GetBlogComment";
    public static final String GETVBLOGCOMMENT = class_api() + "GetMicroblogComment";
    public static final String ADD_COMMENT = class_api() + "AddComment";
    public static final String ADD_PRAISE = class_api() + "AddPraise";
    public static final String SENDARTICLE = class_api() + "SendArticle";
    public static final String SENDVBLOG = class_api() + "SendMicroblog";
    public static final String TOPIC = class_api() + "Topic";
    public static final String TOPICVBLOG = class_api() + "TopicMicroblog";
    /**
     * num is the only placeholder.
     */
    public static final String RECOMMENDTOPIC = class_api() + "RecommendTopic?num=%s";
    /**
     * A bare word, not a URL and not joined to any prefix.
     */
    public static final String microblog = "microblog";

    //----------教育资讯 interface--------
    public static final String Education_Info = interface_sjrrt() + "EducationInfo";
    /**
     * Uses interface_sjrrt(); pageIndex is the only placeholder.
     */
    public static final String Get_Education_News = interface_sjrrt() + "GetEducationNews?pageIndex=%s";

    //----------网页 phoneweb--------
    public static final String SYSTEM_SCORE_TEACHER = phoneweb_teacher() + "score";
    /**
     * The phoneweb pages pair up: each path suffix appears once under phoneweb_teacher() and once
     * under phoneweb_parent().
     */
    public static final String SYSTEM_SCORE_PARENT = phoneweb_parent() + "score";
    public static final String ATTENDANCE_TEACHER_WEB = phoneweb_teacher() + "attendance";
    public static final String ATTENDANCE_PARENT_WEB = phoneweb_parent() + "attendance";
    public static final String ELECTIVE_COURSE_TEACHER = phoneweb_teacher() + "electivecourse";
    public static final String ELECTIVE_COURSE_PARENT = phoneweb_parent() + "electivecourse";
    public static final String CONSUMPTON_INFO_TEACHER = phoneweb_teacher() + "consumption";
    public static final String CONSUMPTION_INFO_PARENT = phoneweb_parent() + "consumption";
    /**
     * Ends in 'code=' for the teacher page only; CURRICULUM_PARENT has no query, so the two are
     * not built the same way by callers.
     */
    public static final String CURRICULUM_TEACHER = phoneweb_teacher() + "curriculum?code=";
    public static final String CURRICULUM_PARENT = phoneweb_parent() + "curriculum";
    public static final String STUDENT_EVALUATE_TEACHER = phoneweb_teacher() + "evaluate";
    public static final String STUDENT_EVALUATE_PARENT = phoneweb_parent() + "evaluate";
    /**
     * Built on phoneweb_parent(), with no teacher-side counterpart.
     */
    public static final String STUDENT_EVALUATE_TO_TEACHER = phoneweb_parent() + "evaluateteacher";
    /**
     * These four reuse nmapi_class() from the class-notice block; Manager and Invitation end in
     * 'classId=' and take the id appended.
     */
    public static final String Class_Create = nmapi_class() + "Create";
    public static final String Class_Search = nmapi_class() + "Search";
    public static final String Class_Manager = nmapi_class() + "Manager?classId=";
    public static final String Class_Invatation = nmapi_class() + "Invitation?classId=";
    /**
     * The urlSite_ entries here use www(); the two ending in 'token=' take the token appended.
     */
    public static final String urlSite_sliadv = www() + "sliadv";
    /**
     * No placeholder; the token goes after the '='.
     */
    public static final String urlSite_showAdv = www() + "showAdv?token=";
    public static final String urlSite_service_list = www() + "service_list";
    public static final String urlSite_defaultScoreReaport = www() + "defaultScoreReport?token=";

    //----------超级学霸 keypk--------
    public static final String POST_Supersholar_Login = supersholar + "Login?userId=%s&account=%s&userName=%s&userFace=%s";
    /**
     * supersholar is an inherited field, not a method call; GetGrade takes no arguments.
     */
    public static final String GET_Supersholar_Grade = supersholar + "GetGrade";
    public static final String GET_Supersholar_Score = supersholar + "GetScore?userId=%s";
    public static final String POST_Set_Grade = supersholar + "SetGrade";
    public static final String GET_Settings = supersholar + "GetSettings?userId=%s";
    public static final String POST_Update_SmartSet = supersholar + "UpdateSmartSet";
    public static final String GET_Friend_Detail = supersholar + "GetFriendDetail?userId=%s&friendId=%s";
    /**
     * Ends in 'userId=', as GET_Sign_List does, so the id is appended.
     */
    public static final String GET_Own_Card = supersholar + "GetOwnCard?userId=";
    public static final String GET_Card_List = supersholar + "GetCardList";
    public static final String POST_Buy_Card = supersholar + "BuyCard";
    public static final String POST_Use_Card = supersholar + "UseCard";
    public static final String POST_Add_Prop = supersholar + "AddProp";
    public static final String POST_Remove_Prop = supersholar + "RemoveProp";
    public static final String GET_Sign_List = supersholar + "GetSignList?userId=";
    public static final String POST_Sign = supersholar + "Sign";
    public static final String POST_Retroactive_Sign = supersholar + "RetroactiveSign";
    public static final String Get_Challenge_List = supersholar + "GetChallengeList";
    /**
     * The battle entries use supersholar2, a separate inherited field; four %s: type, roomId,
     * userId, opponentId.
     */
    public static final String GET_Betall_Question = supersholar2 + "GetBattleQuestion?type=%s&roomId=%s&userId=%s&opponentId=%s";
    /**
     * The same four as GET_Betall_Question plus password as a fifth %s.
     */
    public static final String GET_Betall_Room_Question = supersholar2 + "GetBattleRoomQuestion?type=%s&roomId=%s&userId=%s&opponentId=%s&password=%s";
    public static final String POST_Battle_Answer = supersholar2 + "PostBattleAnswer";
    /**
     * userId then size, the same pair as the other question and word lookups below.
     */
    public static final String GET_Question_Adaptive = supersholar + "GetAdaptiveQuestion?userId=%s&size=%s";
    public static final String GET_Question_Ultimate = supersholar + "GetUltimateQuestion?userId=%s&size=%s";
    public static final String POST_Answer_Ultimate = supersholar + "PostUltimateAnswer";
    public static final String GET_Question_GuessWrite = supersholar + "GetGuessWriteQuestion?userId=%s&size=%s";
    public static final String GET_Listen_Write = supersholar + "GetListenWrite?userId=%s&size=%s";
    public static final String GET_Words = supersholar + "GetWords?userId=%s&size=%s";
    public static final String POST_Words = supersholar + "PostWords";

    //----------付费 pay--------
    public static final String APP_INFO = pay() + "AppInfo?token=%s&appId=%s";
    /**
     * APP_INFO and PACKAGE_INFO both take token then appId.
     */
    public static final String PACKAGE_INFO = pay() + "PackageInfo?token=%s&appId=%s";
    public static final String ADD_ORDER = pay() + "AddOrder";
    /**
     * token, then pageIndex before pageSize.
     */
    public static final String MY_ORDERS = pay() + "MyOrders?token=%s&pageIndex=%s&pageSize=%s";
    public static final String ORDER_DETAIL = pay() + "OrderDetail?token=%s&id=%s";
    /**
     * Three %s: token, orderId, cashOrderId.
     */
    public static final String UPDATE_ORDER_STATUS = pay() + "UpdateOrderStatus?token=%s&orderId=%s&cashOrderId=%s";
}
