/*
 * Shows the user's friend requests from the server, with pending requests listed before handled
 * ones. A pending request can be accepted with its button or refused by swiping its row left.
 * onCreate wires up the list, the swipe menu and the title action, then calls loadData. A
 * successful response goes through showData into the shared data list that MyAdapter renders.
 * Accepting or refusing posts to the server on an io thread. Only a successful response changes
 * the item's state on the main thread and redraws its row through adapter.update; an accept also
 * refreshes contacts through ContactManager.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.NewFriend;
import cn.norrozo.rrt.data.post.RefuseFriend;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.ContactManager;
import cn.norrozo.rrt.ui.manager.NoticeManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.v1.ui.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendsActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter once in onCreate; showData refills this same object in
     * place rather than replacing it.
     */
    private List<NewFriend> data;
    MyAdapter adapter;
    /**
     * Buckets used by showData: entries whose isNew is true go to demandList, all others to
     * handledList, and data is rebuilt from them in that order.
     */
    List<NewFriend> demandList = new ArrayList<NewFriend>();
    List<NewFriend> handledList = new ArrayList<NewFriend>();
    public List<Map<Long, Boolean>> handle = new ArrayList<>();
    /**
     * Only rows of view type 0, which getItemViewType gives to pending requests, get a menu item,
     * so handled rows have nothing to reveal. The single red item, 90dp wide, is index 0 in the
     * menu click listener.
     */
    SwipeMenuCreator creator = menu -> {
        if (menu.getViewType() == 0) {
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.parseColor("#e42f3e")));
            openItem.setWidth(DensityUtil.dip2px(activity, 90.0F));
            openItem.setTitle("删除");
            openItem.setTitleSize(16);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // Cancels the notification whose id is the notification_base integer resource plus 6.
        int id = getResources().getInteger(R.integer.notification_base) + 6;
        NoticeManager.cancel(activity, id);
        setContentView(R.layout.activity_new_friends);
        setChildBody();
        addScreenStat("联系人_好友申请列表");
        // The title's right-hand action opens AddFriendsActivity.
        setMyTitle("新的朋友", "添加朋友", () -> {
            Intent intent = new Intent(activity, AddFriendsActivity.class);
            startActivity(intent);
        });
        // The adapter starts over an empty list, so rows appear only after loadData's response
        // reaches showData.
        data = new ArrayList<>();
        adapter = new MyAdapter(activity, data);
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setMenuCreator(creator);
        listView.setDivider(null);
        // Menus open only on a left swipe, which is the direction the creator's item is laid out
        // for.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Index is the item's position within the row's menu; 0 is the only item the creator adds,
        // so it refuses the request in that row.
        listView.setOnMenuItemClickListener((int position, SwipeMenu menu, int index) -> {
            switch (index) {
                case 0: // 拒绝
                    NewFriend item = adapter.getItem(position);
                    refuseDemand(item);
                    break;
            }
            return false;
        });
        loadData();
    }


    /**
     * Posts a refusal for the item's applyId with an empty message and statusId -1. Both callbacks
     * cancel the loading indicator first. A successful response marks the item as disagreed and
     * redraws its row, a failed response goes to tokenExpired, and a transport error goes to
     * onNetError.
     */
    private void refuseDemand(NewFriend item) {
        startLoading();
        RefuseFriend body = new RefuseFriend();
        body.applyId = item.applyId;
        body.message = "";
        body.statusId = -1;
        // The request runs on an io thread, and callbacks are observed on the main thread so they
        // can touch the adapter and views.
        Network.getNewApi().refuseFriend(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse r) {
                Echo.INSTANCE.api("refuse friend: %s", r.toString());
                cancelLoading();
                if (r.succeed()) {
                    item.disagree();
                    adapter.update(item);
                } else tokenExpired(r);
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                onNetError(e);
            }
        });
    }


    @SuppressWarnings("unchecked")
    public void loadData() {
        startLoading();
        Network.getNewApi().friendLogs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<List<NewFriend>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse<List<NewFriend>> r) {
                Echo.INSTANCE.api("friend logs: " + r.toString());
                cancelLoading();
                if (r.succeed()) {
                    showData(r.data);
                } else tokenExpired(r);
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                onNetError(e);
            }
        });
    }

    /**
     * Keeps server order within each group. For example, a response [A handled, B new, C handled,
     * D new] becomes data [B, D, A, C]. The empty view is made visible only when the merged list
     * is empty.
     */
    private void showData(List<NewFriend> r) {
        for (NewFriend item : r) {
            if (item.isNew()) demandList.add(item);
            else handledList.add(item);
        }
        data.clear();
        data.addAll(demandList);
        data.addAll(handledList);
        if (ListUtils.isEmpty(data)) findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        adapter.setList(data);
    }

    /**
     * Because the view type follows isNew, pending and handled rows are recycled separately, and
     * the swipe menu attaches only to pending ones.
     */
    class MyAdapter extends AeduAdapter<NewFriend> {
        public MyAdapter(Context context, List<NewFriend> list) {
            super(context, list);
        }

        private class ViewHolder {
            private ImageView avatar;
            private TextView name;
            private View accept;
            private TextView info;
            private TextView labelAdded;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parnet) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_friend_, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.info = (TextView) convertView.findViewById(R.id.label_info);
                holder.accept = convertView.findViewById(R.id.action_agree);
                // The avatar listener is attached once at inflate time; it finds its friend
                // through tag_first, which the bind below keeps current.
                holder.avatar.setOnClickListener(onClickListener);
                holder.labelAdded = (TextView) convertView.findViewById(R.id.label_added);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            NewFriend friend = getList().get(position);
            // This must be reset on every bind, because a recycled view still carries the previous
            // row's friend.
            holder.avatar.setTag(R.id.tag_first, friend);
            GlideTools.avatar(NewFriendsActivity.this.glide, holder.avatar, friend.applyUserId);
            holder.name.setText(friend.applyUserName);
            showButtom(friend, holder);
            holder.accept.setTag(friend);
            // The accept handler reads the friend from the tag set just above, so a recycled
            // button acts on the row it now shows.
            holder.accept.setOnClickListener((View v) -> {
                NewFriend item = (NewFriend) v.getTag();
                acceptDemand(item);
            });
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            NewFriend item = getItem(position);
            return item.isNew() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // This must match the two values getItemViewType returns, 0 and 1.
            return 2;
        }

        /**
         * Agrees to the request by applyId. Both callbacks cancel loading. A successful response
         * marks the item agreed, redraws its row and refreshes contacts; a failed response goes to
         * tokenExpired and an error to onNetError.
         */
        private void acceptDemand(NewFriend item) {
            startLoading();
            Network.getNewApi().agreeFriend(item.applyId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(AeduResponse r) {
                            cancelLoading();
                            if (r.succeed()) {
                                item.agree();
                                adapter.update(item);
                                updateContacts();
                            } else tokenExpired(r);
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelLoading();
                            onNetError(e);
                        }
                    });
        }

        private void updateContacts() {
            // The callback ignores its result, so the refresh runs without any follow-up on this
            // screen.
            ContactManager.updateContacts(r -> {
            });
        }

        /**
         * One listener is shared by all rows and switches on view id, so only avatar clicks do
         * anything: they open the applicant's space.
         */
        View.OnClickListener onClickListener = v -> {
            NewFriend friend = (NewFriend) v.getTag(R.id.tag_first);
            switch (v.getId()) {
                case R.id.avatar:
                    visitFriend(friend);
                    break;
            }
        };

        private void visitFriend(NewFriend friend) {
            toUserSpace(friend.applyUserId);
        }

        private void showButtom(NewFriend item, ViewHolder holder) {
            if (item.isNew()) {
                holder.info.setText(item.applyUserName + "请求加你为好友");
                holder.accept.setVisibility(View.VISIBLE);
                holder.labelAdded.setVisibility(View.GONE);
            } else {
                holder.info.setText("我是" + item.applyUserName);
                holder.accept.setVisibility(View.GONE);
                holder.labelAdded.setVisibility(View.VISIBLE);
                holder.labelAdded.setText(item.statusDescription);
            }
        }
    }

}
