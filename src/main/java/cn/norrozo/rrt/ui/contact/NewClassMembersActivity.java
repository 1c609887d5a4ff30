/*
 * Lists requests to join a class, page by page, and lets the user accept or refuse each one.
 * ClassBaseActivity holds classInfo, which is read from the "class_info" extra. PullList drives
 * paging by calling loadData, which replaces `data` on the first page and appends to it on later
 * pages. Accepting or refusing calls classVerify; on success, that member's status is changed in
 * the adapter's list, so the row swaps its buttons for a status label without reloading.
 */
package cn.norrozo.rrt.ui.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.notice.ClassInfo;
import cn.norrozo.rrt.ui.notice.ClassMember;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewClassMembersActivity extends ClassBaseActivity implements PullList.LoadListener {

    MyAdapter adapter;
    private PullList pullList;
    /**
     * Holds the rows from every page loaded so far. The adapter is given this list after each page
     * arrives.
     */
    private List<ClassMember> data = new ArrayList<>();

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any loadData call, because loadData reads classInfo.classId.
        classInfo = (ClassInfo) getIntent().getSerializableExtra("class_info");
        setContentView(R.layout.activity_list);
        // PullList is built over the whole content view and asks for 10 rows per page.
        pullList = new PullList(findViewById(android.R.id.content), this, 10);
        // The title's "邀请" action opens the invite popup provided by ClassBaseActivity.
        setMyTitle("新的成员", "邀请", () -> showPop(false));
        adapter = new MyAdapter();
        pullList.listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        Network.getNewApi().classNewbies(classInfo.classId, pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<ClassMember>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<ClassMember>> response) {
                        pullList.hideLoading();
                        // A response that is not a success leaves the list unchanged and shows no
                        // message; a network error below only hides the loader.
                        if (response.succeed()) {
                            List<ClassMember> members = response.data.list;
                            // The size of this page alone, not the running total, is reported to
                            // PullList.
                            pullList.setListSize(members.size());
                            // Clearing on the first page makes a refresh replace the rows rather
                            // than duplicate them.
                            if (pullList.isFirstPage()) {
                                data.clear();
                            }
                            data.addAll(members);
                            adapter.setList(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                    }
                });
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    class MyAdapter extends AeduAdapter<ClassMember> {

        public MyAdapter() {
            super(activity);
            setList(new ArrayList<ClassMember>());
        }

        /**
         * One listener is shared by every row. The member it acts on is read from the clicked
         * button's tag, which showStatus sets.
         */
        View.OnClickListener itemClick = v -> {
            if (R.id.img_item_request_avatar == v.getId()) {
                // avatar clicks are ignored
            } else if (R.id.action_agree == v.getId()) {//accept
                ClassMember user = (ClassMember) v.getTag();
                handleRequest(user, true);
            } else if (R.id.action_refuse == v.getId()) {//refuse
                ClassMember user = (ClassMember) v.getTag();
                handleRequest(user, false);
            }
        };

        private void handleRequest(ClassMember user, boolean agree) {
            startLoading();
            // Only the requester's id and the decision are sent. On success the row is updated
            // locally; otherwise the response goes to tokenExpired.
            Network.getNewApi().classVerify(user.userId, agree)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(AeduResponse response) {
                            cancelLoading();
                            Echo.INSTANCE.api("class verify:%s", response);
                            if (response.succeed()) {
                                toast("操作成功!");
                                if (agree) {
                                    adapter.agree(user);
                                } else {
                                    adapter.disagree(user);
                                }
                            } else
                                tokenExpired(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelLoading();
                            onNetError(e);
                        }
                    });
        }

        @SuppressLint("InflateParams")
        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Listeners and holder lookups are set up only when a row view is first inflated.
            // Recycled views reuse the holder stored in their tag and are only rebound.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_new_class_request, null);
                holder.avatar = (ImageView) view.findViewById(R.id.img_item_request_avatar);
                holder.name = (TextView) view.findViewById(R.id.txt_item_request_userName);
                holder.info = (TextView) view.findViewById(R.id.label_info);
                holder.accept = view.findViewById(R.id.action_agree);
                holder.refuse = view.findViewById(R.id.action_refuse);
                holder.avatar.setOnClickListener(itemClick);
                holder.refuse.setOnClickListener(itemClick);
                holder.accept.setOnClickListener(itemClick);
                holder.labelAdded = (TextView) view.findViewById(R.id.label_added);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ClassMember user = getList().get(position);
            GlideTools.avatar(glide, holder.avatar, user.userId);
            holder.name.setText(user.userName);
            showStatus(user, holder);
            return view;
        }

        /**
         * Finds the matching entry with indexOf, so `user` must be in the list. If it is missing,
         * indexOf returns -1 and get throws. The entry's status is then set and the list redrawn.
         */
        public void agree(ClassMember user) {
            ClassMember existed = getList().get(getList().indexOf(user));
            existed.setAgreed();
            notifyDataSetChanged();
        }

        public void disagree(ClassMember user) {
            ClassMember existed = getList().get(getList().indexOf(user));
            existed.setRefused();
            notifyDataSetChanged();
        }

        /**
         * Requests still pending show both buttons, each tagged with the member. Decided requests
         * hide the buttons and show "已加入" or "已拒绝" in the label instead.
         */
        private void showStatus(ClassMember user, ViewHolder holder) {
            String text = StringUtils.formatChina("我是%s，申请加入班级", user.userName);
            holder.info.setText(text);

            if (user.isRequest()) {
                holder.accept.setVisibility(View.VISIBLE);
                holder.accept.setTag(user);
                holder.refuse.setVisibility(View.VISIBLE);
                holder.refuse.setTag(user);
                holder.labelAdded.setVisibility(View.GONE);
            } else {
                holder.accept.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
                holder.labelAdded.setVisibility(View.VISIBLE);
                if (user.isAgreed())
                    holder.labelAdded.setText("已加入");
                else if (user.isRefused())
                    holder.labelAdded.setText("已拒绝");
            }
        }

        /**
         * Stored as the row view's tag so recycled rows skip the findViewById calls.
         */
        private class ViewHolder {

            private ImageView avatar;
            private TextView name;
            private TextView info;
            private View refuse;
            private View accept;
            private TextView labelAdded;
        }
    }
}
