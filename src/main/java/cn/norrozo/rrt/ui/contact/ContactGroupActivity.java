/*
 * Lists the user's groups from the local database, ordered by GroupType, in a ListView. The list
 * reloads in onResume and whenever a Bus event with Action_Local arrives. Tapping a row opens a
 * chat with that group. When the chat returns through onChatBack, the group is either removed
 * through GroupManager and the adapter, or its jmGroupId is refreshed in place. The title action
 * opens GroupManageActivity in create mode.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.SideBar;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.v1.ui.R;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactGroupActivity extends BaseActivity {

    private ListView listView;
    private MyAdapter adapter = null;
    private SideBar sideBar;
    private TextView sideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_contact_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadGroups();
    }

    /**
     * Runs on the main thread so loadGroups can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onGreenboot(Bus event) {
        super.onGreenboot(event);
        if (TextUtils.equals(event.action, Bus.Action_Local)) {
            loadGroups();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        addScreenStat("联系人_群组列表");

        setMyTitle("我的群组", "创建群组", () -> createGroup());

        sideBar = findViewById(R.id.sideBar_contact);
        sideView = findViewById(R.id.view_sidebar_contact);
        // The alphabet side bar is hidden on this screen but still linked to its text view.
        sideView.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(sideView);

        listView = findViewById(R.id.contact_list);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
    }

    private void createGroup() {
        Intent intent = new Intent(activity, GroupManageActivity.class);
        intent.putExtra("mode", GroupManageActivity.Mode.create);
        // An empty ChatAite is passed as the group, since a group being created has no data yet.
        ChatAite chatAite = new ChatAite();
        intent.putExtra(GroupManager.Key_Group, chatAite);
        startActivity(intent);
    }

    private void loadGroups() {
        startLoading();

        // The callback hides the loading indicator and then replaces the whole adapter list.
        // Sorting by Integer.valueOf(GroupType) puts smaller types first; for example types 2, 0,
        // 1 come out as 0, 1, 2. Collections.sort is stable, so groups of the same type keep the
        // order the query returned.
        DBManager.queryGroups((models) -> {
            cancelLoading();

            Collections.sort(models, (g1, g2) -> Integer.valueOf(g1.GroupType).compareTo(Integer.valueOf(g2.GroupType)));

            adapter.setList(models);
        });
    }

    @Override
    protected void onChatBack(Intent data) {
        // The returned group's removed flag decides whether the group is deleted or only its
        // jmGroupId is updated.
        ChatAite group_ = (ChatAite) data.getSerializableExtra("group");
        if (group_.removed) {
            GroupManager.removeGroup(group_.id, ignore -> {
                // The row is removed with a probe model that carries only GroupId. This finds the
                // row only if ContactGroupModel equality is decided by that field.
                ContactGroupModel groupModel_ = new ContactGroupModel();
                groupModel_.GroupId = group_.id;
                adapter.remove(groupModel_);
            });
        } else {
            adapter.updateJMGroupId(group_);
        }
    }

    /**
     * Builds rows with the view-holder pattern. The click listener is attached once when a row
     * view is created. The row's current model is re-tagged on each bind, so a recycled view
     * always opens the group it now shows.
     */
    private class MyAdapter extends AeduAdapter<ContactGroupModel> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getViews(int position, View view, ViewGroup viewGroup) {
            MyAdapter.ViewHolder holder;
            if (view == null) {
                holder = new MyAdapter.ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.contact_item, null);
                holder.catalogue = (TextView) view.findViewById(R.id.contactitem_catalog);
                holder.headImage = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
                holder.nickName = (TextView) view.findViewById(R.id.contactitem_nick);
                holder.rolesName = (TextView) view.findViewById(R.id.roles_text);
                holder.layout = (RelativeLayout) view.findViewById(R.id.contactitem_layout);
                holder.layout.setOnClickListener(onClickListener);
                view.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) view.getTag();
            }
            holder.catalogue.setVisibility(View.GONE);
            final ContactGroupModel group = getList().get(position);

            // 群组头像
            if (group.isDiscussion() || group.isNotice()) {
                holder.headImage.setImageResource(R.drawable.group_custom);
            } else {
                holder.headImage.setImageResource(R.drawable.news_group);
            }
            holder.rolesName.setVisibility(View.GONE);
            holder.catalogue.setVisibility(View.GONE);

            holder.nickName.setText(group.GroupName);

            holder.layout.setTag(group);
            return view;
        }

        /**
         * Looks up the row with a GroupId-only probe. When the row is absent (index -1) nothing
         * happens. The stored model is changed and update is called only when its jmGroupId
         * differs from the returned one.
         */
        void updateJMGroupId(ChatAite group) {
            ContactGroupModel groupModel = new ContactGroupModel();
            groupModel.GroupId = group.id;
            int index = getList().indexOf(groupModel);
            if (index > -1) {
                groupModel = getList().get(index);
                if (groupModel.jmGroupId != group.jmGroupId) {
                    groupModel.jmGroupId = group.jmGroupId;
                    update(groupModel);
                }
            }
        }

        private class ViewHolder {
            private TextView catalogue;
            private ImageView headImage;
            private TextView nickName;
            private TextView rolesName;
            private RelativeLayout layout;
        }

        /**
         * Reads the model that getViews tagged on the row layout and opens a chat for it.
         */
        private View.OnClickListener onClickListener = (View v) -> {
            ContactGroupModel obj = (ContactGroupModel) v.getTag();
            chat(new ChatAite(obj));
        };
    }
}
