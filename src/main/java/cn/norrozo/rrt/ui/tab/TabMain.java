package cn.norrozo.rrt.ui.tab;

import aedu.im.message.net.IqProcess;
import aedu.im.packet.BasePacket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.data.task.LoginTask;
import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.widget.BadgeView;
import cn.norrozo.rrt.ui.widget.JoinClassPopup;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.ui.widget.slidingmenu.SlidingMenu;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.CommonUtil;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.pay.PayUtils;
import cn.norrozo.v1.ui.R;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class TabMain extends BaseTabFragment {
    private int OWN = 0;
    private int APPS = 3;
    private int MESSAGE = 1;
    private int DISCOVER = 2;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Discover tabDiscover;

    private ViewPager viewPager;
    private TextView own, apps, message, discover;// 标签标题
    public BadgeView unReadCommNum; // 未读消息数
    private ImageView ownImage, appsImage, messageImage, discoverImage; //标签图片
    public LoadingDialog loadingDialog;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private UserModel user;
    private long exitTime = 0;
    private Desk desk;
    public TabOwn tabOwn;
    private Communication communication;
    public SlidingMenuFragment slidingMenuFragment;

    public int first = 1;
    private boolean isShow = false;// 用作判断判断是否是第一次显示，显示则为false，不显示则为true
    private Handler sessionHandler = null;
    PowerManager.WakeLock mWakeLock;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                initIntent();
            }
            super.handleMessage(msg);
        }
    };
    RequestResultCallBack contactsCallBack = new RequestResultCallBack() {
        @Override
        public void onResult(int v, Object object) {
            ContactModel.ContactResult result = (ContactModel.ContactResult) object;
            if (result != null && result.st == 0
                    && result.msg.count > 0) {

                MyApplication.getInstance().setContacts(result.msg.list);

                if (communication != null) {
                    communication.initData();
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlidingMenu(savedInstanceState);
        setContentView(R.layout.main);
        isShow = true;
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); //设置锁屏时仍运行
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cn.norrozo.v1.ui");
        user = MyApplication.getInstance().getCurrentUser();
        new ContactFunction(this).getContacts(user.getId() + "", "1", "60", contactsCallBack);
        initAppsSort();
        sessionHandler = new Handler();
        sessionHandler.postAtFrontOfQueue(sessionThread);
        SharedPreferences.writeSessionTime(MyApplication.getInstance().getApplicationContext(), 0);// 初始设置缓存的时间
        MyApplication.context = this;
        initView();
        initViewPager();
        initListener();
        // 启动百度推送服务
        PushManager.startWork(getApplicationContext(),
                0, CommonUtil.getMetaValue(this, "api_key"));
        PushSettings.enableDebugMode(this, true);

        // 注册未读消息广播接收器
        mainActivityReceiver = new MainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
        registerReceiver(mainActivityReceiver, intentFilter);
        showAdvertisement();

        init();
        updateUnReadMessageNum();
        initPushUser();
    }
    private void initAppsSort(){
        String result = SharedPreferences.getAppDefaults(TabMain.this);
        if(!TextUtils.isEmptyString(result) && desk != null){
        }


    }
    private void initPushUser(){
        String[] channel = SharedPreferences.getPushChannelId(TabMain.this);
        if(channel == null || channel.length < 2
                || TextUtils.isEmptyString(channel[0]) || TextUtils.isEmptyString(channel[1])){
            new LoginTask(this, user.getAccount(), user.getPassword(),null);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && tabOwn != null) {
            tabOwn.showIntegral();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化SlidingMenu
     *
     * @param savedInstanceState
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        // 如果保存的状态不为空则得到之前保存的容器片段，否则创建SlidingMenuFragment
        setBehindContentView(R.layout.sliding_menu_frame);
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            slidingMenuFragment = new SlidingMenuFragment();
            t.replace(R.id.menu_frame, slidingMenuFragment);
            t.commit();
        } else {
            slidingMenuFragment = (SlidingMenuFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.menu_frame);
        }

        // 取得SlidingMenu对象
        SlidingMenu sm = getSlidingMenu();

        sm.setShadowWidthRes(R.dimen.shadow_width);

        sm.setShadowDrawable(R.drawable.shadow);

        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        sm.setFadeDegree(0.35f);

        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setBackgroundResource(R.drawable.bg_sliding);
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                canvas.scale((float) (1 - percentOpen * 0.1), (float) (1 - percentOpen * 0.1), 0, (float) (canvas.getHeight() * 0.8));
            }
        });
    }

    /**
     * 尚未显示过广告时查询服务器，有广告则弹出广告窗口
     */
    private void showAdvertisement() {
        int unReadAdv = SharedPreferences.getUnReadAdv(this, "advShow");
        if (unReadAdv == -1) {
            HttpRequest request = new HttpRequest(this);
            request.get(UrlConst.urlSite_showAdv + MyApplication.getInstance().getCurrentUser().getToken(), null, new RequestResultCallBack() {
                        @Override
                        public void onResult(int v, Object object) {
                            if (object != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject("" + object);
                                    if (jsonObject.getInt("st") == 1
                                            && jsonObject.has("num")
                                            && jsonObject.getInt("num") > 0) {
                                        showAdvertisment();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
            );
        }
    }

    private void showAdvertisment() {
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.ADVERT, String.valueOf(2), (user == null) ? null : user.getToken()), AdvertisementModel.AdvertismentResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int v, Object object) {
                if (object != null) {
                    AdvertisementModel.AdvertismentResult result = (AdvertisementModel.AdvertismentResult) object;
                    if (result.Status) {
                        showAdvertisement(result.Data);
                        SharedPreferences.addUnReadAdv(TabMain.this);
                    }
                }
            }
        });
    }

    /**
     * 判断是否需要升级
     *
     */

    private void initIntent() {
        String content = SharedPreferences.getVersionUpdate(this); //获得SharedPreferences存储的版本更新
        JSONObject object;
        if (!TextUtils.isEmptyString(content)) {
            try {
                object = new JSONObject(content);
                if (object.has("versioncode")) {
                    int newCode = object.getInt("versioncode");
                    int oldCode = Tools.getPackageInfo(this).versionCode;   //获得当前客户端的版本号
                    if (newCode > oldCode) {
                        if (object != null && object.has("description") && object.has("url")) {
                            showUpdataDialog(object.getString("description").replaceAll("</ br>", "\n\n"), object.getString("url"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    private void initFragments() {
        tabOwn = new TabOwn();
        tabOwn.setContext(this);
        communication = new Communication();
        communication.setContext(this);
        tabDiscover = new Discover();
        tabDiscover.setContext(this);
        desk = new Desk();

        fragments.add(tabOwn);
        fragments.add(communication);
        fragments.add(tabDiscover);
        fragments.add(desk);
    }

    private void initViewPager() {
        fragmentPagerAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(OWN);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    private void initListener() {
        // page change listener
        findViewById(R.id.main_own_linear).setOnClickListener(onClickOwn);
        findViewById(R.id.main_desk_linear).setOnClickListener(onClickDesk);
        findViewById(R.id.main_message_linear).setOnClickListener(
                onClickMessage);
        findViewById(R.id.main_discover_linear).setOnClickListener(
                onClickDiscover);
    }

    private void initView() {
        // pager
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // text view
        own = (TextView) findViewById(R.id.main_own_text);
        apps = (TextView) findViewById(R.id.main_desk_text);
        message = (TextView) findViewById(R.id.main_message_text);
        discover = (TextView) findViewById(R.id.main_discover_text);
        // badge view
        unReadCommNum = (BadgeView) findViewById(R.id.main_message_badgeview);
        // image View
        ownImage = (ImageView) findViewById(R.id.main_own_icon);
        appsImage = (ImageView) findViewById(R.id.main_desk_icon);
        messageImage = (ImageView) findViewById(R.id.main_message_icon);
        discoverImage = (ImageView) findViewById(R.id.main_discover_icon);

        initFragments();
        getHotRecommend();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.showShortToast(this.getApplicationContext(),
                        "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                exit();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public void showMessage() {
        initTabBackgroud();
        message.setTextColor(getResources().getColor(R.color.click_main_tab));
        messageImage.setImageResource(R.drawable.tab_message_checked);
        viewPager.setCurrentItem(MESSAGE);
    }

    /**
     * 改变页面布局时的切换方法
     */
    private void initTabBackgroud() {
        int color = getResources().getColor(R.color.black);
        own.setTextColor(color);
        apps.setTextColor(color);
        message.setTextColor(color);
        discover.setTextColor(color);

        ownImage.setImageResource(R.drawable.tab_me_normal);
        appsImage.setImageResource(R.drawable.tab_desk_normal);
        messageImage.setImageResource(R.drawable.tab_message_normal);
        discoverImage.setImageResource(R.drawable.tab_discover_normal);
        if (desk != null) {
            desk.updateWindowView();
        }
    }

    /**
     * 查询数据库中的未读消息数并刷新显示
     */
    public void updateUnReadMessageNum() {
        RecentContactsHelper.getInstance().queryUnreadMessageNum(new RecentContactsHelper.DBCallback() {
            @Override
            public void call(Object data) {
                updateUnReadMessageNum((Integer) data);
            }
        });
    }

    public void updateUnReadMessageNum(int unReadMsgCount) {
        if (unReadCommNum == null) {
            unReadCommNum = (BadgeView) findViewById(R.id.main_message_badgeview);
        }
        if (unReadMsgCount <= 0) {
            unReadCommNum.setText("0");
            unReadCommNum.setVisibility(View.GONE);
        } else {
            unReadCommNum.setText(unReadMsgCount + "");
            unReadCommNum.setVisibility(View.VISIBLE);
        }
        if (viewPager.getCurrentItem() == OWN || viewPager.getCurrentItem() == MESSAGE) {
            communication.initData();
        }
    }

    @Override
    protected void onResume() {
        if(mWakeLock != null){
            mWakeLock.acquire();
        }
        if(isShow){
            handler.sendEmptyMessageDelayed(1,1000);
            isShow = false;
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mainActivityReceiver != null) {
            unregisterReceiver(mainActivityReceiver);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionThread);
            sessionThread = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32) {//支付后获取回传的支付状态
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("is_success", false);
                PayCacheModel cache = (PayCacheModel) data.getSerializableExtra("pay_cache");
                PayUtils.showPayToastDialog(this, isSuccess, cache);

                initApplicationService();// 初始化购买的时间
            }
        } else {
            if (resultCode == 37) {//删除所有的好友推荐消息
                tabOwn.notifyRecommend(0);
            } else if (resultCode == 38) {
                updateUnReadMessageNum();
            } else if (resultCode == 42) {
                int headType = data.getIntExtra("headType", -1);// 获得修改的头像类型，-1 表示未修改
                if (headType > 0) {// 更新头像
                    if (tabOwn != null && tabOwn.adapter != null) {
                        UserModel user = MyApplication.getInstance().getCurrentUser();
                        if (user.isParent()) {
                            tabOwn.notifyNotice();
                        }
                    }
                }
            } else if (resultCode == 39) { // 删除所有的消息
                tabOwn.notifyNotice(0);
                updateUnReadMessageNum();
            } else if (resultCode == 40) {
                updateUnReadMessageNum();
            } else if (resultCode == 41) {
                updateUnReadMessageNum();
            } else if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                scanQRCodeResult(result);
            } else if (resultCode == 1) {
                exit();
            } else if (resultCode == 2) {
                String headImage = data.getStringExtra("head_image");
                updateHeadPicture(headImage);
            }
        }
    }

    /// 更新头像
    private void updateHeadPicture(String headImage) {
        if (headImage != null) {// 用户头像/宝贝头像修改
            UserModel user = MyApplication.getInstance().getCurrentUser();
            if (tabOwn.head != null && !headImage.equals(tabOwn.head.getTag())) {
                tabOwn.head.setTag(headImage);
                if (user != null) {
                    user.setUserface(headImage);
                    tabOwn.setAvatar();
                }
                if (slidingMenuFragment != null) {
                    slidingMenuFragment.setUserhead(headImage);
                }
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * 获取相关推荐
     */
    public void getHotRecommend() {
        TopicFunction topicFunction = new TopicFunction(TabMain.this);
        topicFunction.getHotRecommend("1",
                new RequestResultCallBack() {

                    @Override
                    public void onResult(int statusCode, Object responseObject) {
                        if (responseObject != null) {
                            TopicListModel.TopicListResult result =
                                    (TopicListModel.TopicListResult) responseObject;
                            if (result.st == 0) {
                                List<TopicListModel> list = result.msg.list;
                                if (list != null && list.size() != 0) {
                                    tabDiscover.setTopics(list);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 关于班级的管理
     */
    public void initManagerClasses() {
        List<ClassFilterResult.ClassFilterModel> filterModels = MyApplication.getInstance().classFilters;
        UserModel user = MyApplication.getInstance().getCurrentUser();
        String url = String.format(UrlConst.GET_Class_List, user.getId() + "", user.getUserrole() + "");
        showLoadingDialog();
        managerClassCache(url);

        if (filterModels == null || filterModels.size() == 0) {
            return;
        }
        Intent intent = new Intent(TabMain.this, OwnClass.class);
        intent.putExtra("class_array", (ArrayList) filterModels);
        startActivity(intent);
    }

    private void showJoinClassPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_join_class, null);
        final JoinClassPopup mPopup = new JoinClassPopup(TabMain.this, contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            mPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    private void managerClassNetwork(String url) {
        showLoadingDialog();
        HttpRequest request = new HttpRequest(this);
        request.setShowMessage(false);
        request.get(url, ClassFilterResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int v, Object object) {
                dismissLoadingDialog();
                handlerData(object, true);
            }
        });
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingTip(this.getString(R.string.loading));
        }
        loadingDialog.showDialog();
    }

    private void managerClassCache(final String url) {
        new CacheTools<ClassFilterResult>(TabMain.this,
                url, ClassFilterResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int statusCode, Object responseObject) {
                handlerData(responseObject, false);
                managerClassNetwork(url);
            }
        });
    }

    private void handlerData(Object object, boolean network) {
        dismissLoadingDialog();
        if (object == null) {
            if (network) {// 网络
                if ((MyApplication.getInstance().classFilters == null
                        || MyApplication.getInstance().classFilters.size() == 0)) {
                    showJoinClassPopup();
                }
            }
        } else {
            ClassFilterResult result = (ClassFilterResult) object;
            if (result.result == 1 && result.items.size() > 0) {
                List<ClassFilterResult.ClassFilterModel> filterModels = result.items;

                if (network
                        && (MyApplication.getInstance().classFilters != null
                        && MyApplication.getInstance().classFilters.size() != 0)) {// 网络数据、并且缓存非空
                    MyApplication.getInstance().classFilters = filterModels;
                } else {
                    MyApplication.getInstance().classFilters = filterModels;
                    Intent intent = new Intent(TabMain.this, OwnClass.class);
                    intent.putExtra("class_array", (ArrayList) filterModels);
                    startActivity(intent);
                }
            } else {
                if (network && (MyApplication.getInstance().classFilters == null
                        || MyApplication.getInstance().classFilters.size() == 0)) {
                    showJoinClassPopup();
                }
            }

        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onPause() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        dismissLoadingDialog();
        super.onPause();
    }


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            initTabBackgroud();
            if (position == OWN) {
                own.setTextColor(getResources().getColor(R.color.click_main_tab));
                ownImage.setImageResource(R.drawable.tab_me_checked);
                getSlidingMenu().setSlidingEnabled(true);
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            } else if (position == APPS) {
                apps.setTextColor(getResources().getColor(R.color.click_main_tab));
                appsImage.setImageResource(R.drawable.tab_desk_checked);
                getSlidingMenu().setSlidingEnabled(false);
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            } else if (position == MESSAGE) {
                if (communication.isHintForNoChatMessageShow()) {
                    communication.initData();
                }
                message.setTextColor(getResources().getColor(R.color.click_main_tab));
                messageImage.setImageResource(R.drawable.tab_message_checked);
                getSlidingMenu().setSlidingEnabled(false);
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            } else if (position == DISCOVER) {
                discover.setTextColor(getResources().getColor(R.color.click_main_tab));
                discoverImage.setImageResource(R.drawable.tab_discover_checked);
                getSlidingMenu().setSlidingEnabled(false);
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
        }
    };
    private View.OnClickListener onClickOwn = new View.OnClickListener() {
        public void onClick(View v) {
            initTabBackgroud();
            own.setTextColor(getResources().getColor(R.color.click_main_tab));
            ownImage.setImageResource(R.drawable.tab_me_checked);
            viewPager.setCurrentItem(OWN);
        }
    };
    private View.OnClickListener onClickDesk = new View.OnClickListener() {
        public void onClick(View v) {
            initTabBackgroud();
            apps.setTextColor(getResources().getColor(R.color.click_main_tab));
            appsImage.setImageResource(R.drawable.tab_desk_checked);
            viewPager.setCurrentItem(APPS);
        }
    };
    private View.OnClickListener onClickMessage = new View.OnClickListener() {
        public void onClick(View v) {
            new CountAppClickTask().execute(TabMain.this, Constant.getCahtId() + "");
            showMessage();
        }
    };
    private View.OnClickListener onClickDiscover = new View.OnClickListener() {
        public void onClick(View v) {
            initTabBackgroud();
            discover.setTextColor(getResources().getColor(R.color.click_main_tab));
            discoverImage.setImageResource(R.drawable.tab_discover_checked);
            viewPager.setCurrentItem(DISCOVER);
        }
    };
    private MainActivityReceiver mainActivityReceiver;

    /**
     * 接收消息提示广播，刷新未读消息数以及通知、好友推荐的提示
     */
    public class MainActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionType = intent.getStringExtra("actionType");
            if ("0".equals(actionType) || "1".equals(actionType)) {//更新消息的未读数
                updateUnReadMessageNum();
            } else if ("3".equals(actionType)) {
                if (intent.hasExtra("messageTipData")) {
                    BasePacket.Packet packet =
                            (BasePacket.Packet) intent.getSerializableExtra("messageTipData");
                    if (packet.getTo().equals(user.getId() + "") && packet.hasMessage()) {// 发送给自己的信息、
                        tabOwn.notifyNotice();
                    }
                }
            } else if ("4".equals(actionType)) {// 更新好友推荐的数据
                if (intent.hasExtra("messageTipData")) {
                    BasePacket.Packet packet =
                            (BasePacket.Packet) intent.getSerializableExtra("messageTipData");
                    if (packet.getTo().equals(user.getId() + "") && packet.hasMessage()) {// 发送给自己的信息、
                        tabOwn.notifyRecommend();
                    }
                }
            } else if (!TextUtils.isEmptyString(actionType)
                    && actionType.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
                if (intent.hasExtra("messageTipData")) {
                    ReceiveNoticeRecordModel
                            noticeRecordModel = (ReceiveNoticeRecordModel) intent.getSerializableExtra("messageTipData");
                    startTo(noticeRecordModel);
                }
            }

            if (intent.hasExtra("resultCode")) {
                int code = intent.getIntExtra("resultCode", -1);
                if (code == 41 || code == 40) {
                    updateUnReadMessageNum();
                } else if (code == 37) {
                    tabOwn.notifyRecommend(0);
                }
            }
        }
    }

    //处理心跳包
    Thread sessionThread = new Thread() {

        @Override
        public void run() {
            String time = DateUtil.getDate();
            IoSession session = Connection.getSession();
            if (session == null) {//重连发送
                BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);

                Log.e("自动响应心跳:", "超时重连： " + time);

                BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
                //处理异常。通知
                BroadcastHelper.sendBroadcastToInBattle(BettalMessageType.BATTLE_DROPPED.getValue(), "com.norrozo.vi.ui.BATTLE_IN");
            } else {// 发送心跳包
                IqProcess.heartbeatProcess(session);
                Log.e("自动响应心跳:", time);
            }
            sessionHandler.postDelayed(sessionThread, 3 * 60 * 1000);

        }
    };

}
