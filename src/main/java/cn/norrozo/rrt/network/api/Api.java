/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit creates the
 * implementation at run time. Each annotated method becomes one request, built from its path,
 * query string, headers and body as given by the annotations and the call's arguments. Every
 * method returns an RxJava Single, so nothing goes over the network until the Single is
 * subscribed. Each subscription makes a separate call that either emits the decoded body once or
 * fails, for example with an HTTP error on a non-2xx status. Almost all bodies arrive wrapped in
 * the AeduResponse envelope; only gank_getBeauties and versionInfo decode theirs directly.
 * Relative paths resolve against the base URL set where the Retrofit instance is built, unless a
 * method supplies a full address.
 */
package cn.norrozo.rrt.network.api;

import cn.norrozo.rrt.data.NoticeSendList;
import cn.norrozo.rrt.data.bean.Advertisement;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.AeduUser;
import cn.norrozo.rrt.data.bean.ApiTask;
import cn.norrozo.rrt.data.bean.ApiTaskByStudent;
import cn.norrozo.rrt.data.bean.AppGroup;
import cn.norrozo.rrt.data.bean.AppInfoContent;
import cn.norrozo.rrt.data.bean.AppS;
import cn.norrozo.rrt.data.bean.ArticleChoice;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.bean.BookCommentUser;
import cn.norrozo.rrt.data.bean.BookItem;
import cn.norrozo.rrt.data.bean.BookReadCommentPublishModel;
import cn.norrozo.rrt.data.bean.CheckLoginSolid;
import cn.norrozo.rrt.data.bean.ClassAlbumOutput;
import cn.norrozo.rrt.data.bean.ClassArchiveBaseVM;
import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.ClassChoice;
import cn.norrozo.rrt.data.bean.ClassDynamic;
import cn.norrozo.rrt.data.bean.ClassHome;
import cn.norrozo.rrt.data.bean.ClassItem;
import cn.norrozo.rrt.data.bean.ClassPhoto;
import cn.norrozo.rrt.data.bean.ClassPhotoPraise;
import cn.norrozo.rrt.data.bean.ClassSource;
import cn.norrozo.rrt.data.bean.CommentResponse;
import cn.norrozo.rrt.data.bean.ContactSolid;
import cn.norrozo.rrt.data.bean.CounterDetail;
import cn.norrozo.rrt.data.bean.DayRecipe;
import cn.norrozo.rrt.data.bean.DiscussionGroup;
import cn.norrozo.rrt.data.bean.DynamicCollection;
import cn.norrozo.rrt.data.bean.DynamicDetaill;
import cn.norrozo.rrt.data.bean.DynamicLog;
import cn.norrozo.rrt.data.bean.FileUploadVM;
import cn.norrozo.rrt.data.bean.FollowUser;
import cn.norrozo.rrt.data.bean.ForWardLogVM;
import cn.norrozo.rrt.data.bean.GankBeautyResult;
import cn.norrozo.rrt.data.bean.GroupMember;
import cn.norrozo.rrt.data.bean.GroupResponse;
import cn.norrozo.rrt.data.bean.HuodongItem;
import cn.norrozo.rrt.data.bean.Jifen;
import cn.norrozo.rrt.data.bean.KeyValue;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.bean.LoginPost;
import cn.norrozo.rrt.data.bean.LoginResponse;
import cn.norrozo.rrt.data.bean.MessageLog;
import cn.norrozo.rrt.data.bean.NewFriend;
import cn.norrozo.rrt.data.bean.NewResource;
import cn.norrozo.rrt.data.bean.NewTeacherPermission;
import cn.norrozo.rrt.data.bean.NewsCollect;
import cn.norrozo.rrt.data.bean.NewsComment;
import cn.norrozo.rrt.data.bean.NewsCommentReply;
import cn.norrozo.rrt.data.bean.NewsCommentReplyInput;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.data.bean.NewsLike;
import cn.norrozo.rrt.data.bean.NewsTag;
import cn.norrozo.rrt.data.bean.NoticeClass;
import cn.norrozo.rrt.data.bean.NoticeData;
import cn.norrozo.rrt.data.bean.NoticeGroupItem;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.ParentsSchool;
import cn.norrozo.rrt.data.bean.QiniuItem;
import cn.norrozo.rrt.data.bean.ReadingDetail;
import cn.norrozo.rrt.data.bean.ReadingRecord;
import cn.norrozo.rrt.data.bean.ReadingSuggest;
import cn.norrozo.rrt.data.bean.ReadingTask;
import cn.norrozo.rrt.data.bean.ReadingTaskSubmit;
import cn.norrozo.rrt.data.bean.RecipeBody;
import cn.norrozo.rrt.data.bean.SchoolActivityUser;
import cn.norrozo.rrt.data.bean.SchoolArchive;
import cn.norrozo.rrt.data.bean.SchoolDynamic;
import cn.norrozo.rrt.data.bean.SchoolHome;
import cn.norrozo.rrt.data.bean.SchoolHuodong;
import cn.norrozo.rrt.data.bean.SchoolPhoto;
import cn.norrozo.rrt.data.bean.SdkAlbum;
import cn.norrozo.rrt.data.bean.SdkArticle;
import cn.norrozo.rrt.data.bean.SdkCommentOutput;
import cn.norrozo.rrt.data.bean.SdkPraiseUser;
import cn.norrozo.rrt.data.bean.SdkUserHome;
import cn.norrozo.rrt.data.bean.ShakeHistory;
import cn.norrozo.rrt.data.bean.Subject;
import cn.norrozo.rrt.data.bean.SystemLog;
import cn.norrozo.rrt.data.bean.TaskDetail;
import cn.norrozo.rrt.data.bean.TaskFeedback;
import cn.norrozo.rrt.data.bean.TaskSubmit;
import cn.norrozo.rrt.data.bean.TeacherModel;
import cn.norrozo.rrt.data.bean.TeacherRole;
import cn.norrozo.rrt.data.bean.TextResponse;
import cn.norrozo.rrt.data.bean.TopNews;
import cn.norrozo.rrt.data.bean.UploadResponse;
import cn.norrozo.rrt.data.bean.UploadToken;
import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserInfo;
import cn.norrozo.rrt.data.bean.UserProfileInput;
import cn.norrozo.rrt.data.bean.UserProfileOutput;
import cn.norrozo.rrt.data.bean.UserRole;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.UserspaceCount;
import cn.norrozo.rrt.data.bean.VideoItem;
import cn.norrozo.rrt.data.bean.VideoLike;
import cn.norrozo.rrt.data.bean.VideoRecomment;
import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.data.bean.WechatUserInfo;
import cn.norrozo.rrt.data.bean.Weekinfo;
import cn.norrozo.rrt.data.bean.WrongBookItem;
import cn.norrozo.rrt.data.bean.WrongBookSubmit;
import cn.norrozo.rrt.data.bean.XunkeCurrentSerial;
import cn.norrozo.rrt.data.bean.XunkeLesson;
import cn.norrozo.rrt.data.post.AlbumEdit;
import cn.norrozo.rrt.data.post.AppReplace;
import cn.norrozo.rrt.data.post.AppStatus;
import cn.norrozo.rrt.data.post.ClassAlbumInput;
import cn.norrozo.rrt.data.post.ClassColumnPost;
import cn.norrozo.rrt.data.post.ClassImagesDynamic;
import cn.norrozo.rrt.data.post.ClassModify;
import cn.norrozo.rrt.data.post.ClassPhotoCommentPost;
import cn.norrozo.rrt.data.post.DynamicCommentPost;
import cn.norrozo.rrt.data.post.DynamicListPost;
import cn.norrozo.rrt.data.post.DynamicPraisePost;
import cn.norrozo.rrt.data.post.FriendRequest;
import cn.norrozo.rrt.data.post.GroupChange;
import cn.norrozo.rrt.data.post.GroupRename;
import cn.norrozo.rrt.data.post.MessageGroup;
import cn.norrozo.rrt.data.post.NewsCommentInput;
import cn.norrozo.rrt.data.post.NewsTracking;
import cn.norrozo.rrt.data.post.NoticeFeedback;
import cn.norrozo.rrt.data.post.Password;
import cn.norrozo.rrt.data.post.PersonColumnPost;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.data.post.RefuseFriend;
import cn.norrozo.rrt.data.post.ScreenWrap;
import cn.norrozo.rrt.data.post.SdkArticleInput;
import cn.norrozo.rrt.data.post.SdkComment;
import cn.norrozo.rrt.data.post.SdkPraise;
import cn.norrozo.rrt.data.post.ShakeUserPost;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.notice.ClassInfo;
import cn.norrozo.rrt.ui.notice.ClassMember;
import cn.norrozo.rrt.ui.notice.response.NoticeGroupp;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;

import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Holds no fields and no default methods; every member is an abstract request declaration. To add
 * an endpoint, add another annotated method that returns Single. Retrofit checks a method's
 * annotations when it turns that method into a request, which happens on first call unless eager
 * validation is on. A malformed declaration therefore throws IllegalArgumentException at that
 * point, not at compile time.
 */
public interface Api {
    /**
     * 用户个人信息
     */
    @GET("user/get/{userId}")
    Single<AeduResponse<UserProfileOutput>> user_profile(@Path("userId") long userId, @Query("Parameters") String Parameters);

    /**
     * 用户信息编辑
     */
    @POST("user/profile/edit")
    Single<AeduResponse> user_editProfile(@Body UserProfileInput user);

    @Multipart
    @POST("face/phoneupload")
    Single<AeduResponse> profile_fileUpload(@Part MultipartBody.Part part);

    @POST("messages/like/{detailId}")
    Single<AeduResponse> noticeLike(@Path("detailId") long detailId, @Query("isLike") boolean isLike);

    @GET("schools/msgNum")
    Single<AeduResponse<Integer>> noticeLimit();

    /**
     * teacherId is a primitive long, so it is always sent, including a value of zero.
     */
    @GET("users/notify/teacherList-byTeacher")
    Single<AeduResponse<List<TeacherModel>>> usersTeacherList(@Query("teacherId") long teacherId);

    @GET("users/userinfo-by-search")
    Single<AeduResponse<List<AeduUser>>> searchUser(@Query("keyWord") String keyWord);

    @GET("message/latest-feedback-received-count")
    Single<AeduResponse<NoticeData>> latestNotice(@Query("msgTypes") String msgTypes);

    /**
     * Boxed Boolean and String arguments are optional: passing null drops that key from the query
     * entirely. pageIndex and pageSize are primitives and always present. Example: (1, 20, null,
     * "1", true) produces pageIndex=1&pageSize=20&msgTypes=1&isUpdateReadStatus=true, in parameter
     * order, with no isStarred key at all.
     */
    @GET("messages/received-list")
    Single<AeduResponse<List<NoticeItem>>> noticeReceive(@Query("pageIndex") int pageIndex,
                                                         @Query("pageSize") int pageSize,
                                                         @Query("isStarred") Boolean isStarred,
                                                         @Query("msgTypes") String msgTypes,
                                                         @Query("isUpdateReadStatus") Boolean isUpdateReadStatus);

    @GET("classes/class-by-classMaster-noException")
    Single<AeduResponse<ClassInfo>> teacherClass();

    @POST("messagepush/sign-list")
    Single<AeduResponse<List<String>>> pushTags();

    /**
     * The feedback object becomes the request body through the configured converter, while
     * detailId fills the path.
     */
    @POST("message/feedback-v2/{detailId}")
    Single<AeduResponse> noticeFeedback(@Path("detailId") long detailId, @Body NoticeFeedback feedback);

    @GET("users/notify/classAndClassMembers")
    Single<AeduResponse<List<NoticeClass>>> noticeClasses(@Query("teacherId") long teacherId);

    /**
     * The Java parameter is named classId, but its value is sent under the teacherId query key,
     * and types is sent as groupType. Only the names in the annotations reach the server, so
     * callers must pass a value that suits teacherId.
     */
    @GET("users/teacher-groupAndMembers")
    Single<AeduResponse<List<NoticeGroupItem>>> noticeGroups(@Query("teacherId") long classId, @Query("groupType") int types);

    /**
     * msgType is a boxed Integer; null omits it from the query, whereas a number filters by that
     * value.
     */
    @GET("message/sent-list")
    Single<AeduResponse<NoticeSendList>> sendList(@Query("pageIndex") int pageIndex,
                                                  @Query("pageSize") int pageSize,
                                                  @Query("msgType") Integer msgType
    );

    /**
     * The batch id travels in the query string of a POST with an empty body. The payload is left
     * as a generic Object.
     */
    @POST("message/sent-repush")
    Single<AeduResponse<Object>> noticeRepush(@Query("batchId") String batchId);

    /**
     * batchId is a String path value, so Retrofit percent-encodes characters such as '/' or spaces
     * in it instead of letting them add path segments.
     */
    @GET("message/sent-classes/{batchId}")
    Single<AeduResponse<List<NoticeGroupp>>> noticeResponseGroups(@Path("batchId") String batchId);

    @GET("users/parent-school")
    Single<AeduResponse<List<ParentsSchool>>> parentSchool(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Phone, code and business type are all query parameters, so they appear in the request URL,
     * not in the POST body, which is empty. A null String argument is left out of the query.
     */
    @POST("smslogin/verification-code/check")
    Single<AeduResponse<List<UserAccount>>> checkVerificationCode(@Query("phone") String phone
            , @Query("code") String code
            , @Query("businessType") String businessType
    );

    /**
     * Same parameter style as checkVerificationCode, but without the code. The payload type is not
     * declared.
     */
    @POST("smslogin/verification-code")
    Single<AeduResponse> sendVerificationCode(@Query("phone") String phone
            , @Query("businessType") String businessType
    );

    /**
     * 短信登录
     */
    @GET("smslogin/verification-code/login")
    Single<AeduResponse<LoginResponse>> smsLogin(@Query("phone") String phone
            , @Query("code") String code
            , @Query("userId") long userId
            , @Query("deviceNumber") String deviceNumber
            , @Query("osType") String osType
    );


    /**
     * Takes no arguments and decodes the payload as a single TeacherRole object, not a list.
     */
    @GET("api/basicdata/teacherrole")
    Single<AeduResponse<TeacherRole>> grades();

    /**
     * bookName is optional: null leaves it out of the query. The two paging values are always
     * sent.
     */
    @GET("booktask/recommendlist")
    Single<AeduResponse<List<ReadingSuggest>>> recommendList(@Query("bookName") String bookName
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @POST("booktask/task-publish")
    Single<AeduResponse<Object>> addReadingTask(@Body ReadingTaskSubmit task);

    /**
     * statusId is boxed, so null requests the list with no status key at all.
     */
    @GET("booktask/mytask")
    Single<AeduResponse<List<ReadingTask>>> mytask(@Query("statusId") Integer statusId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("booktask/task-info")
    Single<AeduResponse<ReadingDetail>> taskInfo(@Query("taskId") String taskId);

    @GET("booktask/task-classlist")
    Single<AeduResponse<List<ClassItem>>> taskClassList(@Query("taskId") String taskId);


    /**
     * studentId is a boxed Long; passing null sends only bookId.
     */
    @GET("booktask/student-bookrecordinfo")
    Single<AeduResponse<ReadingRecord>> recordInfo(@Query("bookId") String bookId, @Query("studentId") Long studentId);

    /**
     * The leading slash makes this path absolute within the host. It resolves from the host root
     * and discards any path the base URL carries, unlike the neighbouring booktask calls, which
     * append to that path. Example: with a base path of /api/, this hits
     * /booktask/submitbookcomment, while submitReadRecord hits /api/booktask/submitreadrecord.
     */
    @POST("/booktask/submitbookcomment")
    Single<AeduResponse<Object>> submitBookComment(@Body BookReadCommentPublishModel model);

    /**
     * Uses the same model type as submitBookComment; only the endpoint differs.
     */
    @POST("booktask/submitreadrecord")
    Single<AeduResponse<Object>> submitReadRecord(@Body BookReadCommentPublishModel model);

    @POST("booktask/submitcounter")
    Single<AeduResponse<Object>> submitCounter(@Body CounterDetail counter);

    /**
     * Unlike mytask, the status filter here goes under the key status, not statusId. It is omitted
     * when null.
     */
    @GET("booktask/task-list-teacher")
    Single<AeduResponse<List<ReadingTask>>> taskListTeacher(@Query("status") Integer status
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("booktask/bookinfo")
    Single<AeduResponse<BookItem>> bookinfo(@Query("bookId") String bookId);

    /**
     * objectType is optional (null omits it); objectId is a String and is always expected.
     */
    @GET("booktask/record-userlist")
    Single<AeduResponse<List<BookCommentUser>>> recordUserList(@Query("objectId") String objectId, @Query("objectType") Integer objectType);

    /**
     * studentId is boxed, so null sends only the paging values.
     */
    @GET("booktask/student-bookrecordlist")
    Single<AeduResponse<List<ReadingRecord>>> recordList(@Query("studentId") Long studentId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * classId is a boxed Long, and a null value sends the request with no query at all.
     */
    @GET("api/basicdata/studentlist")
    Single<AeduResponse<List<ClassMember>>> studentlist(@Query("classId") Long classId);


    @GET("booktask/statictics-supperlist-class")
    Single<AeduResponse<List<ClassMember>>> staticSupperClass(@Query("classId") Long classId
            , @Query("yearMonth") String yearMonth
    );

    /**
     * gradeId and classType are boxed and dropped from the query when null. yearMonth is dropped
     * when null too, while the two paging values always go out.
     */
    @GET("booktask/statictics-supperlist-gradeschool")
    Single<AeduResponse<List<ClassMember>>> staticSupperSchool(@Query("gradeId") Long gradeId
            , @Query("yearMonth") String yearMonth
            , @Query("classType") Integer classType
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );


    /**
     * Paging here uses the key page, not pageIndex as in most list calls. fansorfollow is a
     * primitive int and always sent.
     */
    @GET("fansorfollow")
    Single<AeduResponse<List<FollowUser>>> fansOrFollow(@Query("userId") long userId
            , @Query("fansorfollow") int fansorfollow
            , @Query("page") int page
            , @Query("pageSize") int pageSize
    );

    /**
     * Both values go in the query of an empty-bodied POST. followType is a primitive boolean and
     * always present.
     */
    @POST("follow")
    Single<AeduResponse<Object>> followUser(@Query("userId") long userId, @Query("followType") boolean followType);

    @GET("SignAndFans")
    Single<AeduResponse<UserInfo>> signAndFuns(@Query("userId") long userId);

    @POST("users/binding-phone")
    Single<AeduResponse> usersBindingPhone(@Query("phone") String phone);

    @GET("api/basicdata/classsubjectlist")
    Single<AeduResponse<List<ClassItem>>> classsubjectlist();

    /**
     * The course id fills the path; the response payload is decoded as a VideoLike.
     */
    @POST("courses/{id}/collections")
    Single<AeduResponse<VideoLike>> video_like(@Path("id") long id);

    /**
     * The payload is nested twice: AeduResponse wraps a ListResponse, which in turn holds the
     * VideoItem entries. searchKeywords is omitted when null.
     */
    @GET("courses/collections")
    Single<AeduResponse<ListResponse<VideoItem>>> video_likes(@Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
            , @Query("searchKeywords") String searchKeywords
    );

    @GET("recommendations/auto-recommended-courses")
    Single<AeduResponse<List<VideoRecomment>>> video_recommendations();

    /**
     * statusId and isMy are boxed and vanish from the query when null; paging is always sent.
     */
    @GET("api/task/teacher/plan/list")
    Single<AeduResponse<List<ApiTask>>> teacherTaskList(@Query("statusId") Integer statusId
            , @Query("isMy") Boolean isMy
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @POST("api/task/teacher/plan/remove")
    Single<AeduResponse<Object>> removeTasks(@Query("planId") String planId);

    @GET("Activitys/list")
    Single<AeduResponse<ListResponse<HuodongItem>>> huodongList(@Query("filterType") String filterType);

    @GET("api/task/student/plan/info")
    Single<AeduResponse<TaskDetail>> taskStudentDetail(@Query("planId") String planId);

    @GET("api/task/teacher/plan/info")
    Single<AeduResponse<TaskDetail>> taskTeacherDetail(@Query("planId") String planId);

    /**
     * All three values are primitives, so isSubmit and classId are always sent, even as false or
     * zero.
     */
    @GET("api/task/base/plan/log")
    Single<AeduResponse<List<ApiTaskByStudent>>> taskFeedbackList(@Query("planId") String planId
            , @Query("isSubmit") boolean isSubmit
            , @Query("classId") long classId
    );

    /**
     * subjectId is a boxed Long; null requests tasks for every subject the server returns.
     */
    @GET("api/task/student/plan/list")
    Single<AeduResponse<List<ApiTask>>> studentTaskList(@Query("statusId") Integer statusId
            , @Query("subjectId") Long subjectId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("api/basicdata/studentsubjectlist")
    Single<AeduResponse<List<Subject>>> taskSubjectList();

    @POST("api/task/student/plan/submit")
    Single<AeduResponse<Object>> taskFeedback(@Body TaskFeedback taskFeedback);

    @POST("api/task/teacher/plan/create")
    Single<AeduResponse<Object>> createTask(@Body TaskSubmit task);

    /**
     * PUT whose class id comes from the path and whose changes come from the converter-encoded
     * ClassModify body.
     */
    @PUT("classes/{classId}")
    Single<AeduResponse> classInfo(@Path("classId") long classId, @Body ClassModify modify);

    /**
     * userRole is boxed, so null sends only classId.
     */
    @GET("classes/members")
    Single<AeduResponse<List<ClassMember>>> classMembers(@Query("classId") long classId, @Query("userRole") Integer userRole);

    /**
     * DELETE with both ids in the path and no request body.
     */
    @DELETE("classes/{classId}/members/{userId}")
    Single<AeduResponse> classMemberRemove(@Path("classId") long classId, @Path("userId") long userId);


    @GET("classes/member-classes")
    Single<AeduResponse<List<ClassInfo>>> memberClasses(@Query("isSubjectClass") boolean isSubjectClass);

    @GET("classes/subject-classes")
    Single<AeduResponse<List<NoticeClass>>> workClasses();

    @GET("students")
    Single<AeduResponse<List<Subject>>> countBySubjects();

    @GET("classes/type")
    Single<AeduResponse<List<ClassChoice>>> classTypes(@Query("schoolType") String schoolType);

    @GET("classes/grade-year")
    Single<AeduResponse<List<ClassChoice>>> classGradeYear(@Query("classType") String typeId);

    /**
     * Mixes a path value with query paging; the payload is a ListResponse of members inside the
     * envelope.
     */
    @GET("classes/{classId}/member-apply/newbies")
    Single<AeduResponse<ListResponse<ClassMember>>> classNewbies(@Path("classId") long classId,
                                                                 @Query("pageIndex") int pageIndex,
                                                                 @Query("pageSize") int pageSize);

    /**
     * Both values travel in the query of an empty-bodied POST; verify is always sent as true or
     * false.
     */
    @POST("classes/verify")
    Single<AeduResponse> classVerify(@Query("id") long id, @Query("verify") boolean verify);


    /**
     * The ForWardLogVM object becomes the whole request body.
     */
    @POST("forward-log-nt-v1")
    Single<AeduResponse> forwardLog(@Body ForWardLogVM forwardLogVM);

    @GET("users/GetFollows")
    Single<AeduResponse<List<ContactModel>>> getFollows();

    /**
     * Posts a NoticeInput body; studentNotice and homework post the same type to other endpoints.
     */
    @POST("notifyMsg/PostPublishToTeacherV1")
    Single<AeduResponse> teacherNotice(@Body NoticeInput input);

    @POST("notifyMsg/PostPublishToClassSomeV1")
    Single<AeduResponse> studentNotice(@Body NoticeInput input);

    @GET("sourcelist")
    Single<AeduResponse<List<KeyValue>>> sourcelist();

    @GET("subjectlist")
    Single<AeduResponse<List<KeyValue>>> subjectlist();

    @POST("save-question")
    Single<AeduResponse<Object>> saveQuestion(@Body WrongBookSubmit submit);

    @GET("list-question")
    Single<AeduResponse<List<WrongBookItem>>> listQuestions(@Query("startTime") String startTime
            , @Query("endTime") String endTime
            , @Query("subjectName") String subjectName
            , @Query("sourceId") Integer sourceId
            , @Query("studentId") Long studentId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @POST("remove-question")
    Single<AeduResponse<Object>> removeQuestion(@Query("qIds") String ids);

    @GET("discussion-group/Get-GroupInfo/{groupId}")
    Single<AeduResponse<DiscussionGroup>> discussionGroup(@Path("groupId") String groupId);

    @POST("discussion-group/Rename-Group")
    Single<AeduResponse> discussionGroupRename(@Body GroupRename rename);

    @POST("discussion-group/Delete-group/{groupGID}")
    Single<AeduResponse> discussionGroupDelete(@Path("groupGID") String groupGID);

    @POST("discussion-group/Exit-FromGroup/{groupGID}")
    Single<AeduResponse> discussionGroupExit(@Path("groupGID") String groupGID);

    @POST("discussion-group/Add-Member-ToGroup")
    Single<AeduResponse> discussionGroupMemberAdd(@Body GroupChange change);

    @POST("discussion-group/Delete-Member-FromGroup")
    Single<AeduResponse> discussionGroupMemberDelete(@Body GroupChange change);

    /**
     * The body type is the DiscussionGroup from the post package, written fully qualified because
     * the bean package's DiscussionGroup is already imported for discussionGroup.
     */
    @POST("discussion-group/Create-group")
    Single<AeduResponse<GroupResponse>> discussionGroupNew(@Body cn.norrozo.rrt.data.post.DiscussionGroup group);


    @GET("resource/PushLogs")
    Single<AeduResponse<List<NewResource>>> resource(@Query("classId") long classId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * The whole list becomes the request body through the configured converter.
     */
    @POST("users/saveuserappgroup")
    Single<AeduResponse<Object>> saveAppCats(@Body List<AppS> apps);

    /**
     * groupId is optional (null omits it), but userRole is a primitive and always sent.
     */
    @GET("users/userappgroup-members")
    Single<AeduResponse<List<WebApp>>> appList(@Query("groupId") Long groupId
            , @Query("userRole") int userRole
            , @Query("systemType") String systemType
    );

    /**
     * The path names a fixed .json file, and the file's content is still decoded through the
     * AeduResponse envelope.
     */
    @GET("api_guest_apps_yaxuetang.json")
    Single<AeduResponse<List<WebApp>>> guestYaxuetangApps();

    @POST("userappmsgstatus/StatusList")
    Single<AeduResponse<List<WebApp>>> appNotices();

    @POST("userappmsgstatus/SetStatus")
    Single<AeduResponse> readWebApp(@Query("appId") long appId);

    /**
     * The annotation holds a complete URL, so Retrofit ignores the base URL for this call and
     * requests that address as written. Changing the base URL does not affect this method.
     */
    @GET("http://mobileapi.example/config/applist5_0_android_preschool.txt")
    Single<AeduResponse<List<UserRole>>> preschoolApps();

    @GET("mobile/login/app5_0")
    Single<AeduResponse<List<UserRole>>> myapps(@Query("osType") String osType);

    /**
     * Overloaded with the no-argument form below: this one adds weekNum to the query, the other
     * sends the same path with no query.
     */
    @GET("api/app/foodbook/v1/foodbook-list")
    Single<AeduResponse<List<DayRecipe>>> foodbookList(@Query("weekNum") int weekNum);

    @GET("api/app/foodbook/v1/foodbook-list")
    Single<AeduResponse<List<DayRecipe>>> foodbookList();

    /**
     * Overloaded like foodbookList: this form sends weekNum, the next one sends none.
     */
    @GET("api/app/foodbook/v1/weeklist")
    Single<AeduResponse<Weekinfo>> weeklist(@Query("weekNum") int weekNum);

    @GET("api/app/foodbook/v1/weeklist")
    Single<AeduResponse<Weekinfo>> weeklist();

    @POST("api/app/foodbook/v1/foodbook-save")
    Single<AeduResponse<Object>> foodbookSave(@Body RecipeBody recipe);

    /**
     * All phones go in a single String value under one phones key.
     */
    @GET("users/phone-users")
    Single<AeduResponse<List<AeduUser>>> phoneUsers(@Query("phones") String phones);

    @GET("users/accounts")
    Single<AeduResponse<List<UserAccount>>> getUsersByPhone(@Query("phone") String phone);

    @GET("app/v1/userapplist_all")
    Single<AeduResponse<List<AppGroup>>> teacherAppCats();

    @GET("app/v1/userhomeapps_top")
    Single<AeduResponse<List<WebApp>>> homeHotApps();

    /**
     * Sends the list of statuses as the request body.
     */
    @POST("app/v1/userhomeapps_setstatus")
    Single<AeduResponse> setTeacherAppCats(@Body List<AppStatus> statuses);

    @POST("app/v1/userhomeapps_top_replace")
    Single<AeduResponse> replaceHomeHotApp(@Body AppReplace replace);

    /**
     * token is sent in the query string; null values of sites or token are omitted, while type is
     * always present.
     */
    @GET("adv/display/getlist")
    Single<AeduResponse<List<Advertisement>>> ads(@Query("sites") String sites
            , @Query("token") String token
            , @Query("type") int type
    );

    /**
     * The payload is decoded as a single boxed Long.
     */
    @POST("jpush-group/sync")
    Single<AeduResponse<Long>> syncGroup(@Body MessageGroup group);

    @GET("users/group-users")
    Single<AeduResponse<List<GroupMember>>> systemGroupMembers(@Query("groupId") String groupId);

    @POST("users/desk/agree/friend")
    Single<AeduResponse> agreeFriend(@Query("applyId") long applyId);

    @POST("users/desk/reject/friend")
    Single<AeduResponse> refuseFriend(@Body RefuseFriend refuse);

    @POST("users/desk/add/friend")
    Single<AeduResponse> addFriend(@Body FriendRequest friend);

    /**
     * DELETE with the friend's id in the query and no body.
     */
    @DELETE("users/desk/delete/friend")
    Single<AeduResponse> removeFriend(@Query("friendUserId") long friendUserId);

    @GET("users/desk/friend/logs")
    Single<AeduResponse<List<NewFriend>>> friendLogs();

    @FormUrlEncoded
    @POST("valid/mobilecheck/{userId}")
    Single<AeduResponse<CheckLoginSolid>> checkLogin(@Path("userId") long userId, @Field("deviceSerial") String deviceSerial);

    @POST("logout/mobile/v1")
    Single<AeduResponse> passport2_logout();

    /**
     * PUT whose only content is the converter-encoded Password object.
     */
    @PUT("users/new/reset/password")
    Single<AeduResponse> password(@Body Password password);

    /**
     * Unlike smsLogin, the credentials travel in the request body, not the query, and the payload
     * decodes to the same LoginResponse type.
     */
    @POST("mobile/login_v1")
    Single<AeduResponse<LoginResponse>> nmLogin(@Body LoginPost loginPost);

    @POST("checkin")
    Single<AeduResponse<Object>> checkin();

    @POST("post-mutilate-withtime")
    Single<AeduResponse<Object>> pageStat(@Body ScreenWrap wrap);

    /**
     * Note the parameter order: pageSize comes before pageIndex, so positional callers must pass
     * the size first.
     */
    @GET("messages/msgReplyList")
    Single<AeduResponse<List<TextResponse>>> msgReplyList(@Query("pageSize") int pageSize, @Query("pageIndex") int pageIndex);

    @POST("message/add-point")
    Single<AeduResponse> addPoint();

    @POST("notifyMsg/PostPublishToClassesV5_0")
    Single<AeduResponse> homework(@Body NoticeInput recipe);

    @GET("users/teacher-msgpermission")
    Single<AeduResponse<List<NewTeacherPermission>>> teachcrPermission(@Query("teacherId") long teacherId);

    /**
     * The payload is a ListResponse of SystemLog inside the envelope.
     */
    @GET("messageLog/systemLog/list")
    Single<AeduResponse<ListResponse<SystemLog>>> systemLogList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Issues exactly the same request as dynamicLogHome, with the same path, no arguments and the
     * MessageLog payload.
     */
    @GET("message/dynamicLog/home")
    Single<AeduResponse<MessageLog>> systemLogHome();

    /**
     * Fetches one entry by lineId; the payload is a single SystemLog, not a list.
     */
    @GET("messageLog/systemLog/details")
    Single<AeduResponse<SystemLog>> systemLogOne(@Query("lineId") long lineId);

    @POST("messageLog/set-all-systemlog-Read")
    Single<AeduResponse<Object>> systemLogSetAllRead();

    @GET("micro-comment/quiz-records")
    Single<AeduResponse<ShakeHistory>> shakeHistory();

    /**
     * Shares its path with shakeHistory, but as a POST carrying a ShakeUserPost body.
     */
    @POST("micro-comment/quiz-records")
    Single<AeduResponse> quizRecords(@Body ShakeUserPost post);

    /**
     * effectiveTime is a primitive int and always sent; its unit is decided by the server.
     */
    @GET("api/filesystem/GetUploadUrl")
    Single<AeduResponse<UploadToken>> uploadToken(@Query("effectiveTime") int effectiveTime);

    @GET("users/qiniu-cloundSetting")
    Single<AeduResponse<QiniuItem>> qiniuFileKey(@Query("filename") String filename);

    /**
     * The argument is sent as the Content-Encoding request header, not as a query value; Retrofit
     * leaves the header out when it is null.
     */
    @GET("users/desk-linkMan-group")
    Single<AeduResponse<ContactSolid>> contact(@Header("Content-Encoding") String Content_Encoding);

    /**
     * 微信用户信息接口
     */
    @GET("wechat/user-info")
    Single<AeduResponse<WechatUserInfo>> wechatUser(@Query("code") String code);

    /**
     * The user id fills the path; the payload is a single Jifen object.
     */
    @GET("integral/user/get/{userId}")
    Single<AeduResponse<Jifen>> jifen(@Path("userId") long userId);


    //region 课表
    @GET("basedata/current-serial")
    Single<AeduResponse<XunkeCurrentSerial>> xunke_currentSerial(@Query("token") String token);

    /**
     * token is sent in the query. The Java parameter schoolid goes out under the key schoolId, and
     * all numeric values are primitives, so they are always present.
     */
    @GET("basedata/subject-teacher")
    Single<AeduResponse<XunkeLesson>> xunke_Lesson(@Query("token") String token, @Query("classId") long classId
            , @Query("weekDay") int weekDay
            , @Query("serial") int serial
            , @Query("schoolId") long schoolid
    );
    //endregion

    @GET("news-categories")
    Single<AeduResponse<List<NewsTag>>> newsCategories(@Query("qs.isActive") boolean qsIsActive);

    /**
     * The news id fills the path; isHotspot is a primitive and always sent as true or false.
     */
    @GET("news/{newsId}/comments")
    Single<AeduResponse<ListResponse<NewsComment>>> comments(@Path("newsId") long newsId
            , @Query("isHotspot") boolean isHotspot
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * Two path values identify the comment; the paging and hotspot flag follow in the query.
     */
    @GET("news/{newsId}/comments/{commentId}/replies")
    Single<AeduResponse<ListResponse<NewsCommentReply>>> commentReplies(@Path("newsId") long newsId,
                                                                        @Path("commentId") long commentId,
                                                                        @Query("isHotspot") boolean isHotspot,
                                                                        @Query("pageIndex") int pageIndex,
                                                                        @Query("pageSize") int pageSize);

    @POST("news/{newsId}/collections")
    Single<AeduResponse<NewsCollect>> postCollection(@Path("newsId") long newsId);

    @POST("tracking/clicks")
    Single<AeduResponse> tracking(@Body NewsTracking tracking);

    /**
     * Empty-bodied POST addressed only by the two path ids; the payload is a NewsLike.
     */
    @POST("news/{newsId}/comments/{commentId}/likes")
    Single<AeduResponse<NewsLike>> commentThumb(@Path("newsId") long newsId
            , @Path("commentId") long commentId
    );

    /**
     * The news id fills the path and the comment content is the body.
     */
    @POST("news/{newsId}/comments")
    Single<AeduResponse> postComments(@Path("newsId") long newsId
            , @Body NewsCommentInput input);

    @POST("news/{newsId}/comments/{commentId}/replies")
    Single<AeduResponse> commentReply(@Path("newsId") long newsId
            , @Path("commentId") long commentId
            , @Body NewsCommentReplyInput input);

    /**
     * categoryId, subCategoryId and searchKeywords are each omitted when null, so passing all
     * three as null requests the unfiltered list for that page.
     */
    @GET("news/app")
    Single<AeduResponse<ListResponse<NewsItem>>> newsList(@Query("categoryId") Long categoryId
            , @Query("subCategoryId") Long subCategoryId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize, @Query("searchKeywords") String searchKeywords
    );

    @GET("news/collections")
    Single<AeduResponse<ListResponse<NewsItem>>> collections(@Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize, @Query("searchKeywords") String searchKeywords
    );

    /**
     * Unlike newsList, this offers no filters, only paging.
     */
    @GET("news/app/hotspots")
    Single<AeduResponse<ListResponse<NewsItem>>> hotspots(@Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * Three nested path ids select a single reply. Changing the order of the arguments changes
     * which id lands in which segment.
     */
    @POST("news/{newsId}/comments/{commentId}/replies/{replyId}/likes")
    Single<AeduResponse<NewsLike>> commentReplyThumb(@Path("newsId") long newsId
            , @Path("commentId") long commentId
            , @Path("replyId") long replyId
    );

    /**
     * All category ids go in one String under categoryIds; the payload is a list of TopNews.
     */
    @GET("news/latest-one-news")
    Single<AeduResponse<List<TopNews>>> topNewsList(@Query("categoryIds") String categoryIds);

    @GET("news/{id}/details")
    Single<AeduResponse<NewsItem>> newsDetail(@Path("id") long id);

    /**
     * bizType rides in the query, while the multipart body carries only the file part. The payload
     * is a list even for one upload.
     */
    @Multipart
    @POST("public/files/upload_v2")
    Single<AeduResponse<List<FileUploadVM>>> fileUploadsingle(@Query("bizType") String bizType, @Part MultipartBody.Part part);

    @Multipart
    @POST
    Single<AeduResponse<UploadResponse>> uploadFile(@Url String url, @Part MultipartBody.Part part);

    @POST("communityDynamic/log-comment")
    Single<AeduResponse<CommentResponse>> logComment(@Body DynamicCommentPost comment);

    @POST("messageLog/dynamicLog/set-read")
    Single<AeduResponse> dynamicSetRead(@Query("lineId") long lineId);

    /**
     * Both the id and the archiveSourceType value are Strings sent in the query.
     */
    @GET("communityDynamic/log-details")
    Single<AeduResponse<DynamicDetaill>> classLogDetails(@Query("id") String id, @Query("archiveSourceType") String type);

    @POST("communityDynamic/log-praise")
    Single<AeduResponse> thumbLog(@Body DynamicPraisePost praise);

    @POST("messageLog/dynamicLog/set-read-all")
    Single<AeduResponse> dynamicLogReadAll();

    /**
     * isEmpty is a primitive boolean and always present alongside lineId.
     */
    @POST("messageLog/dynamicLog/delete")
    Single<AeduResponse> dynamicLogDelete(@Query("lineId") long lineId, @Query("isEmpty") boolean isEmpty);

    @GET("messageLog/dynamicLog/list")
    Single<AeduResponse<List<DynamicLog>>> dynamicLogList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("message/dynamicLog/home")
    Single<AeduResponse<MessageLog>> dynamicLogHome();

    /**
     * Combines a request body with a query value. logId is boxed and omitted when null, leaving
     * only the DynamicListPost body.
     */
    @POST("Dynamic/list")
    Single<AeduResponse<List<ClassDynamic>>> classDynamicList(@Body DynamicListPost post, @Query("logId") Long logId);

    @POST("communityDynamic/create-class-photolog")
    Single<AeduResponse> createClassPhotolog(@Body ClassImagesDynamic classImages);

    @POST("communityDynamic/create-log-new-new")
    Single<AeduResponse> newLog(@Body ForWardLogVM logVM);

    /**
     * Each count is a primitive int, so all four are sent, even when zero.
     */
    @GET("communityDynamic/class-home")
    Single<AeduResponse<ClassHome>> classHome(@Query("classId") long classId
            , @Query("photoCount") int photoCount
            , @Query("archiveCount") int archiveCount
            , @Query("sourceCount") int sourceCount
    );

    @GET("communityDynamic/class-album-photos")
    Single<AeduResponse<List<UserSpacePhoto>>> classAlbumPhotos(@Query("albumId") long albumId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("communityDynamic/class-album-photo")
    Single<AeduResponse<ClassPhoto>> classAlbumPhoto(@Query("photoId") String photoId);

    @POST("communityDynamic/class-photo-comment")
    Single<AeduResponse<CommentResponse>> classPhotoComment(@Body ClassPhotoCommentPost comment);

    @GET("communityDynamic/class-archives")
    Single<AeduResponse<List<ClassArchiveBaseVM>>> classArchives(@Query("classId") long classId
            , @Query("categoryId") long categoryId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("communityDynamic/class-sources")
    Single<AeduResponse<List<ClassSource>>> classResources(@Query("classId") long classId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * Empty-bodied POST driven entirely by the two query values.
     */
    @POST("communityDynamic/delete")
    Single<AeduResponse> deleteDynamic(@Query("id") long id, @Query("archiveSourceType") String type);

    @GET("communityDynamic/class-classlist")
    Single<AeduResponse<List<ClassItem>>> dynamicClasses();

    @POST("communityDynamic/praisers")
    Single<AeduResponse<List<ClassPhotoPraise>>> praisers(@Body PraisePost post);

    @GET("communityDynamic/class-photo-praise")
    Single<AeduResponse> classPhotoPraise(@Query("photoId") String photoId);

    /**
     * All five values are primitives and always sent, one schoolId plus a count for each section.
     */
    @GET("communityDynamic/school-home")
    Single<AeduResponse<SchoolHome>> schoolHome(@Query("schoolId") long schoolId
            , @Query("announceCount") int announceCount
            , @Query("photoCount") int photoCount
            , @Query("activityCount") int activityCount
            , @Query("archiveCount") int archiveCount
    );

    @GET("communityDynamic/school-activities")
    Single<AeduResponse<List<SchoolHuodong>>> schoolActivities(@Query("schoolId") long schoolId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * 参加校园活动
     */
    @GET("communityDynamic/school-activity-enlist")
    Single<AeduResponse> schoolActivityEnlist(@Query("activitiesId") long activitiesId);

    /**
     * 获取校园活动详情
     */
    @GET("communityDynamic/school-activity")
    Single<AeduResponse<SchoolHuodong>> schoolActivity(@Query("activitiesId") long activitiesId);

    /**
     * 获取校园活动参与人（报名已参加）
     */
    @GET("communityDynamic/school-activity-actors")
    Single<AeduResponse<List<SchoolActivityUser>>> schoolActivityUsers(@Query("activitiesId") long activitiesId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * schoolId, albumId and paging are all primitives and always present.
     */
    @GET("communityDynamic/school-album-photos")
    Single<AeduResponse<List<UserSpacePhoto>>> schoolAlbumPhotos(@Query("schoolId") long schoolId
            , @Query("albumId") long albumId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    @GET("communityDynamic/school-photo-details")
    Single<AeduResponse<SchoolPhoto>> schoolAlbumPhoto(@Query("photoId") String photoId);

    @GET("communityDynamic/school-photo-praise")
    Single<AeduResponse> schoolPhotoPraise(@Query("photoId") String photoId);

    /**
     * Reuses ClassPhotoCommentPost as the body, the same type classPhotoComment sends.
     */
    @POST("communityDynamic/school-photo-comment")
    Single<AeduResponse<CommentResponse>> schoolPhotoComment(@Body ClassPhotoCommentPost comment);

    /**
     * 获取公告
     */
    @GET("communityDynamic/school-announcements")
    Single<AeduResponse<List<SchoolArchive>>> schoolAnnouncements(@Query("schoolId") long schoolId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * 获取校园档案列表
     */
    @GET("communityDynamic/school-archives")
    Single<AeduResponse<List<SchoolArchive>>> schoolArchives(@Query("schoolId") long schoolId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * 获取校园档案详情
     */
    @GET("communityDynamic/school-archive")
    Single<AeduResponse<DynamicDetaill>> schoolArchive(@Query("archiveId") long archiveId);

    /**
     * 获取校园新闻
     */
    @GET("communityDynamic/school-news")
    Single<AeduResponse<List<SchoolArchive>>> schoolNews(@Query("schoolId") long schoolId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * Takes only the school id and returns the album list unpaged.
     */
    @GET("communityDynamic/school-albums")
    Single<AeduResponse<List<LogAlbum>>> schoolAlbums(@Query("schoolId") long schoolId);

    /**
     * Posts a ClassAlbumInput; the payload is a ClassAlbumOutput.
     */
    @POST("communityDynamic/createorupdate-class-albums")
    Single<AeduResponse<ClassAlbumOutput>> communityDynamic_createorupdate_class_albums(@Body ClassAlbumInput input);

    @POST("communityDynamic/class-saveCategories")
    Single<AeduResponse<ArticleColumn>> classSaveCategories(@Body ClassColumnPost post);

    /**
     * The query key is spelled ablumId exactly as in the annotation, and the server receives that
     * spelling.
     */
    @GET("communityDynamic/delete-classAblum")
    Single<AeduResponse<Object>> deleteClassAlbum(@Query("ablumId") String ablumId, @Query("classId") long classId);

    @GET("communityDynamic/albumlist")
    Single<AeduResponse<List<LogAlbum>>> albumList(@Query("userId") long userId, @Query("classId") long classId);

    @GET("communityDynamic/delete-classArchive")
    Single<AeduResponse<Object>> deleteClassArchive(@Query("archiveId") String archiveId, @Query("classId") long classId);

    /**
     * The argument order is type, userId, classId, while articleAategories below takes userId,
     * type, classId. Positional calls must follow each method's own order.
     */
    @GET("communityDynamic/article-settings")
    Single<AeduResponse<ArticleChoice>> articlePrivacy(@Query("type") int type, @Query("userId") long userId, @Query("classId") long classId);

    @GET("communityDynamic/article-categories")
    Single<AeduResponse<List<ArticleColumn>>> articleAategories(@Query("userId") long userId, @Query("type") int type, @Query("classId") long classId);

    @GET("communityDynamic/delete-classPhoto")
    Single<AeduResponse<Object>> deleteClassPhoto(@Query("photoId") String photoId, @Query("classId") long classId);

    /**
     * Both ids are primitives and always sent; the payload is a list of ClassAuthorityModel
     * entries.
     */
    @GET("classes/authority")
    Single<AeduResponse<List<ClassAuthorityModel>>> classAuthority(@Query("classId") long classId, @Query("userId") long userId);

    @POST("dynamic/center/collectting")
    Single<AeduResponse<Object>> collectDynamic(@Body DynamicCollection collection);

    /**
     * Sends the same DynamicCollection body type as collectDynamic, to a different path.
     */
    @POST("dynamic/center/cancel-collectting")
    Single<AeduResponse<Object>> cancelCollectDynamic(@Body DynamicCollection collection);

    @GET("dynamic/center/collects")
    Single<AeduResponse<List<SchoolDynamic>>> schoolDynamicCollections(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Both ids are primitive longs, always present in the query.
     */
    @GET("comments")
    Single<AeduResponse<List<SdkCommentOutput>>> sdk_dynamic_comments(@Query("objectId") long objectId
            , @Query("tenantTypeId") long tenantTypeId
    );

    @GET("praisers")
    Single<AeduResponse<List<SdkPraiseUser>>> sdk_dynamic_praisers(@Query("objectId") long objectId
            , @Query("tenantTypeId") long tenantTypeId
    );

    /**
     * Unlike the other list calls near it, this one also sends a token in the query, along with
     * the comment and praise counts.
     */
    @GET("Dynamic/dynamic-list")
    Single<AeduResponse<List<UserDynamic>>> sdk_dynamic_dynamic_list(@Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
            , @Query("token") String token
            , @Query("commentNum") int commentNum
            , @Query("praiseNum") int praiseNum
    );

    /**
     * Returns a single UserDynamic selected by lineId.
     */
    @GET("dynamic-one")
    Single<AeduResponse<UserDynamic>> sdk_dynamic_one(@Query("lineId") long lineId);

    @GET("user-dynamic-list")
    Single<AeduResponse<List<UserDynamic>>> sdk_dynamic_user_dynamic_list(@Query("userId") long userId
            , @Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
            , @Query("commentNum") int commentNum
            , @Query("praiseNum") int praiseNum
    );

    @POST("sdk_photo/save-album")
    Single<AeduResponse> sdk_photo_save_album(@Body AlbumEdit post);

    /**
     * pageSize precedes pageIndex here, as in sdk_photo_photolist and
     * sdk_article_category_articlelist, so callers pass the size first.
     */
    @GET("sdk_photo/albumlist")
    Single<AeduResponse<List<SdkAlbum>>> sdk_photo_albumlist(@Query("ownerId") long ownerId
            , @Query("pageSize") int pageSize
            , @Query("pageIndex") int pageIndex
    );

    /**
     * DELETE with the album id in the query and no body.
     */
    @DELETE("sdk_photo/delete-album")
    Single<AeduResponse> sdk_photo_delete_album(@Query("albumId") long albumId);

    /**
     * The list of photo ids is the entire request body.
     */
    @POST("sdk_photo/delete-photos")
    Single<AeduResponse> sdk_photo_delete_photos(@Body List<Long> ids);

    /**
     * Paging order is size then index; ownerId and albumId come first.
     */
    @GET("sdk_photo/photolist")
    Single<AeduResponse<List<UserSpacePhoto>>> sdk_photo_photolist(@Query("ownerId") long ownerId
            , @Query("albumId") long albumId
            , @Query("pageSize") int pageSize
            , @Query("pageIndex") int pageIndex
    );

    @GET("sdk_photo/album")
    Single<AeduResponse<SdkAlbum>> sdk_photo_album(@Query("albumId") long albumId);

    @GET("sdk_photo/photo")
    Single<AeduResponse<UserSpacePhoto>> sdk_photo_photo(@Query("photoId") long photoId);

    /**
     * The album and batch details ride in the query string, and the multipart body holds only the
     * file part. Null String values among them are omitted; the primitives are always sent.
     */
    @Multipart
    @POST("sdk_photo/upload-image")
    Single<AeduResponse<String>> sdk_photo_upload(@Query("albumId") long albumId
            , @Query("albumName") String albumName
            , @Query("albumPrivacyStatus") int albumPrivacyStatus
            , @Query("batchId") String batchId
            , @Query("description") String description
            , @Query("isGeneratorDynamic") boolean isGeneratorDynamic
            , @Part MultipartBody.Part part
    );


    @GET("friend-dynamic-list")
    Single<AeduResponse<List<UserDynamic>>> sdk_dynamic_friend_dynamic_list(@Query("pageIndex") int pageIndex
            , @Query("pageSize") int pageSize
    );

    /**
     * The user id and both counts are primitives and always present.
     */
    @GET("myspace-home")
    Single<AeduResponse<SdkUserHome>> sdk_dynamic_myspace_home(@Query("userId") long userId
            , @Query("photoCount") int photoCount
            , @Query("blogCount") int blogCount
    );

    @GET("praiseComment-count")
    Single<AeduResponse<UserspaceCount>> sdk_dynamic_praiseCommentCount(@Query("ownerId") long ownerId);

    /**
     * The payload is decoded as a String.
     */
    @POST("praise-v1")
    Single<AeduResponse<String>> sdk_dynamic_praise(@Body SdkPraise sdkPraise);

    @POST("comment-v1")
    Single<AeduResponse<String>> sdk_dynamic_comment(@Body SdkComment sdkComment);

    /**
     * Paging order is pageSize then pageIndex, after the owner and category ids.
     */
    @GET("sdk_article/category-articlelist")
    Single<AeduResponse<List<SdkArticle>>> sdk_article_category_articlelist(@Query("ownerId") long ownerId
            , @Query("categoryId") long categoryId
            , @Query("pageSize") int pageSize
            , @Query("pageIndex") int pageIndex
    );

    @GET("sdk_article/categories")
    Single<AeduResponse<List<ArticleColumn>>> sdk_article_categories(@Query("ownerId") long ownerId);

    @GET("sdk_article/settings")
    Single<AeduResponse<ArticleChoice>> sdk_article_settings(@Query("userId") long userId);

    @GET("sdk_article/article")
    Single<AeduResponse<SdkArticle>> sdk_article_article(@Query("articleId") long articleId);

    /**
     * Posts a PersonColumnPost body; the payload is a String.
     */
    @POST("sdk_article/save-category")
    Single<AeduResponse<String>> sdk_article_save_category(@Body PersonColumnPost post);

    @DELETE("sdk_article/delete-category")
    Single<AeduResponse> sdk_article_delete_category(@Query("categoryId") long categoryId);

    @POST("sdk_article/create")
    Single<AeduResponse> sdk_article_create(@Body SdkArticleInput input);

    @DELETE("sdk_article/delete-article")
    Single<AeduResponse> sdk_article_delete_article(@Query("articleId") long articleId);

    /**
     * Decodes the body straight into GankBeautyResult with no AeduResponse envelope. number and
     * page fill the final two path segments, and the fixed segment before them, written with
     * Unicode escapes, is percent-encoded as UTF-8 when the URL is built.
     */
    @GET("data/\u798f\u5229/{number}/{page}")
    Single<GankBeautyResult> gank_getBeauties(@Path("number") int number, @Path("page") int page);

    /**
     * Decodes directly into AppInfoContent, with no envelope. version is a boxed Long, so null
     * sends the request with no v key.
     */
    @GET("rrt_info.json")
    Single<AppInfoContent> versionInfo(@Query("v") Long version);

    /**
     * Unlike versionInfo, v is a primitive long here and always present. The response goes through
     * the AeduResponse envelope with a String payload.
     */
    @GET("work_log.json")
    Single<AeduResponse<String>> workLog(@Query("v") long version);

}
