/*
 * Builds the home tab: a header with the signed-in user's avatar, name, role and school, an advert
 * pager hosted in a child fragment, a grid of app shortcuts read from cached defaults, a column of
 * info rows, and a recent-chat list. initView first fills the rows from cached MainInfoModel
 * values. It then starts network requests whose callbacks cache the newest item and refill the
 * same row views, so the row fields must be assigned before any update method runs. A background
 * thread polls connectivity every five seconds and posts codes to a handler, which shows or hides
 * the no-network banner. The hosting activity pushes chat updates in through the public chat
 * methods.
 */
package cn.norrozo.rrt.ui.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.ChatHistoryAdapter;
import cn.norrozo.rrt.adapter.GridNoticeAdapter;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.data.bean.AppList;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.MainInfoModel;
import cn.norrozo.rrt.data.bean.NewsModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.DBMessage;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.enums.AppIcon;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.UserManager;
import cn.norrozo.rrt.ui.auth.fragment.AdvertisingFragment;
import cn.norrozo.rrt.ui.desk.ResourceRecommendActivity;
import cn.norrozo.rrt.ui.discover.ScanActivity;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.social.CommunityDynamicActivity;
import cn.norrozo.rrt.ui.widget.BadgeView;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.IntegralPopup;
import cn.norrozo.rrt.ui.widget.NoScrollListView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoTools;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the home tab views and handles clicks on the header views; each info row has its own
 * listener field. The inflation lint warning is suppressed because rows and the popup are inflated
 * with a null parent and added or shown afterwards.
 */
@SuppressLint("InflateParams")
public class MeFragment extends BaseTabFragment implements OnClickListener {

    public CircleImageView head;
    private TextView userName;
    private TextView userRole;
    private TextView userSchool;
    private GridView appGridView;
    public GridNoticeAdapter appAdapter = null;
    private NoScrollListView listView;
    private ChatHistoryAdapter chatAdapter;
    /**
     * Supplied by the hosting activity through setReportInterface. initChat uses it only when it
     * is already set, but the school-news click calls it directly, so it must be set before that
     * row is tapped.
     */
    HomeActivity.ReportInterface reportInterface;
    /**
     * Cleared by showIntegralPopup, so showIntegral shows the points popup at most once per
     * fragment instance, on top of its once-per-day check.
     */
    private boolean isShowIntegral = true;
    private Map<String, MainInfoModel> mainInfoList = new HashMap<String, MainInfoModel>();
    private LinearLayout mainInfoLayout;
    private ImageLoadUtil bitmapUtils;
    private String defaultNoMessage;

    // 是否是第一次加载廣告數據
    private boolean isFirstAdvert = true;
    private AdvertisingFragment advertisingFragment;

    /**
     * Signed-in user captured once in initView. The row builders and most requests read role, id
     * and token from this copy, while setAvatar, updateUserName, updateSchoolNews and
     * updateResource read the current user again.
     */
    private UserModel userModel;
    /**
     * Last advert list delivered by the advert callback; initUI reuses it to fill the pager at
     * once when this instance rebuilds its view.
     */
    private List<AdvertisementModel> adverts;
    private String homeShoolMessage;
    /**
     * Points value being shown; showIntegralPopup resets it to zero.
     */
    private int point = 0;
    private TextView noInternet;
    /**
     * Connectivity polling thread, created in onResume only while this field is null.
     */
    private Thread thread;
    /**
     * Volatile because the polling thread reads it while onDestroy clears it on the main thread.
     */
    private volatile boolean isRunning = true;
    /**
     * Created without a looper argument, so messages run on the thread that built the fragment.
     * Code 0 rebuilds the info rows from the main cache, 1 shows the no-network banner and 2 hides
     * it. The visibility checks skip calls that would change nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                showCommunicatyData();
            } else if (msg.what == 2) {
                if (noInternet.getVisibility() == View.VISIBLE) {
                    noInternet.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                if (noInternet.getVisibility() == View.GONE)
                    noInternet.setVisibility(View.VISIBLE);
            }

        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    View initView(LayoutInflater inflater, ViewGroup container) {
        // Read before any UI setup because showUserInfo, initContainers and the update requests
        // all dereference it.
        userModel = UserManager.getSignedInUser();
        defaultNoMessage = getString(R.string.no_new_message);
        homeShoolMessage = "家校消息";

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initUI(view);
        showUserInfo();
        fillAppGrid();
        // initContainers appends rows to mainInfoLayout, which initUI locates, so initUI must run
        // first.
        initContainers();
        initChat(view);
        // Sets the first banner state; the polling thread started in onResume then keeps it in
        // step.
        if (!NetWorkTool.isNetConnected(getActivity())) {
            noInternet.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initUI(View view) {
        head = (CircleImageView) view.findViewById(R.id.main_head_image);
        userName = (TextView) view.findViewById(R.id.main_user_name);
        userRole = (TextView) view.findViewById(R.id.main_user_role);
        userSchool = (TextView) view.findViewById(R.id.main_user_school);
        appGridView = (GridView) view.findViewById(R.id.main_desk_icons);
        mainInfoLayout = (LinearLayout) view.findViewById(R.id.main_info_list);
        noInternet = (TextView) view.findViewById(R.id.no_internet);
        // All five views share this fragment's onClick, which switches on the view id.
        view.findViewById(R.id.main_user_qr_code).setOnClickListener(this);
        view.findViewById(R.id.layout_main_head_right).setOnClickListener(this);
        view.findViewById(R.id.contact_linear).setOnClickListener(this);
        view.findViewById(R.id.log_linear).setOnClickListener(this);
        view.findViewById(R.id.microblogging_linear).setOnClickListener(this);

        // 初始化广告数据
        advertisingFragment = (AdvertisingFragment) getChildFragmentManager().findFragmentById(R.id.fragment_ad);
        // Runs when the advert load completes. The pager is shown first. A null or empty list then
        // switches to the default view and clears the cached JSON under main_adver. A non-empty
        // list is serialized with Gson under that key.
        advertisingFragment.setRequestCallBack(new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object result) {
                advertisingFragment.showPagerView();

                adverts = (List<AdvertisementModel>) result;
                if (adverts == null || adverts.size() == 0) {
                    advertisingFragment.showDefaultView();
                    SharedPreferences.addChaceMainInfo(getActivity(), "main_adver", "");
                } else {
                    Gson gson = new Gson();
                    String mainAdver = gson.toJson(adverts);
                    SharedPreferences.addChaceMainInfo(getActivity(), "main_adver", mainAdver);
                }
            }
        });

        // Acts only when the advert fragment reports no load in progress. A list kept from an
        // earlier callback is shown at once, and the first initUI on this instance starts the load
        // with argument 3.
        if (advertisingFragment != null
                && !advertisingFragment.isHasLoading) {
            if (adverts != null && adverts.size() != 0) {
                advertisingFragment.setAdverts(adverts);
                advertisingFragment.showPagerView();
            }
            if (isFirstAdvert) {
                // Stays false for the life of this instance, so a rebuilt view reuses adverts
                // instead of loading again.
                isFirstAdvert = false;
                advertisingFragment.initData(3);
            }
        }
    }

    /**
     * Logs the click under the school-message app id, then lets the host open home-school messages
     * through the report interface.
     */
    private OnClickListener onClickSchoolNews = new OnClickListener() {

        public void onClick(View v) {
            new CountAppClickTask().execute(getActivity(), "" + Constant.getHomeshoolMessageId());
            reportInterface.homeSchool();

        }
    };

    /**
     * Logs the click, then opens education news through a web login. A user whose password is null
     * logs in with the account alone via POST_LOGIN_INFO_FOR_QIDI. Any other user sends username
     * and password via LOGINURL.
     */
    private OnClickListener onClickEducationNews = new OnClickListener() {

        public void onClick(View v) {
            new CountAppClickTask().execute(getActivity(), "" + Constant.getEducationInfoId());
            if (userModel.getPassword() == null) {
                new LoginWebTask(UrlConst.POST_LOGIN_INFO_FOR_QIDI, LoginWebTask.EDUCATION_INFO, getActivity())
                        .execute(userModel.getAccount());
            } else {
                new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.EDUCATION_INFO, getActivity())
                        .execute(userModel.getUsername(), "" + userModel.getPassword());
            }

        }
    };
    /**
     * Logs the click, then opens the community dynamics activity.
     */
    private OnClickListener onClickCommunityDynamic = new OnClickListener() {

        public void onClick(View v) {
            new CountAppClickTask().execute(getActivity(), "" + Constant.getCommunicatyDynamicId());
            startActivity(new Intent(activity, CommunityDynamicActivity.class));
        }
    };

    /**
     * Casts the host to HomeActivity, so this row only works inside that activity.
     */
    private OnClickListener onClickClassDynamic = new OnClickListener() {

        public void onClick(View v) {
            new CountAppClickTask().execute(getActivity(), "" + Constant.getClassDynamicId());
            ((HomeActivity) activity).initManagerClasses();
        }
    };

    /**
     * Request code 37 tags the result. No click count is logged for this row, unlike the other
     * rows.
     */
    private OnClickListener onClickResource = new OnClickListener() {

        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), ResourceRecommendActivity.class), 37);
        }
    };
    /**
     * Row views created by initContainers and later refreshed in place. resourceContainer stays
     * null for users who are neither students nor parents, which is why most of its uses are
     * guarded.
     */
    View schoolNewsContainer;
    View communityDynamicContainer;
    View classDynamicContainer;
    View resourceContainer;
    View educationNewContainer;

    /**
     * Rows are appended in creation order: school news, education news, community dynamics,
     * resources (students and parents only), then class dynamics. Each row is first filled from
     * its cached model, then given its listener, and finally refreshed by the five requests.
     */
    void initContainers() {

        String schoolNews;
        // Students and parents see the home-school label; every other role sees the school-notice
        // label.
        if (userModel.isStudent() || userModel.isParent()) {
            schoolNews = "家校消息";
        }else {
            schoolNews = "学校通知";
        }
        schoolNewsContainer = initContainerUI(R.drawable.icon_parent_school_circle,
                schoolNews);
        educationNewContainer = initContainerUI(R.drawable.icon_education_news_circle,
                "教育资讯");
        communityDynamicContainer = initContainerUI(R.drawable.icon_community_news_circle,
                "社区动态");

        if (userModel.isStudent() || userModel.isParent()) {
            resourceContainer = initContainerUI(R.drawable.icon_resource_circle,
                    "资源推荐");
        }
        classDynamicContainer = initContainerUI(R.drawable.icon_class_news_circle,
                "班级动态");

        // The cached school item goes through checkSchoolNewsUnread, so its badge compares it with
        // the last read item. The other rows show the cached model's own unread flag.
        MainInfoModel schoolMessage = SharedPreferences.retrieveHomeSchoolMessage();
        checkSchoolNewsUnread(schoolMessage);

        updateMessage(educationNewContainer, SharedPreferences.retrieveHomeEducationMessage());
        updateMessage(communityDynamicContainer, SharedPreferences.retrieveHomeCommunityMessage());
        if (resourceContainer != null) {
            updateMessage(resourceContainer, SharedPreferences.retrieveHomeResourceMessage());
        }
        updateMessage(classDynamicContainer, SharedPreferences.retrieveHomeClassMessage());

        schoolNewsContainer.setOnClickListener(onClickSchoolNews);
        educationNewContainer.setOnClickListener(onClickEducationNews);
        communityDynamicContainer.setOnClickListener(onClickCommunityDynamic);
        if (resourceContainer != null) {
            resourceContainer.setOnClickListener(onClickResource);
        }
        classDynamicContainer.setOnClickListener(onClickClassDynamic);

        // The requests are fired last so their callbacks find every container already assigned.
        updateSchoolNews();
        updateEducationNews();
        updateClassNews();
        updateCommunityNews();
        updateResource();
    }

    /**
     * Inflates one row, sets its icon and title, appends it to mainInfoLayout and returns it so
     * the caller can keep a handle for later updates.
     */
    View initContainerUI(int resourceHead, String text) {
        View container = LayoutInflater.from(activity).inflate(R.layout.item_main_info, null);
        CircleImageView objectHead = (CircleImageView) container.findViewById(R.id.main_info_image);
        objectHead.setImageResource(resourceHead);
        TextView title = (TextView) container.findViewById(R.id.main_info_title);
        title.setText(text);
        mainInfoLayout.addView(container);
        return container;
    }

    /**
     * A null model is replaced by a fresh one whose content is the no-message text, so callers may
     * pass an empty cache read directly.
     */
    void updateMessage(View v, MainInfoModel m) {
        if (m == null) {
            m = new MainInfoModel();
            m.content = "暂无消息";
        }
        TextView content = (TextView) v.findViewById(R.id.main_info_content);
        content.setText(m.getDisplay());
        TextView timeLabel = (TextView) v.findViewById(R.id.main_info_time);
        // The time label is made INVISIBLE rather than GONE, so the row keeps its layout. For
        // example, timemili 0 shows content only, while a positive value shows it formatted by
        // formatShowToday.
        if (m.timemili > 0) {
            timeLabel.setVisibility(View.VISIBLE);
            timeLabel.setText(TimeUtils.formatShowToday(m.timemili));
        } else  {
            timeLabel.setVisibility(View.INVISIBLE);
        }

        View badgeview = v.findViewById(R.id.main_info_badgeview);
        badgeview.setVisibility(m.hasUnread ? View.VISIBLE : View.INVISIBLE);
    }

    public void setReportInterface(HomeActivity.ReportInterface reportInterface) {
        this.reportInterface = reportInterface;
    }

    /**
     * A divider height of 0 removes the separators. History is requested only when the host set
     * the report interface before the view was built. Otherwise the list stays empty until
     * refreshChatRecord is called.
     */
    private void initChat(View view) {

        this.listView = (NoScrollListView) view.findViewById(R.id.listview_chat);
        listView.setDividerHeight(0);

        chatAdapter = new ChatHistoryAdapter(getActivity());
        listView.setAdapter(chatAdapter);
        if (reportInterface != null) {
            chatAdapter.setReportInterface(reportInterface);
            reportInterface.initChatHistory();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a repeated onCreate keeps the existing loader.
        if (bitmapUtils == null) {
            bitmapUtils = new ImageLoadUtil(getActivity(), R.drawable.avatar_default);
        }
    }

    public void onResume() {
        // Started only while the field is null, so a later resume reuses the running thread.
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }

        super.onResume();
        // Reloads on every resume, so a changed picture shows when the user returns to this tab.
        setAvatar();
        if (getActivity() != null) {
            MobclickAgent.onResume(getActivity());
        }
        // Page timing starts here and ends in onPause under the same simple class name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            MobclickAgent.onPause(getActivity());
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    public void onDestroy() {
        // Clearing the flag ends the polling loop at its next check, up to about five seconds
        // later. The thread is not interrupted, only dropped from the field.
        this.isRunning = false;
        if (thread != null) {
            thread = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds every row from the main cache map, whose string keys are 0 school, 1 education, 2
     * community, 3 class and 4 resources. A missing key yields a placeholder with loading text and
     * no click listener. Nothing happens when the map or the layout is null.
     */
    private void showCommunicatyData() {

        Map<String, MainInfoModel> mainInfoList = SharedPreferences.getMainCache(activity);
        if (mainInfoList != null && mainInfoLayout != null) {
            mainInfoLayout.removeAllViews();
            if (mainInfoList.containsKey("0")) {
                showCommunicatyData(
                        mainInfoList.get("0"), 0,
                        onClickSchoolNews);
            } else {
                showCommunicatyData(getDetailModel(R.drawable.icon_parent_school_circle, "家校消息"), 0, null);
            }

            if (mainInfoList.containsKey("1")) {
                showCommunicatyData(
                        mainInfoList.get("1"), 1,
                        onClickEducationNews);
            } else {
                showCommunicatyData(
                        getDetailModel(R.drawable.icon_education_news_circle,
                                getResources().getString(R.string.education_info)), 1, null);
            }

            if (mainInfoList.containsKey("2")) {
                showCommunicatyData(
                        mainInfoList.get("2"), 2,
                        onClickCommunityDynamic);
            } else {
                showCommunicatyData(
                        getDetailModel(R.drawable.icon_community_news_circle,
                                getResources().getString(R.string.community_dynamics)), 2, null);
            }

            // For a role value of 2 or less, resources go to position 3 and class to 4. For
            // example, role 3 skips resources and puts class at position 3.
            if (userModel.getUserrole() <= 2) {
                if (mainInfoList.containsKey("4")) {
                    showCommunicatyData(
                            mainInfoList.get("4"), 3,
                            onClickResource);
                } else {
                    showCommunicatyData(
                            getDetailModel(R.drawable.icon_resource_circle,
                                    getResources().getString(R.string.resource_recommoned)), 3, null);
                }
            }

            if (userModel.getUserrole() <= 2) {
                if (mainInfoList.containsKey("3")) {
                    showCommunicatyData(
                            mainInfoList.get("3"), 4,
                            onClickClassDynamic);
                } else {
                    showCommunicatyData(
                            getDetailModel(R.drawable.icon_class_news_circle,
                                    getResources().getString(R.string.app_class_news)), 4, null);
                }
            } else {
                if (mainInfoList.containsKey("3")) {
                    showCommunicatyData(
                            mainInfoList.get("3"), 3,
                            onClickClassDynamic);
                } else {
                    showCommunicatyData(
                            getDetailModel(R.drawable.icon_class_news_circle,
                                    getResources().getString(R.string.app_class_news)), 3, null);
                }
            }
        }
    }

    /**
     * Hides the resource badge directly, so resourceContainer must exist, which only holds for
     * students and parents.
     */
    public void clearResourceUnread() {
        resourceContainer.findViewById(R.id.main_info_badgeview).setVisibility(View.INVISIBLE);
    }

    /**
     * Placeholder row model carrying only an icon, a title and the loading text.
     */
    private MainInfoModel getDetailModel(int head, String title) {
        MainInfoModel newsInfo = new MainInfoModel();
        newsInfo.headDrawable = head;
        newsInfo.title = title;
        newsInfo.content = getResources().getString(R.string.loading);
        return newsInfo;
    }

    /**
     * 家校通知
     */
    public void updateSchoolNews() {
        // Skipped while the fragment is not attached, since the request needs a live activity.
        if (activity != null && isAdded()) {
            String token = MyApplication.getInstance().getCurrentUser().getToken();
            String request;
            // Roles above the student value use the teacher/parent notice URL with 2, 3 and true.
            // Other roles use getSMSMessage, formatted with their role, the literal text null and
            // two 1s.
            if (userModel.getUserrole() > UserType.Student.getValue()) {
                request = String.format(UrlConst.SchoolNewsTeacherParent,
                        "" + userModel.getId(), 2, 3, true, token);
            } else {
                request = String.format(UrlConst.getSMSMessage, "" + userModel.getId(), userModel.getUserrole(),
                        "null", "1", "1", token);
            }
            HttpRequest httpRequest = new HttpRequest(activity);
            httpRequest.get(request, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {

                @Override
                public void onResult(int statusCode, Object result) {
                    if (result != null) {
                        ReceiveNoticeRecordModel.ReceiveNoticeRecordResult returnResult = (ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) result;
                        // Success requires the text true and a positive count. The first message
                        // is treated as newest and is cached before the badge check.
                        if ("true".equals(returnResult.result) && returnResult.count > 0) {
                            List<ReceiveNoticeRecordModel> messages = returnResult.messages;

                            MainInfoModel newItem = new MainInfoModel(messages.get(0));

                            SharedPreferences.writeHomeSchoolMessage(newItem);
                            checkSchoolNewsUnread(newItem);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the item unread when no read marker is stored or when its time is newer. For example,
     * a new timemili of 1000 against a read 900 shows the badge, while against 1000 it stays
     * hidden. A null item reaches updateMessage as the no-message placeholder.
     */
    private void checkSchoolNewsUnread(MainInfoModel newItem) {
        MainInfoModel old = SharedPreferences.retrieveHomeSchoolMessageRead();
        if (newItem != null && (old == null || newItem.timemili > old.timemili)) {
            newItem.hasUnread = true;
        }
        updateMessage(schoolNewsContainer, newItem);
    }

    /**
     * 教育资讯版块
     */
    void updateEducationNews() {
        // Error messages are turned off for this request. Success is result 1 with a non-empty
        // items list, and only the first item is cached and shown.
        HttpRequest httpRequest = new HttpRequest(activity);
        httpRequest.setShowMessage(false);
        String request = String.format(UrlConst.Get_Education_News, 1);
        httpRequest.get(request, NewsModel.NewsResult.class, new RequestResultCallBack() {

            @Override
            public void onResult(int statusCode, Object result) {
                if (result != null) {
                    NewsModel.NewsResult returnResult = (NewsModel.NewsResult) result;
                    if (returnResult.result == 1
                            && returnResult.items != null && returnResult.items.size() > 0) {


                        MainInfoModel netItem = new MainInfoModel(returnResult.items.get(0));
                        SharedPreferences.writeHomeEducationMessage(netItem);
                        updateMessage(educationNewContainer, netItem);

                    }
                }
            }
        });

    }


    /**
     * 社区动态
     */
    void communityDynamicUnread() {
        hideUnread(communityDynamicContainer);
        updateCommunityNews();
    }

    void hideUnread(View v) {
        v.findViewById(R.id.main_info_badgeview).setVisibility(View.INVISIBLE);
    }


    void updateCommunityNews() {
        // Formatted with null, two 1s and the user id. Success is st 0 with a positive count.
        // Unlike the education and class rows, the result is shown but not written to the cache.
        String request = String.format(UrlConst.Get_Home_Community_Dynamic,
                null, "1", "1", "" + userModel.getId());

        new DynamicFunction(activity).getDynamics(request, new RequestResultCallBack() {
            @Override
            public void onResult(int i, Object obj) {
                if (obj != null) {
                    DynamicsModel.DynamicsResult returnResult = (DynamicsModel.DynamicsResult) obj;
                    if (returnResult.st == 0 && returnResult.msg.count > 0) {
                        DynamicsModel dynamic = returnResult.msg.list.get(0);
                        MainInfoModel m = new MainInfoModel(dynamic);
                        long latestId = SharedPreferences.readLatestCommunityDynamicId();
                        if (dynamic.ActivityId > latestId) {
                        }
                        updateMessage(communityDynamicContainer, m);
                    }
                }
            }
        });

    }

    /**
     * 资源推荐
     */
    void updateResource() {
        // Reads the signed-in user afresh and uses the teacher/parent notice URL with 2, 4 and
        // true. The request is sent for every role.
        String userId = "" + UserManager.getSignedInUser().getId();
        String token = UserManager.getSignedInUser().getToken();

        String request = String.format(UrlConst.SchoolNewsTeacherParent, userId, 2, 4, true, token);
        HttpRequest httpRequest = new HttpRequest(activity);

        httpRequest.get(request, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class,
                new RequestResultCallBack() {
                    @Override
                    public void onResult(int statusCode, Object result) {
                        if (result != null) {
                            ReceiveNoticeRecordModel.ReceiveNoticeRecordResult returnResult = (ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) result;
                            if ("true".equals(returnResult.result) && returnResult.messages != null && returnResult.messages.size() > 0) {
                                ReceiveNoticeRecordModel item = returnResult.messages.get(0);

                                MainInfoModel main = new MainInfoModel(item);
                                // The row shows the item's URL description instead of the content
                                // set by the model constructor.
                                main.content = item.UrlDescription;

                                String resourceId = SharedPreferences.readLatestResourceId();
                                // TextUtils.equals treats two nulls as equal. Any difference,
                                // including no stored id, marks the row unread.
                                if (!TextUtils.equals(item.MessageId, resourceId)) {
                                    main.hasUnread = true;
                                }
                                // Users without a resource row still receive the response; it is
                                // simply dropped here.
                                if (resourceContainer != null) {
                                    updateMessage(resourceContainer, main);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 班级动态
     */
    void classDynamicUnread() {
        // Hides the badge at once, then requests again so the content catches up.
        hideUnread(classDynamicContainer);
        updateClassNews();
    }

    void updateClassNews() {
        if (activity != null && isAdded()) {
            HttpRequest httpRequest = new HttpRequest(activity);
            httpRequest.setShowMessage(false);

            String url = UrlConst.GET_Ownmain_Class_Dynamic;
            String token = userModel.getToken();

            // The class URL takes only the token. Success is st 0 with a positive count, and the
            // first dynamic is cached and shown.
            String request = String.format(url, token);

            httpRequest.get(request, DynamicsModel.DynamicsResult.class, new RequestResultCallBack() {
                @Override
                public void onResult(int statusCode, Object result) {
                    if (result != null) {
                        DynamicsModel.DynamicsResult dynamicResult = (DynamicsModel.DynamicsResult) result;
                        if (dynamicResult.st == 0 && dynamicResult.msg.count > 0) {
                            MainInfoModel m = new MainInfoModel(dynamicResult.msg.list.get(0));
                            SharedPreferences.writeHomeClassMessage(m);
                            updateMessage(classDynamicContainer, m);
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates a row, fills it and inserts it at index. Callers add rows in ascending index order,
     * so each index equals the current child count.
     */
    private void showCommunicatyData(MainInfoModel mainInfoModel, int index,
                                     OnClickListener mListener) {
        if (getActivity() != null && isAdded()) {
            View item = LayoutInflater.from(activity).inflate(R.layout.item_main_info, null);
            CircleImageView objectHead = (CircleImageView) item.findViewById(R.id.main_info_image);
            TextView title = (TextView) item.findViewById(R.id.main_info_title);
            TextView time = (TextView) item.findViewById(R.id.main_info_time);
            TextView content = (TextView) item.findViewById(R.id.main_info_content);
            BadgeView badgeview = (BadgeView) item.findViewById(R.id.main_info_badgeview);

            objectHead.setImageResource(mainInfoModel.headDrawable);
            title.setText(mainInfoModel.title);
            Long timeLong = mainInfoModel.time;
            time.setText(TimeUtils.formatShowToday(timeLong));

            String text = mainInfoModel.content;
            // Empty content falls back to the no-content string, so the row never shows a blank
            // line.
            if (TextUtil.isEmptyString(text)) {
                text = getResources().getString(R.string.no_content);
            }
            content.setText(text);

            // The badge is hidden unless unReadNum is positive; it then shows the literal text -1
            // rather than the count.
            badgeview.setVisibility(View.GONE);
            if (mainInfoModel.unReadNum > 0) {
                badgeview.setText("-1");
                badgeview.setVisibility(View.VISIBLE);
            }

            // Placeholder rows receive a null listener and so do not respond to taps.
            item.setOnClickListener(mListener);
            mainInfoLayout.addView(item, index);
        }
    }

    @Override
    public void setInitialSavedState(SavedState state) {
        super.setInitialSavedState(state);
    }

    /**
     * Fills the header. Parents get an empty role label; other roles see their role name in
     * parentheses. The method ends by checking whether the daily points popup is due.
     */
    private void showUserInfo() {
        userName.setText(userModel.getUsername());
        userSchool.setText(userModel.getSchoolname());
        if (userModel.getUserrole() == UserType.Parent.getValue()) {
            userRole.setText("");
        } else {
            userRole.setText("("+userModel.getUserRoleName()+")");
        }
        userSchool.setText(userModel.getSchoolname());

        showIntegral();
    }

    /**
     * Loads the avatar URL stored for the current user id, scaled to the view, with the default
     * avatar as placeholder. Nothing happens before the view exists.
     */
    public void setAvatar() {
        if (head != null) {
            long id = MyApplication.getInstance().getCurrentUser().getId();
            String url = PicassoTools.readAvatar(id);
            PicassoTools.instance().load(url)
                    .fit()
                    .placeholder(R.drawable.avatar_default)
                    .into(head);
        }
    }

    /**
     * Shows the user name stored for the current user id; nothing happens before the view exists.
     */
    public void updateUserName() {
        if (userName != null) {
            long id = MyApplication.getInstance().getCurrentUser().getId();
            String name = PicassoTools.readUserName(id);
            userName.setText(name);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the popup only when the cached user JSON has a positive Point, this instance has not
     * shown it, and the stored visit time is missing or on another day. For example, Point 5 with
     * a visit time from yesterday shows 5, and the cache then holds Point 0, so a restart does not
     * show it again. Parse failures are printed and ignored.
     */
    public void showIntegral() {
        if (userModel != null) {
            String userInfo = SharedPreferences.getChaceMainInfo(activity, "userInfo");
            if (!TextUtil.isEmptyString(userInfo)) {
                try {
                    UserMessageModel.UserMessageResult userMsg = JasonParsons.parseToObject(userInfo,
                            UserMessageModel.UserMessageResult.class);
                    if (userMsg.msg.Point > 0 && isShowIntegral) {
                        long nowtime = ShareValueUtils.getNowTime("" + userModel.getId(), getActivity());
                        long time = System.currentTimeMillis();
                        if (nowtime == 0 || !DateUtil.isNowYearMonthDay(nowtime, time)) {

                            // 更新当前登录时间
                            ShareValueUtils.putNowTime(getActivity(), "" + userModel.getId(),
                                    System.currentTimeMillis());

                            // 显示积分
                            point = userMsg.msg.Point;
                            userMsg.msg.Point = 0;
                            showIntegralPopup(point);
                        }
                        // The JSON is rewritten whenever Point is positive and isShowIntegral is
                        // set, even when the popup was not due.
                        SharedPreferences.addChaceMainInfo(activity, "userInfo",
                                JasonParsons.parseToString(userMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showIntegralPopup(int point) {

        // 显示当前的积分
        View popupView = LayoutInflater.from(activity).inflate(R.layout.integral_dialog, null);
        // Full-screen popup anchored to its own inflated view. The earned points are passed as
        // text, together with the login-points notice.
        IntegralPopup integralPopup = new IntegralPopup(activity, popupView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                0, point + "",
                getResources().getString(R.string.notice_login_add_jifen));
        integralPopup.showAsDropDown(popupView, 0, 0);
        // Shown with argument 1000; the flags below keep this instance from showing it again.
        integralPopup.show(1000);
        isShowIntegral = false;
        this.point = 0;
    }

    /**
     * Clears the school badge while keeping the cached item's text and time. Nothing happens when
     * no school message is cached.
     */
    public void notifySchoolNotice() {
        MainInfoModel mainInfoModel = SharedPreferences.retrieveHomeSchoolMessage();

        if (mainInfoModel == null) {
            return;
        }

        mainInfoModel.hasUnread = false;

        updateMessage(schoolNewsContainer, mainInfoModel);
    }

    @Override
    public void onClick(View v) {
        // Scan opens with request code 1. The header's right area logs a click and opens the
        // host's sliding menu, which requires the host to be HomeActivity.
        switch (v.getId()) {
            case R.id.main_user_qr_code:// 扫描
                Intent intent = new Intent();
                intent.setClass(getActivity(), ScanActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_main_head_right:
                new CountAppClickTask().execute(getActivity(), "" + Constant.getPersonalInfoId());
                ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                break;

        }
    }


    // 轮询网络状态，控制无网络提示的显示
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Sends 2 when connected and 1 when not, then sleeps five seconds, so the banner can
            // lag a change by up to that long. An interrupt ends the loop by clearing isRunning.
            while (isRunning) {
                if (NetWorkTool.isNetConnected(getActivity())) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    isRunning = false;
                }
            }
        }
    };

    /**
     * Removes the advert child fragment before the view is torn down. State loss is allowed, so
     * the removal can still be committed after state is saved; any exception from the transaction
     * is swallowed.
     */
    @Override
    public void onDestroyView() {
        if (advertisingFragment != null) {
            try {
                getChildFragmentManager().beginTransaction()
                        .remove(advertisingFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
        super.onDestroyView();
    }

    /**
     * After the base detach, sets Fragment's private mChildFragmentManager field to null through
     * reflection. A missing field or denied access is rethrown as a RuntimeException, so detach
     * fails whenever the field cannot be reached under that name.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the grid from the cached defaults JSON, using only its top list. With nothing cached,
     * the grid gets no adapter and no click listener.
     */
    public void fillAppGrid() {
        String resultStr = SharedPreferences.getAppDefaults();
        if (TextUtil.isEmptyString(resultStr)) {
            return;
        }
        AppList resultBase = JasonParsons.parseToObject(resultStr, AppList.class);
        appAdapter = new GridNoticeAdapter(activity, resultBase.top);
        appGridView.setAdapter(appAdapter);

        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Passes the AppIcon at the tapped position to DeskIconHandle, which decides what
                // to open.
                AppIcon deskImage = (AppIcon) appAdapter.getItem(position);
                DeskIconHandle.click(getActivity(), deskImage);
            }
        });


    }

    /**
     * Builds a history entry keyed by getAite, with the formatted creation time and the history
     * display text. For single chats a DB callback fills the contact's picture and name into this
     * same object, provided the contact is valid. The entry is handed to the adapter right after
     * the query is issued. Group messages get no title or picture here.
     */
    public void updateChatRecord(final DBMessage dbMessage){
        final ChatHistory chatHistory = new ChatHistory();
        chatHistory.time = TimeUtils.formatShowToday(dbMessage.getCreate_time().getTime());
        chatHistory.content = MessageManager.displayInHistory(dbMessage);
        chatHistory.itemId = dbMessage.getAite();
        if (dbMessage.getSingle_chat()) {
            DBManager.queryContactById(new DBManager.DataCallback() {
                @Override
                public void call(Object who) {
                    ContactModel contact = (ContactModel) who;
                    if (contact.isValid()) {
                        chatHistory.objectHead = contact.PictureUrl;
                        chatHistory.title = contact.UserName;
                    }
                }
            }, dbMessage.getUser_from());
        }
        chatAdapter.update(chatHistory);
    }

    /**
     * Replaces the list with the given history minus entries whose itemId is marked
     * single-blocked. The list is made visible even when every entry is filtered out. Nothing
     * happens before the view is built.
     */
    public  void refreshChatRecord(List<ChatHistory> historyList){
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            List<ChatHistory> list = new ArrayList<>();
            for (ChatHistory item: historyList) {
                boolean blocked = SharedPreferences.isSingleBlocked(item.itemId);
                if (!blocked) {
                    list.add(item);
                }
            }
            chatAdapter.setList(list);
        }
    }

    /**
     * Passes a ready entry straight to the adapter, so initChat must have run first.
     */
    public void updateChatRecord(ChatHistory chatHistory) {
        chatAdapter.update(chatHistory);
    }
}
