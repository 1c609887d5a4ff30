/*
 * Shows the current user's sent notice records as a paged pull-to-refresh list and opens a detail
 * screen when a row is tapped. Loading starts from a cached response through CacheTools, and the
 * first cache callback also starts one network fetch. After a first-page network response
 * succeeds, isNetWorkOk sends later loads straight to the network. Both paths end in handleData,
 * which stops the list indicators, switches the empty view and passes rows to showRecordData and
 * showAdapter. The refresh and load listeners share the index and size paging state.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.SendNoticeRecordAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SendNoticeRecord extends BaseUMActivity implements AdapterView.OnItemClickListener {
    private MyTitler titler;
    /**
     * 1-based page number put into the request URL; refresh sets it back to 1 and load-more
     * increments it.
     */
    private int index = 1;
    /**
     * Rows per page, used both in the URL and by the list view through setPageSize.
     */
    private int size = 30;
    private PullToRefreshListView listView;
    private TextView noData;

    private SendNoticeRecordAdapter adapter = null;
    private List<NoticeRecordModel> list = new ArrayList<NoticeRecordModel>();
    /**
     * Becomes true only after a non-null network result for page 1; from then on initData skips
     * the cache.
     */
    private boolean isNetWorkOk = false;
    /**
     * Lets a cache callback start a network fetch only once; refresh sets it again while the
     * network has not yet succeeded.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate() {
        setContentView(R.layout.message_sms);
        initView();
        // The dialog is closed in handleData; a null cache result leaves it open for the network
        // fetch that follows.
        RoundDialog.showRoundProcessDialog(this);
        initData();

    }

    private void initData() {
        UserModel model = MyApplication.getInstance().getCurrentUser();
        if (model != null) {
            // Format arguments go in the order token, user id, page size, page index; with no
            // current user nothing is requested.
            String url = String.format(UrlConst.getUserSendMessage, model.getToken(), "" + model.getId(), "" + size, "" + index);
            if (isNetWorkOk)
                getNetworkData(url);
            else
                getCache(url);

        }
    }

    private void getCache(final String url) {
        // handleData treats a null result as "no data", so a cache miss still reaches the network
        // branch below.
        new CacheTools<NoticeRecordModel.NoticeRecordResult>(this, url, NoticeRecordModel.NoticeRecordResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleData(result, false);

                // On first open, isNetWorkOk is false, so the cache result is shown and then one
                // network fetch for the same URL replaces it.
                if (isFirst) {
                    isFirst = false;
                    getNetworkData(url);
                }
            }
        });
    }

    private void getNetworkData(final String url) {
        HttpRequest request = new HttpRequest(this);
        request.get(url, NoticeRecordModel.NoticeRecordResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleData(result, true);
            }
        });
    }

    private void handleData(Object result, boolean isNetWork) {
        // Only a successful page-1 network answer switches loading to network-first; cached
        // results and later pages never do.
        if (isNetWork && result != null && index == 1) isNetWorkOk = true;
        // The refresh header is only reset for page-1 loads, but the load-more footer is reset
        // every time.
        if (index == 1) listView.onRefreshComplete();
        listView.onLoadComplete();
        if (result == null) {
            // A null cache result leaves the dialog up because the network request started after
            // it will close it.
            if (isNetWork) RoundDialog.cancelRoundDialog();
            // The empty view appears only when nothing has been loaded yet; rows already shown
            // stay after a failed load.
            if (list == null || list.size() == 0) {
                noData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            NoticeRecordModel.NoticeRecordResult res = (NoticeRecordModel.NoticeRecordResult) result;
            // Rows are shown only when the result code is 0 and msg is non-null; otherwise the
            // dialog still closes and the screen is unchanged.
            if (res.result == 0 && res.msg != null) {
                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showRecordData(res.msg);
            }

            RoundDialog.cancelRoundDialog();
        }
    }

    protected void showRecordData(List<NoticeRecordModel> tempList) {
        // An empty page changes nothing, so a page-1 answer with no rows leaves the earlier rows
        // in place.
        if (tempList != null && tempList.size() > 0) {

            // Page 1 replaces the rows and later pages append, so the network copy of page 1
            // replaces the cached copy instead of duplicating it.
            if (index == 1) {
                list.clear();
            }

            // The list view is told how many rows this page returned, for example 30 for a full
            // page.
            listView.setResultSize(tempList.size());
            list.addAll(tempList);

            showAdapter();
        }

    }

    /**
     * The adapter is created once and bound to the shared list; later calls hand it the same list
     * and refresh it.
     */
    private void showAdapter() {
        if (adapter == null) {
            adapter = new SendNoticeRecordAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        titler = (MyTitler) findViewById(R.id.mytitler_message_sms);
        titler.setTextViewText("发送记录");
        titler.setOnBackListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
        noData = (TextView) findViewById(R.id.message_sms_no_data);
        noData.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        listView.setPageSize(size);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 1;
                // While the network has never succeeded, refresh re-arms isFirst so the cache read
                // is followed by another network attempt.
                if (!isNetWorkOk) isFirst = true;
                initData();
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                index++;
                initData();
            }
        });
        showAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as an index into list; only ids below the list size open the detail
        // screen.
        int positon = (int) id;
        if (positon < list.size()) {
            Intent intent = new Intent(this, SendNoticeRecordDetail.class);
            // The record goes out as the serializable extra "data", which SendNoticeRecordDetail
            // reads back.
            intent.putExtra("data", list.get(positon));
            startActivity(intent);
        }
    }

}
