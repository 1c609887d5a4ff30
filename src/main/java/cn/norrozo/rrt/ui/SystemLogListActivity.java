/*
 * Paged list of system messages driven by `NewPullList`. The activity is the list's load listener.
 * `loadData` requests the page given by the list's `pageIndex` and `pageSize`, hands the rows to
 * `setData`, and calls `apiError` on transport failure. Tapping a row marks it read locally. The
 * row then either opens its link or starts the detail screen for a result, and coming back from
 * that screen triggers a refresh. The title action marks everything read on the server and then
 * clears the unread dots locally.
 */
package cn.norrozo.rrt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.SystemLog;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SystemLogListActivity extends BaseActivity implements NewPullList.LoadListener {

    private NewPullList<SystemLog> pullList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        addScreenStat("系统消息");
        // The right-hand title action runs `setAllRead`.
        setMyTitle("系统消息", "全部已读", () -> setAllRead());
        mPageName = "系统消息";
        adapter = new MyAdapter();
        // The whole content view is the container and each page holds 10 rows.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 10);
        pullList.setAdapter(adapter);
    }

    private void setAllRead() {
        // Local read flags change only in the callback handed to `loadHttp`, after the request is
        // issued.
        loadHttp(Network.getNewApi().systemLogSetAllRead(), o -> adapter.clearReadStatus());
    }

    @Override
    public void loadData() {
        Network.getNewApi()
                .systemLogList(pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<SystemLog>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<SystemLog>> response) {
                        // A failed response still passes an empty list to `setData`, so the pull
                        // list receives a result on either path.
                        List<SystemLog> list = new ArrayList<>();
                        if (response.succeed()) {
                            list.addAll(response.data.list);
                        } else {
                            tokenExpired(response);
                        }
                        pullList.setData(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.apiError();
                        // A transport error is logged, reported to the pull list, and passed to
                        // `onNetError`.
                        Echo.INSTANCE.api("system log list:%s", e);
                        onNetError(e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a started activity, whatever its codes, reloads the list from the first
        // refresh.
        pullList.startRefresh();
    }

    @Override
    public void onBackPressed() {
        // Back first asks the pull list to cancel a running task; the activity closes only when
        // `cancelTask` returns false.
        if (!pullList.cancelTask()) {
            super.onBackPressed();
        }
    }

    private View.OnClickListener onClickListener = view -> {
        // The item is read from the tag that `ViewHolder.display` set on the row container.
        SystemLog systemLog = (SystemLog) (view.getTag(R.id.tag_second));
        // The row is marked read and the adapter is updated before navigating, so the unread dot
        // is already hidden on return.
        systemLog.isRead = true;
        adapter.update(systemLog);
        // Link messages open through `UserManager.infoForLink` and `openUrl`; all others open the
        // detail screen under `RequestCode.Item_Detail`, whose result triggers the refresh above.
        if (StringUtils.isLink(systemLog.link)) {
            openUrl(UserManager.INSTANCE.infoForLink(systemLog.link));
        } else {
            startActivityForResult(new Intent(activity, SystemLogDetailActivity.class).putExtra("data", systemLog), RequestCode.Item_Detail);
        }
    };

    private class MyAdapter extends AeduAdapter<SystemLog> {

        public MyAdapter() {
            super(activity);
        }

        /**
         * Flags every row currently held by the adapter as read, then redraws once.
         */
        public void clearReadStatus() {
            for (SystemLog systemLog : getList()) {
                systemLog.isRead = true;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View v, ViewGroup parent) {
            ViewHolder holder;

            // Standard row recycling: a new row is inflated with its holder stored under
            // `tag_first`, and a recycled row reuses that holder.
            if (v == null) {
                v = SystemLogListActivity.this.getLayoutInflater().inflate(R.layout.item_system_message, null);
                holder = new ViewHolder(v);
                v.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) v.getTag(R.id.tag_first);
            }

            holder.display(getItem(position));

            return v;
        }
    }

    private class ViewHolder {
        private View itemContainer;
        private TextView labelTime;
        private TextView labelTitle;
        private TextView labelContent;
        private View actionDetail;
        private View unread;

        public ViewHolder(View v) {
            this.itemContainer = v.findViewById(R.id.item_container);
            this.labelTime = v.findViewById(R.id.label_time);
            this.labelTitle = v.findViewById(R.id.label_title);
            this.labelContent = v.findViewById(R.id.label_content);
            this.actionDetail = v.findViewById(R.id.action_detail);

            // Every row shares one click listener; the clicked message is looked up through the
            // container's tag rather than captured.
            itemContainer.setOnClickListener(onClickListener);
            unread = v.findViewById(R.id.label_unread);
        }

        public void display(SystemLog systemLog) {
            itemContainer.setTag(R.id.tag_second, systemLog);
            // `createTime` is converted to milliseconds before formatting for display.
            labelTime.setText(TimeUtils.formatShowToday(TimeUtils.getTimeMiliA(systemLog.createTime)));
            labelTitle.setText(systemLog.title);
            labelContent.setText(systemLog.content);
            // `INVISIBLE` rather than `GONE` keeps the row layout the same whether or not the dot
            // shows.
            unread.setVisibility(systemLog.isRead ? View.INVISIBLE : View.VISIBLE);
            actionDetail.setTag(R.id.tag_first, systemLog);
        }
    }
}
