/*
 * Shows received notice records as a pull-to-refresh list that loads a first page and appends
 * later pages on demand. onCreate runs init, which sets up the image loader and audio helper,
 * reads the type and clears the push count, then initView, which sets the title, list listeners
 * and an empty adapter, then initData, which builds the request URL and reads from the cache or
 * the network. Until a network load of page 1 succeeds, reads go to the cache first, and the first
 * cache result triggers one network request. handleData treats cache and network results alike: it
 * ends the list's refresh or load, stores the messages in the database, remembers the last LineId
 * as the next page's cursor and passes the page on to be shown. The shared MediaPlayUtils is
 * stopped on pause, resumed on resume and released on destroy.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.NoticeRecordAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeRecord extends BaseUMActivity {
    private MyTitler titler;
    private PullToRefreshListView listView;
    private TextView noData;
    private NoticeRecordAdapter adapter;

    /**
     * 默认接收类型
     */
    private final int RECEIVE_TYPE_DEFAULT = 0;

    /**
     * 1 默认从1 开始
     */
    private int index = 1;

    /**
     * 20 默认20条
     */
    private int size = 20;


    /**
     * Holds every page shown so far and is the list handed to the adapter; it is cleared only when
     * page 1 arrives with data.
     */
    private List<ReceiveNoticeRecordModel> list = new ArrayList<>();

    /**
     * 表示当前显示的数据类型 比如通知 消息 作业 成绩
     */
    private int receiveNoticeType = 0;

    /**
     * 是否加载最新数据
     */
    private boolean isNew = true;

    /**
     * 网络是否成功
     */
    private boolean isNetWorkOk = false;

    /**
     * 是否是第一次加载数据
     */
    private boolean isFirst = true;

    /**
     * init must run before initView, which reads receiveNoticeType, and initView before initData,
     * whose results update listView and noData.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.message_sms);

        init();
        initView();
        initData();
        //更新全部未读通知
        RecentContactsHelper.getInstance().updateAllUnreadNotice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayUtils != null) {
            // When audio resumes, the clicked item's audio view is reset through the callback.
            mediaPlayUtils.resumeMedia(this, new RequestResultCallBack() {
                @Override
                public void onResult(int code, Object object) {
                    adapter.initAudioItemView(adapter.getNowClickView());
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Playback stops before super.onPause, and the clicked item's audio view is reset so it
        // does not keep showing playback.
        if (mediaPlayUtils != null) {
            mediaPlayUtils.stopMedia();
            adapter.initAudioItemView(adapter.getNowClickView());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback, unregisters the home receiver registered in init, and then releases the
        // player.
        if (mediaPlayUtils != null) {
            mediaPlayUtils.stopMedia();
            mediaPlayUtils.unRegisterHomeReceiver(this);
            mediaPlayUtils.release();
        }
        super.onDestroy();
    }

    /**
     * Returns true for every key code, so back goes through setBack and all other keys are
     * consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回
            setBack();
        }
        return true;
    }

    /**
     * Returns result code 39 with "number" set to 0 before finishing.
     */
    private void setBack() {
        Intent intent = new Intent(this, TabMain.class);
        intent.putExtra("number", 0);
        setResult(39, intent);
        finish();
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setBack();
        }
    };

    /**
     * 声音播放工具
     */
    protected MediaPlayUtils mediaPlayUtils;
    /**
     * 图片加载工具
     */
    protected ImageLoadUtil imageLoader;

    /**
     * The intent extra key for receiveNoticeType, which falls back to RECEIVE_TYPE_DEFAULT (0).
     */
    public static final String INTENT_PARAMS_KEY = "receice_type";

    private void init() {

        // Makes this activity the application's shared context.
        MyApplication.context = this;
        imageLoader = new ImageLoadUtil(NoticeRecord.this, R.drawable.default_head, R.drawable.default_head);
        // The audio helper is created and its home receiver registered only once; onDestroy undoes
        // both.
        if (mediaPlayUtils == null) {
            mediaPlayUtils = new MediaPlayUtils(NoticeRecord.this);
            mediaPlayUtils.registerHomeReceiver(this);
        }
        receiveNoticeType = getIntent().getIntExtra(
                INTENT_PARAMS_KEY, RECEIVE_TYPE_DEFAULT);

        // Clears the push count for the current user and this notice type.
        RecentContactsHelper.getInstance().updatePushMessageState(MyApplication.getInstance().getCurrentUser().getId() + "", receiveNoticeType);//清除通知数
    }

    String userId;

    /**
     * Page 1 sends no cursor. Later pages append MessageDetailId set to lastId, the LineId of the
     * last message received.
     */
    private void initData() {
        RoundDialog.showRoundProcessDialog(this);
        UserModel model = MyApplication.getInstance().getCurrentUser();
        userId = String.valueOf(model.getId());
        String url = String.format(UrlConst.GetUnReadNoticeList, userId, 2, 3, isNew);
        if (index != 1) {
            url += "&MessageDetailId=" + lastId;
        }

        // On a first open isNetWorkOk is false, so the cache is read; that result triggers the
        // network request, and a non-null network page 1 sets isNetWorkOk so later calls skip the
        // cache.
        if (isNetWorkOk)
            ReceiveRecordForTeacherOrParent(url);
        else
            getCache(url);
    }

    private void getCache(final String url) {
        new CacheTools<ReceiveNoticeRecordModel.ReceiveNoticeRecordResult>(this, url, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                // A cache result is handled with isNetwork false, so it can never set isNetWorkOk.
                handleData(object, false);
                //首次读取缓存后再请求网络
                if (isFirst) {
                    // isFirst is cleared before the request so that later cache reads do not
                    // request again; onRefresh sets it again while the network is not yet
                    // confirmed.
                    isFirst = false;
                    ReceiveRecordForTeacherOrParent(url);
                }
            }
        });
    }

    /**
     * 请求网络 加载数据
     *
     * @param url
     */
    private void ReceiveRecordForTeacherOrParent(String url) {
        // A new HttpRequest is made for each call, and its result goes through the same handleData
        // as the cache.
        HttpRequest request = new HttpRequest(NoticeRecord.this);
        request.get(url, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                handleData(object, true);
            }
        });
    }

    private String lastId;

    /**
     * Handles a result from either source; the progress dialog opened in initData is closed first.
     */
    private void handleData(Object object, boolean isNetwork) {
        //隐藏 圆圈圈
        RoundDialog.cancelRoundDialog();
        // Only a non-null network result for page 1 marks the network as working.
        if (isNetwork && object != null && index == 1) {
            isNetWorkOk = true;
        }
        if (object == null) {
            if (index == 1)
                listView.onRefreshComplete();

            listView.onLoadComplete();
            // On a null result the full page size, not a count, is passed to the list.
            listView.setResultSize(size);

            if (list.size() == 0) {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } else {
            if (index == 1) {
                listView.onRefreshComplete();
            }
            listView.onLoadComplete();

            ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = (ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) object;

            // Data counts only if result is "true" and messages is non-empty; anything else falls
            // through to the empty-state check.
            if ("true".equals(result.result) && result.messages != null
                    && result.messages.size() > 0) {
                if (result.messages != null && result.messages.size() > 0)
                    SharedPreferences.writeHomeSchoolUnReadLineId(this,
                            result.messages.get(0).LineId);

                // The last message's LineId becomes the cursor for the next page. Example: LineIds
                // 50 down to 31 give lastId "31".
                lastId = String.valueOf(result.messages.get(result.messages.size() - 1).LineId);
                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (ReceiveNoticeRecordModel receiveNoticeRecord : result.messages) {
                    // Each message gets StatusId 3 before it is stored in the database with the
                    // same value.
                    receiveNoticeRecord.StatusId = 3;
                    RecentContactsHelper.getInstance().insertMessageChace(receiveNoticeRecord, 3);
                }
                showRecordData(result.messages);

            } else {
                // 加载数据为空
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Page 1 replaces the list and later pages append; the list is given this page's count, for
     * example 20 for a full page or fewer on the last one.
     */
    protected void showRecordData(List<ReceiveNoticeRecordModel> tempList) {
        if (tempList != null && tempList.size() > 0) {
            if (index == 1)
                list.clear();
            listView.setResultSize(tempList.size());

            list.addAll(tempList);
            showAdapter();
        }
    }

    private TextView messageButton;

    private void showAdapter() {
        // The first call, from initView, creates the adapter over the empty list; later calls
        // reuse it.
        if (adapter == null) {
            adapter = new NoticeRecordAdapter(this, list, imageLoader,
                    mediaPlayUtils);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        titler = (MyTitler) this.findViewById(R.id.mytitler_message_sms);
        //短信记录按钮
        messageButton = (TextView) this.findViewById(R.id.title_menu_to_score);
        messageButton.setVisibility(View.VISIBLE);
        messageButton.setText("短信记录");
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoticeRecord.this, SmsRecord.class);
                // Passes the notice type to SmsRecord under the "type" key.
                intent.putExtra("type", receiveNoticeType);
                startActivity(intent);
            }
        });
        titler.setOnclickListener(onClickBack);

        // A "title" extra wins; otherwise 11, 8 and 2 pick their titles and any other type falls
        // back to the same title as 11.
        if (this.getIntent().hasExtra("title")) {
            titler.setTextViewText(getIntent().getStringExtra("title"));
        } else {
            if (receiveNoticeType == 11) {
                setTitle("通知");
            } else if (receiveNoticeType == 8) {
                setTitle("作业");
            } else if (receiveNoticeType == 2) {
                setTitle("成绩");
            } else {
                setTitle("通知");
            }
        }

        listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
        noData = (TextView) this.findViewById(R.id.message_sms_no_data);
        noData.setVisibility(View.GONE);
        listView.setPageSize(size);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Returns to page 1 and new data; while the network is not confirmed, isFirst is
                // reset so the cache read leads to a network request again.
                index = 1;
                isNew = true;
                if (!isNetWorkOk)
                    isFirst = true;
                initData();
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Moves to the next page; initData then sends lastId as the cursor.
                index++;
                isNew = false;
                initData();
            }
        });

        showAdapter();
    }

    /**
     * A String argument makes the String literals in initView bind to this overload rather than
     * Activity.setTitle(CharSequence), so the text goes to the title bar.
     */
    private void setTitle(String title) {
        titler.setTextViewText(title);
    }

}
