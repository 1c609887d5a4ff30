/*
 * Shows a paged, pull-to-refresh list of dynamic messages. NewPullList drives paging: it calls
 * loadData, which asks the server for page pageIndex of size pageSize and hands the result back
 * through setData, while network errors go to apiError so the list stops loading. The title action
 * marks everything read on the server and then flips the flags of the loaded items in the adapter.
 * Tapping a row marks it read and opens its detail, and tapping the avatar opens the poster's user
 * space.
 */
package cn.norrozo.rrt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicLog;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DynamicLogListActivity extends BaseActivity implements NewPullList.LoadListener {
    private NewPullList<DynamicLog> pullList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before NewPullList is built, because its constructor looks up the
        // list, empty, top and load-more views inside the content root.
        setContentView(R.layout.activity_message_list);
        setChildBody();
        String title = "动态消息";
        addScreenStat(title);
        // The title-bar action labelled 全部已读 runs readAll.
        setMyTitle(title, "全部已读", this::readAll);
        mPageName = title;

        adapter = new MyAdapter();
        // Page size is 10; the three-argument constructor leaves pull refresh enabled, so it
        // starts a refresh. The adapter set below must be in place before any setData, which reads
        // it.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 10);
        // When the list ends up with zero items, the empty container is shown.
        pullList.setShowEmpty(true);
        pullList.setAdapter(adapter);
    }

    /**
     * 全部已读
     */
    private void readAll() {
        // Each startLoading is matched by cancelLoading in both onSuccess and onError, so the
        // loading indicator never stays up.
        startLoading();
        Network.getNewApi().dynamicLogReadAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api("dynamic log delete:%s", response);
                        // Items are marked read locally only after the server accepts, so the
                        // screen matches the server.
                        if (response.succeed()) {
                            adapter.readAll();
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("dynamic log delete:%s", e);
                        onNetError(e);
                    }
                });
    }

    /**
     * 删除全部
     */
    private void clearLogs() {
        // Shows the loading indicator until the request ends; on success the adapter is emptied,
        // otherwise the response goes to tokenExpired.
        startLoading();
        Network.getNewApi().dynamicLogDelete(0, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api("dynamic log delete:%s", response);
                        if (response.succeed()) {
                            adapter.clearData();
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("dynamic log delete:%s", e);
                        onNetError(e);
                    }
                });
    }

    @Override
    public void loadData() {
        // pageIndex and pageSize are read from the public fields of NewPullList, which moves
        // pageIndex forward before it calls loadData.
        Network.getNewApi().dynamicLogList(pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<DynamicLog>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<DynamicLog>> response) {
                        // Starts empty, so a failed response still reaches setData and ends the
                        // loading state. For example, a failed page 1 clears the list and, because
                        // 0 < 10, sets hasMoreData false so scrolling requests no further pages.
                        List<DynamicLog> logs = new ArrayList<>();
                        Echo.INSTANCE.api("dynamic log list:%s", response);
                        if (response.succeed()) {
                            List<DynamicLog> data = response.data;
                            for (DynamicLog d : data) {
                                d.source();
                            }
                            logs.addAll(data);
                        } else {
                            tokenExpired(response);
                        }
                        pullList.setData(logs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // apiError ends loading without marking the page succeeded, so the next
                        // scroll to the end asks for the same pageIndex again.
                        pullList.apiError();
                        Echo.INSTANCE.api("dynamic log list:%s", e);
                        onNetError(e);
                    }
                });
    }

    /**
     * Adapter for DynamicLog rows; besides building rows it can flip every loaded item to read in
     * one pass.
     */
    private class MyAdapter extends AeduAdapter<DynamicLog> {

        public MyAdapter() {
            super(activity);
        }

        /**
         * Only items already loaded are changed; pages fetched later carry whatever read flag the
         * server sends.
         */
        public void readAll() {
            for (DynamicLog log : getList()) {
                log.isRead = true;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored under tag_first, so the findViewById
            // lookups run once per inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_dynamic_message, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            DynamicLog item = getItem(position);
            holder.display(item);
            return convertView;
        }
    }

    /**
     * Caches one row's views and wires its clicks once; display rebinds them for whichever log the
     * row now shows.
     */
    private class ViewHolder {
        private View itemContainer;
        private TextView labelUser;
        private ImageView imageAvatar;
        private TextView labelTime;
        private TextView labelTitle;
        private TextView labelInfo;
        private ImageView imageView;
        private View unread;

        public ViewHolder(View view) {
            itemContainer = view.findViewById(R.id.container);
            itemContainer.setOnClickListener(itemClick);
            labelUser = view.findViewById(R.id.label_user);
            imageAvatar = view.findViewById(R.id.image_avatar);
            // The user id comes from tag_second, which display sets; a row not yet bound has no
            // tag and its avatar tap does nothing.
            imageAvatar.setOnClickListener(v -> {
                Object tag = v.getTag(R.id.tag_second);
                if (tag != null) {
                    toUserSpace((Long) tag);
                }
            });
            labelTime = view.findViewById(R.id.label_time);
            labelTitle = view.findViewById(R.id.label_title);
            labelInfo = view.findViewById(R.id.label_info);
            imageView = view.findViewById(R.id.image);
            unread = view.findViewById(R.id.label_unread);
        }

        public void display(DynamicLog log) {
            itemContainer.setTag(R.id.tag_first, log);
            labelUser.setText(log.userName);
            GlideTools.avatar(glide, imageAvatar, log.userId);
            imageAvatar.setTag(R.id.tag_second, log.userId);
            labelTime.setText(TimeUtils.formatShowTodaySecond(TimeUtils.getTimeMiliA(log.createTime)));
            labelTitle.setText(log.title);
            labelInfo.setText(log.objectTitle);
            // GONE rather than INVISIBLE, so rows without an object image give up its space.
            if ((!TextUtils.isEmpty(log.objectImage))) {
                imageView.setVisibility(View.VISIBLE);
                GlideTools.crop(glide, imageView, log.objectImage);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the marker's space, so read and unread rows line up the same.
            unread.setVisibility(log.isRead ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Marks the tapped log read and passes it to adapter.update before opening its detail, so the
     * list shows it as read when the user comes back. Nothing is sent to the server here.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DynamicLog tag = (DynamicLog) v.getTag(R.id.tag_first);
            tag.isRead = true;
            adapter.update(tag);
            tag.toDetail(activity);
        }
    };
}
