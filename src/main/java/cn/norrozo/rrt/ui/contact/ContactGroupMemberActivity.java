/*
 * Shows the members of one group, whose id comes from the intent, in two grids: teachers and
 * everyone else, each with a role label. Members are read from the local database through
 * DBManager, and the server path through ContactFunction and contactsCallBack ends in the same
 * fillData. fillData splits the members by role, and notifyData sizes each grid by rows of four,
 * sorts the lists and binds the adapters. A check view toggles whether the current user has
 * blocked this group, and the choice is saved in preferences.
 */
package cn.norrozo.rrt.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.ContactGroupMemberAdapter;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.NewChatActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.PinyinComparator;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactGroupMemberActivity extends BaseActivity {
	private MyTitle titler;
	private TextView noData;
	private GridView teachers;
	private GridView otherMembers;
	private TextView otherRole;
	private TextView teacherRole;
	private ScrollView memberScroll;
	/**
	 * Its selected state always mirrors blocked.
	 */
	View checkView;
	private ContactGroupMemberAdapter teacherAdapter = null;
	private ContactGroupMemberAdapter otherAdapter = null;
	private List<ContactGroupMemberModel> tempTeachers = new ArrayList<ContactGroupMemberModel>();
	private List<ContactGroupMemberModel> tempOthers = new ArrayList<ContactGroupMemberModel>();
	private String title = "群组成员";
	private String groupId;
	boolean blocked;
	long userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_group_member);
		groupId = getIntent().getStringExtra(NewChatActivity.Key);
		initView();
		DBManager.queryGroupMembers(new DBManager.DataCallback() {
			@Override
			public void call(Object o) {
				// The callback gives an untyped Object, and the code treats it as a list of group
				// members.
				List<ContactGroupMemberModel> list = (List<ContactGroupMemberModel>)o;
				fillData(list);
			}
		},groupId);
	}
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(R.id.check_ignore==v.getId()){
				// Flips the flag, saves it under this user and group, then updates the check view
				// to match.
				blocked = !blocked;
				SharedPreferences.blockGroup(userId,groupId,blocked);
				checkView.setSelected(blocked);
			}
		}
	};
	private void initView() {
		titler = (MyTitle) findViewById(R.id.contact_group_member_title);
		titler.setTextViewText(title);
		titler.setOnclickListener(onClickBack);
		noData = (TextView) findViewById(R.id.contact_group_member_no_data);
		teachers = (GridView) findViewById(R.id.contact_group_member_teachers);
		otherMembers = (GridView) findViewById(R.id.contact_group_other_members);
		otherRole = (TextView) findViewById(R.id.contact_group_member_role);
		teacherRole = (TextView) findViewById(R.id.contact_group_member_teacher);
		memberScroll = (ScrollView) findViewById(R.id.contact_group_member_scroll);
		checkView = findViewById(R.id.check_ignore);
		checkView.setOnClickListener(onClickListener);
		// Needs a logged-in current user; the blocked state is stored per user and per group.
		userId = MyApplication.getInstance().getCurrentUser().getId();
		blocked = SharedPreferences.isGroupBlocked(userId,groupId);
		checkView.setSelected(blocked);
	}
	
	private void initData(boolean isShow) {
		if (isShow) {
			RoundDialog.showRoundProcessDialog(ContactGroupMemberActivity.this);
		}
		ContactFunction contactFunction = new ContactFunction(ContactGroupMemberActivity.this);
		contactFunction.getUserGroupMember(groupId,contactsCallBack);
	}
	RequestResultCallBack contactsCallBack = new RequestResultCallBack() {
		@Override
		public void onResult(int requestCode, Object object) {
			RoundDialog.cancelRoundDialog();
			// A null result keeps the current lists and only refreshes the display.
			if(object==null){
				notifyData();
				return;
			}
			ContactGroupMemberModel.ContactGroupMemberResult result = (ContactGroupMemberModel.ContactGroupMemberResult) object;
			// An st of 0 means success; any other value leaves the lists unchanged, and the
			// progress dialog has already been cancelled.
			if (result.st == 0) {
				fillData(result.msg);
			}
		}
	};
	private void fillData(List<ContactGroupMemberModel> list) {

		tempTeachers.clear();
		tempOthers.clear();

		for (ContactGroupMemberModel model : list) {
			// A role at or above the teacher value goes to teachers, a positive role below it goes
			// to others, and a role of 0 or less is dropped.
			if (model.UserRole >= UserType.Teacher.getValue()) {
				tempTeachers.add(model);
			} else if (model.UserRole > 0) {
				tempOthers.add(model);
			}
		}
		notifyData();
	}

	private void notifyTeachers(List<ContactGroupMemberModel> temp) {
		PinyinComparator pinyinComparator = new PinyinComparator(0);
		// Sorts in place; the same list object is handed to the adapter, so the adapter keeps a
		// reference to tempTeachers.
		Collections.sort(temp, pinyinComparator);
		if (teacherAdapter == null) {
			teacherAdapter = new ContactGroupMemberAdapter(
					ContactGroupMemberActivity.this, temp);
			teachers.setAdapter(teacherAdapter);
		} else {
			teacherAdapter.setList(temp);
			teacherAdapter.notifyDataSetChanged();
		}
	}

	private void notifyOthers(List<ContactGroupMemberModel> temp) {
		PinyinComparator pinyinComparator = new PinyinComparator(0);
		Collections.sort(temp, pinyinComparator);
		if (otherAdapter == null) {
			otherAdapter = new ContactGroupMemberAdapter(
					ContactGroupMemberActivity.this, temp);
			otherMembers.setAdapter(otherAdapter);
		} else {
			otherAdapter.setList(temp);
			otherAdapter.notifyDataSetChanged();
		}
	}
	private void measureTeacher(int lines) {
		ViewGroup.LayoutParams lp = teachers.getLayoutParams();
		if (lp != null) {
			// The height is fixed at rows times 90dp, so the whole grid lays out inside the
			// ScrollView; for example, 3 rows give 270dp.
			lp.height = DipAndPx.dip2px(this, 90)*lines;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		teachers.setLayoutParams(lp);
	}
	private void measureOther(int lines) {
		ViewGroup.LayoutParams lp = otherMembers.getLayoutParams();
		if (lp != null) {
			lp.height = DipAndPx.dip2px(this, 90)*lines;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}else{
			// When there are no layout params, new ones are created with the same width and
			// height.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DipAndPx.dip2px(this, 90)*lines);
		}
		otherMembers.setLayoutParams(lp);
	}

	private void notifyData() {
		if (tempTeachers.size() == 0 && tempOthers.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			memberScroll.setVisibility(View.GONE);
		} else {
			// Rounds up to whole rows of four: 9 teachers give 9/4 = 2, and the remainder of 1
			// adds one more, making 3 rows.
			int line = tempTeachers.size()/4;
			if(tempTeachers.size()%4>0){
				line++;
			}

			if (tempTeachers.size() == 0) {
				teachers.setVisibility(View.GONE);
				teacherRole.setVisibility(View.GONE);
			} else {
				teachers.setVisibility(View.VISIBLE);
				teacherRole.setVisibility(View.VISIBLE);
				
				measureTeacher(line);
			}
			int lines = tempOthers.size()/4;
			if(tempOthers.size()%4>0){
				lines++;
			}
			if (tempOthers.size() == 0) {
				otherMembers.setVisibility(View.GONE);
				otherRole.setVisibility(View.GONE);
			} else {
				otherMembers.setVisibility(View.VISIBLE);
				otherRole.setVisibility(View.VISIBLE);
				// The whole section takes its label from the first member's role in list order,
				// before notifyOthers sorts the list.
				int role = tempOthers.get(0).UserRole;
				otherRole.setText(UserType.getName(role));
				measureOther(lines);
			}
		}
		// The adapters are updated even when both lists are empty, so no stale members remain in
		// the grids.
		notifyTeachers(tempTeachers);
		notifyOthers(tempOthers);
	}

	private View.OnClickListener onClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};


}
