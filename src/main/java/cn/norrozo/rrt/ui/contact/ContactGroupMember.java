/*
 * Shows the members of one group in two grids, teachers and everyone else, for the ChatIntentModel
 * passed in the intent. initView binds the views and requests members through
 * ContactFunction.getUserGroupMember. The callback splits the reply by role into tempTeachers and
 * tempOthers. notifyData then toggles visibility, sizes each grid from its row count and hands
 * each sorted list to its adapter. A return with request code 1 repeats the request without the
 * progress dialog.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.ContactGroupMemberAdapter;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.PinyinComparator;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群组成员
 * 
 */
public class ContactGroupMember extends BaseUMActivity {
	private MyTitler titler;

	private TextView otherRole;
	private TextView teacherRole;

	private GridView teachers;
	private GridView otherMembers;

	private ScrollView memberScroll;
	private TextView noData;

	private ContactGroupMemberAdapter teacherAdapter = null;

	private ContactGroupMemberAdapter otherAdapter = null;

	private List<ContactGroupMemberModel> tempTeachers = new ArrayList<ContactGroupMemberModel>();
	private List<ContactGroupMemberModel> tempOthers = new ArrayList<ContactGroupMemberModel>();
	private String title = "群组成员";
	private ChatIntentModel contactModel;
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.contact_group_member);
		Intent intent = getIntent();
		if (intent != null) {
			contactModel = (ChatIntentModel) intent.getSerializableExtra(INTENT_PARAMS_MODEL);
		}
		// Without a model there is no group id to request, so the activity closes and returns
		// before initView can read contactModel.id.
		if (contactModel == null) {
			finish();
			return;
		}
		initView();

	}

	public static final String INTENT_PARAMS_MODEL = "model";
	
	private void initView() {
		titler = (MyTitler) findViewById(R.id.contact_group_member_title);

		titler.setTextViewText(title);

		titler.setOnclickListener(onClickBack);

		noData = (TextView) findViewById(R.id.contact_group_member_no_data);
		teachers = (GridView) findViewById(R.id.contact_group_member_teachers);
		otherMembers = (GridView) findViewById(R.id.contact_group_other_members);
		otherRole = (TextView) findViewById(R.id.contact_group_member_role);
		teacherRole = (TextView) findViewById(R.id.contact_group_member_teacher);
		memberScroll = (ScrollView) findViewById(R.id.contact_group_member_scroll);

		initData(true);
	}
	
	private void initData(boolean isShow) {
		if (isShow) {
			RoundDialog.showRoundProcessDialog(this);
		}

		ContactFunction contactFunction = new ContactFunction(this);
		contactFunction.getUserGroupMember(contactModel.id, contactsCallBack);
	}

	/**
	 * 联系人返回
	 */
	RequestResultCallBack contactsCallBack = new RequestResultCallBack() {
		@Override
		public void onResult(int code, Object object) {
			RoundDialog.cancelRoundDialog();
			if (object == null) {
				// A null reply redraws with whatever the two lists already hold. On the first load
				// both are empty, so the no-data view shows.
				notifyData();
			} else {
				ContactGroupMemberModel.ContactGroupMemberResult result = (ContactGroupMemberModel.ContactGroupMemberResult) object;
				if (result.st == 0) {
					// Both lists are cleared before filling, so a reload replaces the earlier
					// members instead of adding to them.
					tempTeachers.clear();
					tempOthers.clear();
					for (ContactGroupMemberModel model : result.msg) {
						// A role whose number is at or above Teacher's value goes to the teacher
						// grid. Every lower role goes to the other grid.
						if (model.UserRole >= UserType.Teacher.getValue()) {
							tempTeachers.add(model);
						} else {
							tempOthers.add(model);
						}
					}
					notifyData();
				}
			}
		}
	};
	
	private View.OnClickListener onClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			initData(false);
		}
	}
	
	/**
	 * 教师适配加载
	 * 
	 * @param temp
	 */
	private void notifyTeachers(List<ContactGroupMemberModel> temp) {
		PinyinComparator pinyinComparator = new PinyinComparator(0);
		// The sort reorders the caller's list in place, so tempTeachers itself is sorted before
		// the adapter receives it.
		Collections.sort(temp, pinyinComparator);
		if (teacherAdapter == null) {
			teacherAdapter = new ContactGroupMemberAdapter(this, temp);
			teachers.setAdapter(teacherAdapter);
		} else {
			teacherAdapter.setList(temp);
			teacherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 其他家长适配加载
	 * 
	 * @param temp
	 */
	private void notifyOthers(List<ContactGroupMemberModel> temp) {
		PinyinComparator pinyinComparator = new PinyinComparator(0);
		Collections.sort(temp, pinyinComparator);
		if (otherAdapter == null) {
			otherAdapter = new ContactGroupMemberAdapter(this, temp);
			otherMembers.setAdapter(otherAdapter);
		} else {
			otherAdapter.setList(temp);
			otherAdapter.notifyDataSetChanged();
		}
	}

	private void measureTeacher(int lines) {
		ViewGroup.LayoutParams lp = teachers.getLayoutParams();
		if (lp != null) {
			// Each row gets 90dp, converted to pixels, times the row count. For example, 3 rows
			// come to 270dp of height.
			lp.height = DipAndPx.dip2px(this, 90.0F) * lines;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		teachers.setLayoutParams(lp);
	}

	private void measureOther(int lines) {
		ViewGroup.LayoutParams lp = otherMembers.getLayoutParams();
		if (lp != null) {
			lp.height = DipAndPx.dip2px(this, 90.0F) * lines;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			// When the grid has no layout params yet, new ones are built with the same full width
			// and computed height.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipAndPx.dip2px(this, 90.0F) * lines);
		}
		otherMembers.setLayoutParams(lp);
	}

	private void notifyData() {

		if(tempTeachers.size() == 0 && tempOthers.size() == 0){
			noData.setVisibility(View.VISIBLE);
			memberScroll.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			memberScroll.setVisibility(View.VISIBLE);
			// Rows hold four members, so the row count is the count divided by 4, rounded up. For
			// 9 teachers, 9 / 4 = 2, the remainder is 1, so there are 3 rows.
			int line = tempTeachers.size() / 4;
			if (tempTeachers.size() % 4 > 0) {
				++line;
			}
			if (tempTeachers.size() == 0) {
				teachers.setVisibility(View.GONE);
				teacherRole.setVisibility(View.GONE);
			} else {
				teachers.setVisibility(View.VISIBLE);
				teacherRole.setVisibility(View.VISIBLE);
				measureTeacher(line);
			}
			int lines = tempOthers.size() / 4;
			if (tempOthers.size() % 4 > 0) {
				++lines;
			}
			if (tempOthers.size() == 0) {
				otherMembers.setVisibility(View.GONE);
				otherRole.setVisibility(View.GONE);
			} else {
				otherMembers.setVisibility(View.VISIBLE);
				otherRole.setVisibility(View.VISIBLE);
				// The heading names the role of the first non-teacher in reply order, because the
				// sort happens afterwards in notifyOthers.
				int role = tempOthers.get(0).UserRole;
				otherRole.setText(UserType.getName(role));
				measureOther(lines);
			}
		}

		// Both adapters are updated even when both lists are empty, so members from an earlier
		// load are cleared from the grids.
		notifyTeachers(tempTeachers);
		notifyOthers(tempOthers);
	}

}
