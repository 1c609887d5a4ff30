/*
 * Shows the users who praised an item, each row with an avatar and a name, and a click opens that
 * user's space. onCreate takes the user list and the request body from the intent and titles the
 * screen with the count. It then hands the list to a NewPullList after calling its disable().
 * loadData refetches the praisers with the stored PraisePost, turns each ClassPhotoPraise into a
 * CommonUser and passes the list to the adapter.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.AeduViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassPhotoPraise;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.post.PraisePost;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */
public class UserListActivity extends BaseActivity {


    private MyAdapter adapter;

    /**
     * Request body for the praisers call, taken from the intent.
     */
    PraisePost praisePost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        // The users extra must be an AeduResponse whose data is a List, or the casts and size()
        // below fail.
        AeduResponse response = (AeduResponse) getIntent().getSerializableExtra("users");
        praisePost = (PraisePost) getIntent().getSerializableExtra("praisePost");
        // The count of users fills the %d. For example, 5 users give a title starting with 5.
        setMyTitle(StringUtils.format("%d人觉得很赞", ((List) response.data).size()));
        NewPullList pullList = new NewPullList<>(findViewById(android.R.id.content), null, true);
        pullList.disable();
        adapter = new MyAdapter();
        pullList.setAdapter(adapter);
        pullList.setData((List) response.data);
    }

    void loadData() {
        // startLoading is matched by cancelLoading on both success and error.
        startLoading();
        Network.getNewApi()
                .praisers(praisePost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassPhotoPraise>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassPhotoPraise>> response) {
                        cancelLoading();
                        if (response.succeed()) {
                            List<CommonUser> userList = new ArrayList<>();
                            for (ClassPhotoPraise p : response.data) {
                                userList.add(new CommonUser(p));
                            }
                            // Passes the mapped users to adapter.setList.
                            adapter.setList(userList);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Row adapter over CommonUser. Clicks reach user through ViewHolder.itemClick.
     */
    private class MyAdapter extends AeduAdapter<CommonUser> {

        public MyAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no view is offered for reuse. The holder rides on the
            // view's tag, so reused rows skip the view lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_thumb, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.display(getItem(position));
            return convertView;
        }

        /**
         * Opens the personal space of the clicked user by id.
         */
        void user(CommonUser user) {
            toUserSpace(user.userId);
        }
    }

    class ViewHolder extends AeduViewHolder<CommonUser> {

        ImageView imageAvatar;
        TextView labelUserName;

        @Override
        public void itemClick(CommonUser user) {
            // The base click handling runs before the jump to the user's space.
            super.itemClick(user);
            adapter.user(user);
        }

        public ViewHolder(View view) {
            super(view);
            imageAvatar = findViewById(R.id.image_avatar);
            labelUserName = findViewById(R.id.label_user_name);
        }

        @Override
        public void display(CommonUser o) {
            super.display(o);
            labelUserName.setText(o.userName);
            // The avatar is loaded by user id rather than from a picture path.
            GlideTools.avatar(glide,imageAvatar,o.userId);
        }
    }


}
