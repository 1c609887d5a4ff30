/*
 * Lists friend invitations for the current user in a pull-to-refresh list, fetched from the server
 * one page at a time. Refresh resets pageIndex to 1 and load-more increments it before initData
 * sends the request. When a later page fails or comes back empty, the callback rolls the index
 * back, so the next load asks for the same page again. showData splits each page into pending
 * requests and handled ones, lists the pending ones first and rebuilds the adapter each time. The
 * handle list carries per-invitation click state, which pending items pick up through getIsHandle.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.NewFriendAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NewFriendModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新朋友
 */
public class NewFriends extends BaseUMActivity implements PullToRefreshListView.OnRefreshListener,
        PullToRefreshListView.OnLoadListener {
    private MyTitler myTitler;
    private PullToRefreshListView listView;
    private Button addFriends;

    /**
     * This is the 1-based page number sent with each request; it is changed only by onRefresh,
     * onLoad and the empty or failure paths in the initData callback.
     */
    private int pageIndex = 1;
    public static final int REFRESH = 1;
    private NewFriendAdapter adapter = null;
    /**
     * This is the adapter's backing list, rebuilt on every showData from demandList followed by
     * handledList.
     */
    private List<NewFriendModel> list = new ArrayList<NewFriendModel>();
    /**
     * demandList and handledList accumulate across pages and are cleared only when page 1 arrives.
     */
    private List<NewFriendModel> demandList;
    private List<NewFriendModel> handledList;
    /**
     * 点击item 改变“添加”按钮
     * 键：邀请好友id；值：是否被点击
     */
    public List<Map<Long, Boolean>> handle = new ArrayList<Map<Long, Boolean>>();


    protected void onRestart() {
        super.onRestart();
        myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());
    }

    @Override
    protected void onCreate() {
        demandList = new ArrayList<NewFriendModel>();
        handledList = new ArrayList<NewFriendModel>();
        setContentView(R.layout.newfriends);
        myTitler = (MyTitler) findViewById(R.id.mytitler_newfriends);
        myTitler.setTextViewText(getResources().getString(R.string.newfriends));
        myTitler.setOnBackListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_newfriends);

        addFriends = (Button) findViewById(R.id.btn_addfriends);
        addFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(NewFriends.this, AddFriends.class));
            }
        });
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setPageSize(30);
        initData(true);
    }

    /**
     * isShow controls only the round progress dialog; the first load passes true, while refresh
     * and load-more pass false and rely on the list's own indicator.
     */
    public void initData(final boolean isShow) {
        if (isShow) {
            RoundDialog.showRoundProcessDialog(this);
        }
        long userId = MyApplication.getInstance().getCurrentUser().getId();
        String url = String.format(UrlConst.GETINVITATION, userId + "", pageIndex);
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.get(url, NewFriendModel.NewFriendResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int flag, Object obj) {
                if (isShow) {
                    RoundDialog.cancelRoundDialog();
                }
                // A null result counts as a failed request: a load-more page is undone so it can
                // be retried, and the list is given a result size of 1.
                if (obj == null) {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    listView.setResultSize(1);
                    return;
                }
                NewFriendModel.NewFriendResult result = (NewFriendModel.NewFriendResult) obj;
                // Only status 0 with a positive count shows new items; an empty first page clears
                // the list, and any other reply only ends the indicator.
                if (result.st == 0 && result.msg.count > 0) {
                    showData(result.msg.list);
                } else if (pageIndex == 1) {
                    if (result.st == 0) {
                        showData(new ArrayList<NewFriendModel>());
                    } else {
                        listView.onRefreshComplete();
                    }
                } else {
                    // A later page with a nonzero status or no items is undone. For example, a
                    // failed page 3 sets pageIndex back to 2, so the next onLoad asks for page 3
                    // again.
                    pageIndex--;
                    listView.onLoadComplete();
                }
            }
        });
    }

    private void showData(List<NewFriendModel> model) {
        // Page 1 replaces everything shown so far, while later pages are appended to the two
        // lists.
        if (pageIndex == 1) {
            listView.onRefreshComplete();
            demandList.clear();
            handledList.clear();
        } else {
            listView.onLoadComplete();
        }
        for (NewFriendModel newFriendModel : model) {
            //TypeId 0为添加需求，不为0就是已添加
            if (newFriendModel.TypeId == 0) {
                // Pending items take their clicked state from handle, so a button that was already
                // pressed stays changed after a reload.
                newFriendModel.isHandle = getIsHandle(newFriendModel.InvitationId);
                demandList.add(newFriendModel);
            } else {
                handledList.add(newFriendModel);
            }
        }
        // Pending items from every loaded page come before all handled ones, so page 2's pending
        // items appear above page 1's handled items.
        list.clear();
        list.addAll(demandList);
        list.addAll(handledList);

        // The list widget is given the size of this page only, not the total count shown.
        listView.setResultSize(model.size());
        adapter = new NewFriendAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 查找map当中是否有invitationId为这个id的item
     *
     * @param invitationId 邀请好友的 id
     * @return 找到时返回对应的值，没有返回 false
     */
    private boolean getIsHandle(long invitationId) {
        // Returns the value from the first map that contains the id, and false when handle is
        // empty or no map holds it.
        if (handle.size() > 0) {
            for (Map<Long, Boolean> map : handle) {
                if (map.containsKey(invitationId)) {
                    return map.get(invitationId);
                }
            }
        } else {
            return false;
        }

        return false;
    }

    @Override
    public void onLoad() {
        pageIndex++;
        initData(false);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        initData(false);
    }
}
