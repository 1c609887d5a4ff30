/*
 * Shows the members of one group, whose id comes from the "group_id" intent extra, in two grids:
 * teachers and everyone else. Members are loaded through DBManager while a loading indicator
 * shows, then split by role, sorted by pinyin and handed to one adapter per grid. Each grid's
 * height is set to fit all its rows inside the shared scroll view, and an empty section hides
 * along with its heading. Tapping a member who has logged in passes their UserId to toUserDetail.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemGroupActivity extends GroupActivity {

    private GridView teachers;
    private GridView otherMembers;
    private TextView noData;

    private TextView otherRole;
    private TextView teacherRole;

    private ScrollView memberScroll;
    private ContactGroupMemberAdapter teacherAdapter = null;
    private ContactGroupMemberAdapter otherAdapter = null;

    private List<ContactGroupMemberModel> tempTeachers = new ArrayList<>();
    private List<ContactGroupMemberModel> tempOthers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds true while the inherited onCreate
        // runs.
        needLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group_member);
        addScreenStat("聊天_群组成员列表");
        Intent intent = getIntent();
        String groupID = intent.getStringExtra("group_id");
        // Views and adapters must exist before the query starts, because its callback calls
        // fillData, which uses both; the scroll area and the empty hint stay hidden until that
        // callback arrives.
        initView();
        startLoading();
        DBManager.queryGroupMembers(groupData -> {
            cancelLoading();
            fillData(groupData);
        }, groupID);
        initGroupInfo(groupID);
    }

    private void initView() {
        setMyTitle("群组成员");
        noData = findViewById(R.id.contact_group_member_no_data);
        teachers = findViewById(R.id.contact_group_member_teachers);
        otherMembers = findViewById(R.id.contact_group_other_members);

        otherRole = findViewById(R.id.contact_group_member_role);
        teacherRole = findViewById(R.id.contact_group_member_teacher);
        memberScroll = findViewById(R.id.contact_group_member_scroll);

        memberScroll.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        teacherAdapter = new ContactGroupMemberAdapter();
        teachers.setAdapter(teacherAdapter);
        otherAdapter = new ContactGroupMemberAdapter();
        otherMembers.setAdapter(otherAdapter);
    }

    /**
     * Both lists are cleared first, so a repeated call replaces the members instead of adding
     * duplicates.
     */
    private void fillData(List<ContactGroupMemberModel> groupData) {
        tempTeachers.clear();
        tempOthers.clear();
        for (ContactGroupMemberModel model : groupData) {
            // Any role at or above the Teacher value counts as a teacher, and any positive role
            // below it counts as another member; a role of zero or below is dropped from both
            // lists.
            if (model.UserRole >= UserType.Teacher.getValue()) {
                tempTeachers.add(model);
            } else if (model.UserRole > 0) {
                tempOthers.add(model);
            }
        }

        notifyData();
    }

    private void notifyTeachers(List<ContactGroupMemberModel> teacher) {
        Collections.sort(teacher, ContactGroupMemberModel::compareByPinyin);
        teacherAdapter.setList(teacher);
    }

    private void notifyOthers(List<ContactGroupMemberModel> others) {
        Collections.sort(others, ContactGroupMemberModel::compareByPinyin);
        otherAdapter.setList(others);
    }

    /**
     * Sets the grid height to 90 dip per row, so 6 teachers give 2 rows and 180 dip; this lets the
     * grid show every row inside the scroll view.
     */
    private void measureTeacher(int i) {
        ViewGroup.LayoutParams layoutParams = teachers.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (DensityUtil.dip2px(this, 90)) * i;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        teachers.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as measureTeacher, but if the grid has no layout params yet, it builds new ones
     * with the same width and height.
     */
    private void measureOther(int i) {
        ViewGroup.LayoutParams layoutParams = otherMembers.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (DensityUtil.dip2px(this, 90)) * i;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (DensityUtil.dip2px(this, 90)) * i);
        }
        otherMembers.setLayoutParams(layoutParams);
    }

    private void notifyData() {
        // When both lists are empty, only the empty hint appears and the scroll view stays hidden;
        // the adapters below still get the empty lists.
        if (tempTeachers.size() == 0 && tempOthers.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            memberScroll.setVisibility(View.VISIBLE);
            // row count with four members per row
            int teacherCount = tempTeachers.size() / 4;
            // Integer division drops a partial row, so any remainder adds one; for example, 5
            // teachers give 5 / 4 = 1 plus 1 = 2 rows.
            if (tempTeachers.size() % 4 > 0) {
                teacherCount = teacherCount + 1;
            }
            if (tempTeachers.size() == 0) {
                teachers.setVisibility(View.GONE);
                teacherRole.setVisibility(View.GONE);
            } else {
                teachers.setVisibility(View.VISIBLE);
                teacherRole.setVisibility(View.VISIBLE);
                measureTeacher(teacherCount);
            }

            int otherCount = tempOthers.size() / 4;
            if (tempOthers.size() % 4 > 0) {
                otherCount = otherCount + 1;
            }
            if (tempOthers.size() == 0) {
                otherMembers.setVisibility(View.GONE);
                otherRole.setVisibility(View.GONE);
            } else {
                otherMembers.setVisibility(View.VISIBLE);
                otherRole.setVisibility(View.VISIBLE);
                // The heading comes from the first member in query order, because sorting only
                // happens later in notifyOthers; with mixed roles, just that one role's name is
                // shown.
                int userRole = tempOthers.get(0).UserRole;
                otherRole.setText(UserType.getName(userRole));
                measureOther(otherCount);
            }
        }
        // Each list is sorted in place by pinyin just before it reaches its adapter, which happens
        // even when the list is empty.
        notifyTeachers(tempTeachers);
        notifyOthers(tempOthers);
    }

    /**
     * Holds the views of one inflated cell; it is stored as that cell's tag, so a reused cell
     * skips the findViewById lookups.
     */
    private class ViewHolder {
        private ImageView headImage;
        private TextView nickName;
        private LinearLayout layout;
    }

    /**
     * One instance backs each grid; each cell shows a member's name and avatar.
     */
    private class ContactGroupMemberAdapter extends AeduAdapter<ContactGroupMemberModel> {
        public ContactGroupMemberAdapter() {
            super(activity);
        }

        /**
         * This size is used only when loading the current user's own avatar; other members'
         * avatars load by UserId.
         */
        int avatarViewSize = DensityUtil.dip2px(activity, 50);

        @Override
        public View getViews(int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_group, null);
                holder.headImage = convertView.findViewById(R.id.contact_group_member_head);
                holder.nickName = convertView.findViewById(R.id.contact_group_member_name);
                holder.layout = convertView.findViewById(R.id.contact_group_member_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactGroupMemberModel model = getList().get(i);
            holder.nickName.setText(model.UserName);
            // A member who has not logged in gets grey text and the grey default avatar, and the
            // click listener below ignores taps on them.
            if (model.IsNotLogin) {
                holder.nickName.setTextColor(Color.parseColor("#eaeaea"));
                holder.headImage.setImageResource(R.drawable.avatar_grey_default);
            } else {
                holder.nickName.setTextColor(Color.parseColor("#000000"));
                if (UserManager.INSTANCE.isMyself(model.UserId)) {
                    GlideTools.myAvatar(glide, holder.headImage, avatarViewSize);
                } else {
                    GlideTools.avatar(glide, holder.headImage, model.UserId);
                }
            }
            // The model is stored on the layout's tag, and the listener reads it back from the
            // clicked view rather than from the captured variable.
            holder.layout.setTag(model);
            holder.layout.setOnClickListener(view -> {
                if (!model.IsNotLogin) {
                    ContactGroupMemberModel memberModel = (ContactGroupMemberModel) view.getTag();
                    toUserDetail(memberModel.UserId);
                }
            });
            return convertView;
        }
    }
}
