/*
 * A teacher-role picker built on BaseChoiceObject, using its title, adapter, objectTypeList,
 * userModel and showHideNoData members. On start it hides three filter views, sets up two tabs
 * whose taps only swap highlight colours, and fetches the current user's teacher list over HTTP.
 * The fetched teachers are handed to the adapter and kept in objectTeachers. On confirm, each
 * checked role id is expanded into the teacher ids holding that role, and the result is returned
 * with a role-count label.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ObjectTeacherModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendNoticeChoiceTeacher extends BaseChoiceObject {

	private TextView role;
	private TextView rlGroup;
	private TextView roleLine;
	private TextView rlGroupLine;
	/**
	 * Full fetched list, null until a load succeeds; setResult walks it to map role ids to teacher
	 * ids.
	 */
	private List<ObjectTeacherModel> objectTeachers;

	@Override
	protected void onCreate() {
		// The base setup runs first because the later steps use the inherited title, adapter and
		// userModel.
		super.onCreate();
		initTitleView();
		initChildView();
		initData();
	}

	private void initChildView() {
		title.setTextViewText("教师");
		role = (TextView) findViewById(R.id.choice_teacher_role);
		roleLine = (TextView) findViewById(R.id.choice_teacher_role_line);
		rlGroup = (TextView) findViewById(R.id.choice_teacher_lt);
		rlGroupLine = (TextView) findViewById(R.id.choice_teacher_lt_line);
		findViewById(R.id.choice_teacher_role_layout).setOnClickListener(this);
		findViewById(R.id.choice_teacher_lt_layout).setOnClickListener(this);
		role.setTextColor(getResources().getColor(R.color.bg_title));
		roleLine.setBackgroundColor(getResources().getColor(R.color.bg_title));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.choice_teacher_role_layout:
				choiceByRole();
				break;
			case R.id.choice_teacher_lt_layout:
				choiceByRtGroup();
				break;
			default:
				break;
		}
	}

	/**
	 * Only restyles the two tabs; the list data is left unchanged. choiceByRole is the mirror
	 * image.
	 */
	private void choiceByRtGroup() {
		rlGroup.setTextColor(getResources().getColor(R.color.bg_title));
		rlGroupLine.setBackgroundColor(getResources().getColor(R.color.bg_title));
		role.setTextColor(getResources().getColor(R.color.black));
		roleLine.setBackgroundColor(getResources().getColor(R.color.line_gray));
	}

	private void choiceByRole() {
		rlGroup.setTextColor(getResources().getColor(R.color.black));
		rlGroupLine.setBackgroundColor(getResources().getColor(R.color.line_gray));
		role.setTextColor(getResources().getColor(R.color.bg_title));
		roleLine.setBackgroundColor(getResources().getColor(R.color.bg_title));
	}

	/**
	 * Uses the current user's id and token. A non-zero result code or an empty list shows the
	 * empty view, and the dialog is dismissed at the end of the callback in every case.
	 */
	private void initData() {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest request = new HttpRequest(this);
		String url = String.format(UrlConst.GETTESCHERS, "" + userModel.getId(), userModel.getToken());
		request.get(url, ObjectTeacherModel.ObjectTeacherResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (object == null) {
					showHideNoData(true);
				} else {
					ObjectTeacherModel.ObjectTeacherResult result = (ObjectTeacherModel.ObjectTeacherResult) object;
					if (result.result == 0) {
						if (result.msg == null || result.msg.size() == 0) {
							showHideNoData(true);
						} else {
							showHideNoData(false);
							objectTeachers = result.msg;
							// The rows shown are built from a new empty list with TYPE_TEACHER,
							// and the fetched teachers reach the adapter through setIntentObject
							// after notifyAdapter.
							objectTypeList = ViewTool.getGroupData(new ArrayList(), ObjectType.TYPE_TEACHER);
							notifyAdapter(objectTypeList);
							adapter.setIntentObject(objectTeachers);
						}
					} else {
						showHideNoData(true);
					}
				}
				RoundDialog.cancelRoundDialog();
			}
		});
	}

	private void initTitleView() {
		findViewById(R.id.choice_object_filter_teacher).setVisibility(View.GONE);
		findViewById(R.id.choice_object_filter_group).setVisibility(View.GONE);
		findViewById(R.id.choice_object_filter_class).setVisibility(View.GONE);
	}

	/**
	 * Fills the label and type before the result is posted. Example: names ["班主任", "科任"] give
	 * "班主任...等2个角色".
	 */
	@Override
	protected void setResult(Intent intent) {
		List<String> names = adapter.getNames();
		String name = null;
		if (names != null && names.size() != 0) {
			name = names.get(0);
		}
		int size = names.size();
		intent.putExtra("name", name + "...等" + size + "个角色");
		intent.putExtra("object_type", ObjectType.TYPE_TEACHER);
	}

	/**
	 * Example: checked ids ["3"] with teachers (role 3, id 10), (role 3, id 11) and (role 4, id
	 * 12) give ["10", "11"]. A teacher id is added once for each matching entry, with no
	 * de-duplication.
	 */
	@Override
	protected void setResult() {
		// 根据角色ID找到TeacherId
		List<String> ids = adapter.getCheckedIds();
		if (ids == null || ids.size() == 0) {
			Toast.showShortToast(this, "请至少选择一个发送对象");
			return;
		}
		List<String> resultIds = new ArrayList<String>();
		for (String id : ids) {
			for (ObjectTeacherModel objectTeacher : objectTeachers) {
				if (id.equals(String.valueOf(objectTeacher.TeacherRole))) {
					resultIds.add(objectTeacher.TeacherId + "");
				}
			}
		}
		// The intent is only passed back through setResult and is not started here.
		Intent intent = new Intent(this, SendNotice.class);
		intent.putExtra("data", (Serializable) resultIds);
		// The overload above adds name and object_type before RESULT_OK is set.
		setResult(intent);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


}
