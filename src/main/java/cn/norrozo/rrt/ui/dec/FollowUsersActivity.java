/*
 * Shows a paged list of either the accounts a given user follows or that user's followers, chosen
 * by the "following" intent extra, and lets the viewer toggle following from each row. NewPullList
 * calls loadData for each page. The response is normalized so each FollowUser carries two flags,
 * following and followt, and the ViewHolder picks each row's button label from them. A button tap
 * runs unFollow, which flips following on the server and then either drops the row or redraws it
 * through the shared adapter.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.AeduViewHolder;
import cn.norrozo.rrt.data.bean.FollowUser;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class FollowUsersActivity extends BaseActivity implements NewPullList.LoadListener {
    private boolean following;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needLogin = true;
        useSpecialBg = true;
        // Both extras fall back to defaults: a missing "following" shows the follower list, and a
        // missing userId is sent as 0.
        following = getIntent().getBooleanExtra("following", false);
        userId = getIntent().getLongExtra("userId", 0);

        setContentView(R.layout.activity_list);
        if (following) {
            setMyTitle("关注");
        } else {
            setMyTitle("粉丝");
        }

        pullList = new NewPullList<>(findViewById(android.R.id.content), this, false, 20);
        pullList.setShowEmpty(true);
        adapter = new MyAdapter();
        pullList.setAdapter(adapter);
    }

    private MyAdapter adapter;
    private NewPullList<FollowUser> pullList;

    @Override
    public void loadData() {
        // The second argument picks the list, 1 for followed accounts and 0 for followers, and the
        // page position and size are read from pullList.
        http(Network.
                        getV5Api().fansOrFollow(userId, following ? 1 : 0,
                pullList.pageIndex, pullList.pageSize)
                , pullList, new HttpResListener<List<FollowUser>>() {
                    @Override
                    public void onSuccess(List<FollowUser> data) {
                        // Fills in the flags the rows rely on. getFollowed() marks a mutual
                        // relation and sets both flags; otherwise only the side implied by the
                        // current list is set. For example, a non-mutual entry in the followed
                        // list gets following=true and followt=false, so it shows "取消关注". The same
                        // entry in the follower list gets followt=true and following=false, so it
                        // shows "+关注".
                        for (FollowUser s : data) {
                            if (s.getFollowed()) {
                                s.setFollowt(true);
                                s.setFollowing(true);
                            } else {
                                if (following) {
                                    s.setFollowing(true);
                                } else {
                                    s.setFollowt(true);
                                }
                            }
                        }
                        pullList.setData(data);
                    }
                });
    }

    private class MyAdapter extends AeduAdapter<FollowUser> {

        public MyAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View contentView, ViewGroup parent) {
            ViewHolder vh;
            if (contentView == null) {
                contentView = getLayoutInflater().inflate(R.layout.item_follow, null);
                vh = new ViewHolder(contentView);
                contentView.setTag(vh);
            } else {
                vh = (ViewHolder) contentView.getTag();
            }

            vh.display(getItem(position));

            return contentView;
        }
    }

    private class ViewHolder extends AeduViewHolder<FollowUser> {
        ImageView avatar, mask;
        TextView labelUser, labelRole, labelSchool, action;

        public ViewHolder(View contentView) {
            super(contentView);

            avatar = (ImageView) findViewById(R.id.avatar);
            mask = (ImageView) findViewById(R.id.mask);
            labelUser = (TextView) findViewById(R.id.labelUser);
            labelRole = (TextView) findViewById(R.id.label_role_name);
            labelSchool = (TextView) findViewById(R.id.label_school_name);
            action = (TextView) findViewById(R.id.action);
            // The FollowUser comes from the tag that display sets, so a tap acts on the row
            // currently bound to this recycled view, not the one it was first created for.
            action.setOnClickListener(v -> {
                FollowUser user = (FollowUser) v.getTag(R.id.tag_first);
                unFollow(user);
            });

            // The button is set visible here only when the list belongs to the signed-in user;
            // otherwise its visibility is left as the layout defines it.
            if (UserManager.INSTANCE.isMyself(userId)) {
                action.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void itemClick(FollowUser user) {
            super.itemClick(user);

            toUserSpace(user.getUserId());
        }

        @Override
        public void display(FollowUser user) {
            super.display(user);

            GlideTools.avatar(glide, avatar, user.getUserId());
            labelUser.setText(user.getUserName());
            labelRole.setText(user.roleName());
            labelSchool.setText(user.getSchoolName());
            action.setTag(R.id.tag_first, user);

            // Both list types show "互相关注" when following and followt are both true. They differ
            // only in the fallback: an unfollow label in the followed list and a follow label in
            // the follower list.
            if (following) {
                if (user.getFollowing() && user.getFollowt()) {
                    action.setBackgroundResource(R.drawable.border_follow_b);
                    action.setText("互相关注");
                } else {
                    action.setText("取消关注");
                    action.setBackgroundResource(R.drawable.border_follow_a);
                }
            } else {
                if (user.getFollowing() && user.getFollowt()) {
                    action.setBackgroundResource(R.drawable.border_follow_b);
                    action.setText("互相关注");
                } else {
                    action.setBackgroundResource(R.drawable.border_follow_c);
                    action.setText("+关注");
                }
            }
        }
    }

    /**
     * Sends the opposite of the current following flag, so the same call either unfollows or
     * follows, and the local flag changes only after the server succeeds. In the followed list, a
     * row that drops to not-following is removed. In the follower list the row stays and redraws,
     * e.g. "+关注" turns into "互相关注" once following becomes true alongside followt.
     */
    private void unFollow(FollowUser user) {
        loadHttp(Network.getV5Api().followUser(
                user.getUserId(), !user.getFollowing()), new HttpResListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                user.setFollowing(!user.getFollowing());
                if (following) {
                    //删除列表
                    if (!user.getFollowing()) {
                        adapter.remove(user);
                    } else {
                        adapter.update(user);
                    }
                } else {
                    //刷新
                    adapter.update(user);
                }
            }
        });
    }
}
