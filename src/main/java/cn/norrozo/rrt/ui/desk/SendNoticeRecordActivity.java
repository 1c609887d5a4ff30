/*
 * Shows the current user's sent notices in a paged pull-to-refresh list. On start, a cached JSON
 * copy of the last non-empty first page is shown at once if one exists for this user, and page 1
 * is then fetched from the server; without a cache the fetch happens straight away. Server replies
 * are parsed on the UI thread: page 1 replaces the shared list and rewrites the cache, while later
 * pages append to it. Pull-down resets the page counter and load-more advances it. Tapping a row
 * opens the detail screen with that notice under the "data" extra.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.adapter.SendNoticeRecordAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送的消息列表
 */
public class SendNoticeRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyTitler title;
    //显示所有发送的消息列表
    private PullToRefreshListView listView;
    /**
     * index is the 1-based page number sent to the server, and size is the rows per page. The same
     * size is given to the list view, so both sides agree on when a page is full.
     */
    private int index = 1, size = 30;
    private SendNoticeRecordAdapter adapter = null;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled in place,
     * each time followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing stale rows.
     */
    private List<NoticeRecordModel> list = new ArrayList<>();
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_sms);
        initView();
        checkCache();
    }

    /**
     * Must run after initView, because it notifies the adapter that initView creates.
     */
    void checkCache() {
        String json = retrieveCache();
        if (!TextUtils.isEmpty(json)) {
            NoticeRecordModel.NoticeRecordResult result = JasonParsons.parseToObject(json, NoticeRecordModel.NoticeRecordResult.class);
            list.clear();
            list.addAll(result.msg);
            adapter.notifyDataSetChanged();
            // The cached rows are only a placeholder; page 1 (index is still 1) is still requested
            // so the screen catches up with the server.
            netData(false);
        } else {
            netData(true);
        }
    }

    void netData(boolean progress) {
        UserModel userModel = MyApplication.getInstance().getCurrentUser();
        // The format arguments are passed as strings in the order token, user id, page size, page
        // index; for example, user 42 loading page 2 gives "42", "30", "2".
        String url = String.format(UrlConst.getUserSendMessage, userModel.getToken(), "" + userModel.getId(), "" + size, "" + index);

        HttpProvider.instance.url(url).get().execute(new CallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                final String result = apiResult.Result;
                // Stops the refresh and load indicators before parsing; dismissProgress posts its
                // own work to the UI thread, so calling it from the callback is fine.
                dismissProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the small Wrap is parsed first, to read the status code; here 0
                        // means success, and only then is the full page parsed.
                        NoticeRecordModel.Wrap wrap = JasonParsons.parseToObject(result, NoticeRecordModel.Wrap.class);
                        if (wrap.result == 0) {
                            NoticeRecordModel.NoticeRecordResult recordResult = JasonParsons.parseToObject(result, NoticeRecordModel.NoticeRecordResult.class);
                            // This local list shadows the field; the field is reached through
                            // SendNoticeRecordActivity.this.list. A missing or empty msg leaves it
                            // empty.
                            List<NoticeRecordModel> list = new ArrayList<NoticeRecordModel>();
                            if (recordResult != null && recordResult.msg != null) {
                                if (recordResult.msg.size() > 0)
                                    list.addAll(recordResult.msg);
                            }
                            // A page-1 reply is a full refresh. An empty one shows the no-data
                            // view instead of the list.
                            if (index == 1) {
                                if (list.isEmpty()) {
                                    noData.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    // Only a non-empty first page is cached, so an empty reply
                                    // keeps the previous cache for the next start.
                                    writeCache(result);
                                    noData.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    SendNoticeRecordActivity.this.list.clear();
                                    SendNoticeRecordActivity.this.list.addAll(list);
                                    adapter.notifyDataSetChanged();

                                }

                            } else {
                                // A later page with no rows leaves the list as it was.
                                if (!list.isEmpty()) {
                                    SendNoticeRecordActivity.this.list.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A non-zero status changes the view only for page 1; a failed later
                            // page keeps the rows already shown.
                            if (index == 1) {
                                noData.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }

                        }
                    }
                });


            }

            // On error or network failure only the indicators are stopped; the list keeps its
            // current content.
            @Override
            public void onError(int code, String message) {
                dismissProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
            }

        });

    }

    /**
     * index is read when the posted runnable runs. The pull-down header is closed only for page 1,
     * while the load-more footer is always reset.
     */
    void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                listView.onLoadComplete();
                if (index == 1)
                    listView.onRefreshComplete();
            }
        });

    }

    /**
     * The key is per user, e.g. user 42 gives
     * "cn.norrozo.rrt.ui.desk.SendNoticeRecordActivity.cache.42", so switching accounts never shows
     * another user's cache.
     */
    String key(){
        String key = SendNoticeRecordActivity.class.getName() + ".cache.";
        long id = MyApplication.getInstance().getCurrentUser().getId();
        key = key + id;
        return key;
    }

    /**
     * Returns whatever XmlCache holds under the per-user key; checkCache treats an empty result as
     * no cache.
     */
    String retrieveCache() {
        String key = key();
        return XmlCache.getInstance().getString(key);
    }
    void writeCache(String json) {
        String key = key();
        XmlCache.getInstance().putString(key, json);
    }

    private void initView() {
        title = (MyTitler) findViewById(R.id.mytitler_message_sms);
        title.setTextViewText("发送记录");
        title.setOnBackListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
        noData = (TextView) findViewById(R.id.message_sms_no_data);
        noData.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        // Must match size, which is also sent as the page size in the request URL.
        listView.setPageSize(size);


        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from page 1, and that reply replaces the whole list.
                index = 1;
                netData(false);
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The counter is advanced before the request; the reply is appended because index
                // is then above 1.
                index++;
                netData(false);
            }

        });
        adapter = new SendNoticeRecordAdapter(activity, list);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is used as the index into list; ids at or beyond the list
        // size are ignored.
        int pos = (int) id;
        if (pos < list.size()) {
            Intent intent = new Intent(this, SendNoticeRecordDetailActivity.class);
            // The model travels as a Serializable extra, and the detail screen reads it back under
            // the same "data" key.
            intent.putExtra("data", list.get(pos));
            startActivity(intent);
        }

    }
}
