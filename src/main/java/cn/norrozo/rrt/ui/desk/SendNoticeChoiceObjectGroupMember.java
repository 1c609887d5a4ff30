/*
 * An Android screen that shows the members of one notice target (a class, a group or a teacher
 * role), lets the user tick members, and returns the ticked ids to the caller. initIntent reads
 * the target type and id from the launching intent. Class and group members are fetched over HTTP,
 * while teacher members are filtered from a list passed in the intent. Each path converts its data
 * into objectList through ViewTool, sorts it, groups neighbouring members that share a first
 * letter into single-key maps, and gives those maps to GroupMembersAdapter. The confirm button
 * writes the adapter's checked ids, the member object type, the target id and a summary label into
 * the result, and select all toggles the eligible check marks.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.GroupMembersAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassMemberModel;
import cn.norrozo.rrt.data.bean.GroupMemberModel;
import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.data.bean.ObjectTeacherModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：通知对象群组成员
 */
public class SendNoticeChoiceObjectGroupMember extends BaseUMActivity implements View.OnClickListener {

	/**
	 * Mode passed to sortMember; assembleMembers only builds grouped lists for this value and
	 * returns null for any other.
	 */
	private final int ASSEMBLE_FETTER = 0;//按名字首字母排序
	public final int ASSEMBLE_NUMBER = 1;//按学号排序
	private GroupMembersAdapter adapter;
	private UserModel userModel = null;
	private ListView listView;
	private TextView title, ensure, filter, noData;
	private TextView selectAll;
	/**
	 * Replaced by whichever loader runs; assembleFetter reads it after sortMember has sorted it in
	 * place.
	 */
	private List<NoticeObjectMemberModel> objectList = new ArrayList<NoticeObjectMemberModel>();
	/**
	 * Read from the "objctId" extra and stays 0 when that extra is absent. It is the id in class
	 * and group request URLs, is compared with TeacherRole for teacher lists, and is returned as
	 * object_id.
	 */
	private long groupId;
	public final int ASSEMBLE_NUMBER_SIZE = 18;
	/**
	 * The "typeId" extra; it picks the loading path and the object_type put in the result.
	 */
	private int type;
	/**
	 * Passed only to the class member conversion; it is -3 when the caller gives none.
	 */
	private int edType;
	private String titleName;
	/**
	 * 是否可以全选
	 */
	private boolean selectChecked = true;
	/**
	 * Not used here except to be passed back unchanged in the result.
	 */
	private boolean isTeacherGroup = false;

	/**
	 * Views must be looked up before listeners are attached and before initIntent, because the
	 * loaders write to title, listView and noData.
	 */
	@Override
	protected void onCreate() {
		setContentView(R.layout.send_notice_choice_group_member);
		userModel = MyApplication.getInstance().getCurrentUser();
		initView();
		initOnClickListner();
		initIntent();
	}

	/**
	 * Without a "typeId" extra nothing loads and adapter stays null, so confirm and select all do
	 * nothing.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		isTeacherGroup = intent.getBooleanExtra("is_teacher_group", false);
		edType = intent.getIntExtra("edType", -3);
		if (intent.hasExtra("typeId")) {
			if (intent.hasExtra("objctId")) {
				groupId = intent.getLongExtra("objctId", -1);
			}
			if (intent.hasExtra("name")) {
				titleName = intent.getStringExtra("name");
				title.setText(titleName);
			}
			type = intent.getIntExtra("typeId", -1);
			// A type matching none of the three branches leaves the list unloaded.
			if (type == ObjectType.TYPE_CLASS) {
				initClassMembers();
			} else if (type == ObjectType.TYPE_GROUP) {
				initGroupMembers();
			} else if (type == ObjectType.TYPE_TEACHER) {
				initTeacherMembers();
			}
		}
	}

	/**
	 * No network call here: the candidates are the serialized "object" extra, and groupId acts as
	 * a role id. For example, groupId 3 keeps only entries whose TeacherRole is 3.
	 */
	private void initTeacherMembers() {
		List<ObjectTeacherModel> intentObjectTeachers = (List<ObjectTeacherModel>) getIntent().getSerializableExtra("object");
		if (intentObjectTeachers == null || intentObjectTeachers.size() == 0) {
			showHideNoData(true);
			return;
		}
		List<ObjectTeacherModel> objectTeachers = new ArrayList<ObjectTeacherModel>();
		for (ObjectTeacherModel objectTeacher : intentObjectTeachers) {
			if (groupId == objectTeacher.TeacherRole) {
				objectTeachers.add(objectTeacher);
			}
		}
		objectList = ViewTool.getGroupMembers(objectTeachers, ObjectType.TYPE_TEACHER_MEMBER);
		if (objectList != null && objectList.size() > 0) {
			showHideNoData(false);
			adapter = new GroupMembersAdapter(this, sortMember(ASSEMBLE_FETTER), ensure);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			showHideNoData(true);
		}
	}

	/**
	 * The request is asynchronous. The progress dialog shown here is dismissed at the end of the
	 * callback on every outcome, and a non-zero result code leaves the views as they were.
	 */
	private void initGroupMembers() {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest request = new HttpRequest(this);
		// The URL template is filled with the group id and the current user's token, so userModel
		// must already be set by onCreate.
		String url = String.format(UrlConst.GETGROUPMEMBERS, groupId, userModel.getToken());
		request.get(url, GroupMemberModel.GroupMemberResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (object == null) {
					showHideNoData(true);
				} else {
					GroupMemberModel.GroupMemberResult result = (GroupMemberModel.GroupMemberResult) object;
					if (result.result == 0) {
						if (result.msg == null || result.msg.size() == 0) {
							showHideNoData(true);
						} else {
							showHideNoData(false);
							objectList = ViewTool.getGroupMembers(result.msg, ObjectType.TYPE_GROUP_MEMBER);
							adapter = new GroupMembersAdapter(SendNoticeChoiceObjectGroupMember.this, sortMember(ASSEMBLE_FETTER), ensure);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
				RoundDialog.cancelRoundDialog();
			}
		});
	}

	/**
	 * Same flow as initGroupMembers but passes edType to the conversion, and rechecks the
	 * converted list so a null or empty conversion also shows the empty view.
	 */
	private void initClassMembers() {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest request = new HttpRequest(this);
		String url = String.format(UrlConst.GETCLASSMEMBERS, groupId, userModel.getToken());
		request.get(url, ClassMemberModel.ClassMemberResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (object == null) {
					showHideNoData(true);
				} else {
					ClassMemberModel.ClassMemberResult result = (ClassMemberModel.ClassMemberResult) object;
					if (result.result == 0) {
						if (result.msg == null || result.msg.size() == 0) {
							showHideNoData(true);
						} else {
							showHideNoData(false);
							objectList = ViewTool.getGroupMembers(result.msg, ObjectType.TYPE_CLASS_MEMBER, edType);
							if (objectList == null || objectList.size() <= 0) {
								showHideNoData(true);
							} else {
								adapter = new GroupMembersAdapter(SendNoticeChoiceObjectGroupMember.this, sortMember(ASSEMBLE_FETTER), ensure);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				RoundDialog.cancelRoundDialog();
			}
		});
	}

	/**
	 * Exactly one of the empty-state text and the list is visible after each call.
	 */
	private void showHideNoData(boolean isShow) {
		if (isShow) {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 排序成员
	 *
	 * @param sortType 0按首字母排序  1按学号排序
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, List<NoticeObjectMemberModel>>> sortMember(int sortType) {
		// Sorting comes first because grouping only merges members that sit next to each other.
		ViewTool.initSortGroupMemberList(objectList, sortType);
		return assembleMembers(sortType);
	}

	private List<Map<String, List<NoticeObjectMemberModel>>> assembleMembers(int assembleType) {
		if (assembleType == ASSEMBLE_FETTER) {
			return assembleFetter();
		} else {
			return null;
		}
	}

	/**
	 * Example: sorted first letters A, A, B give [{A:[m1, m2]}, {B:[m3]}]. A null or empty
	 * objectList returns null rather than an empty list, and getFirstLetter must not return null
	 * because equals is called on it.
	 */
	private List<Map<String, List<NoticeObjectMemberModel>>> assembleFetter() {
		List<Map<String, List<NoticeObjectMemberModel>>> maps = new ArrayList<Map<String, List<NoticeObjectMemberModel>>>();
		Map<String, List<NoticeObjectMemberModel>> map = null;
		if (objectList != null && objectList.size() > 0) {
			for (int i = 0; i < objectList.size(); i++) {
				NoticeObjectMemberModel noticeObjectMember = objectList.get(i);
				String nowFetter = noticeObjectMember.getFirstLetter();
				if (i == 0) {
					map = assembleFetterMembers(maps, noticeObjectMember, nowFetter);
				} else {
					String oldFetter = objectList.get(i - 1).getFirstLetter();
					if (nowFetter.equals(oldFetter)) {
						// map is the last one created, and its key is nowFetter because the
						// previous member had the same letter.
						map.get(nowFetter).add(noticeObjectMember);
					} else {
						map = assembleFetterMembers(maps, noticeObjectMember, nowFetter);
					}
				}
			}
		} else {
			maps = null;
		}
		return maps;
	}

	/**
	 * Returns the new one-entry map so the caller can keep appending members with the same letter
	 * to it.
	 */
	private Map<String, List<NoticeObjectMemberModel>> assembleFetterMembers(
			List<Map<String, List<NoticeObjectMemberModel>>> maps, NoticeObjectMemberModel noticeObjectMember, String nowFetter) {
		Map<String, List<NoticeObjectMemberModel>> map;
		map = new HashMap<String, List<NoticeObjectMemberModel>>();
		List<NoticeObjectMemberModel> noticeObjectMembers = new ArrayList<NoticeObjectMemberModel>();
		noticeObjectMembers.add(noticeObjectMember);
		map.put(nowFetter, noticeObjectMembers);
		maps.add(map);
		return map;
	}

	/**
	 * Taps on title and filter reach onClick but match no case, so they do nothing.
	 */
	private void initOnClickListner() {
		findViewById(R.id.send_notice_group_member_back).setOnClickListener(this);
		selectAll.setOnClickListener(this);
		title.setOnClickListener(this);
		filter.setOnClickListener(this);
		ensure.setOnClickListener(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.send_notice_group_member_title);
		filter = (TextView) findViewById(R.id.send_notice_group_member_filter);
		ensure = (TextView) findViewById(R.id.send_notice_group_member_ensure);
		listView = (ListView) findViewById(R.id.send_notice_group_member_list);
		noData = (TextView) findViewById(R.id.send_choice_group_member_no_data);
		selectAll = (TextView) findViewById(R.id.send_notice_group_member_select_all);
		// titleName has not been read yet at this point; initIntent sets the title again when a
		// "name" extra exists.
		title.setText(titleName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_notice_group_member_ensure:
				ensureChoiceMembers();
				break;
			case R.id.send_notice_group_member_select_all:
				selectAll();
				break;
			case R.id.send_notice_group_member_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void ensureChoiceMembers() {
		setResult();
	}

	/**
	 * Example: class "三年级" with 5 checked ids gives name "三年级班...中5个成员". A name already containing
	 * 班 or 群 gets no suffix, and teacher targets get none. If adapter is null, nothing happens.
	 */
	private void setResult() {
		if (adapter != null) {
			Intent intent = new Intent();
			List<String> ids = adapter.getCheckedIds();
			if (ids == null || ids.size() == 0) {
				Toast.makeText(this, "请至少选择一个发送对象", 3000).show();
				return;
			}
			int size = ids.size();
			// The id list is cast to Serializable so it can be stored as an intent extra.
			intent.putExtra("data", (Serializable) ids);
			if (TextUtils.isEmpty(titleName)) {
				titleName = "";
			}
			if (type == ObjectType.TYPE_CLASS) {
				intent.putExtra("object_type", ObjectType.TYPE_CLASS_MEMBER);
				if (!titleName.contains("班") && !titleName.contains("班级")) {
					titleName = titleName + "班";
				}
			} else if (type == ObjectType.TYPE_GROUP) {
				intent.putExtra("object_type", ObjectType.TYPE_GROUP_MEMBER);
				if (!titleName.contains("群") && !titleName.contains("群组")) {
					titleName = titleName + "群";
				}
			} else if (type == ObjectType.TYPE_TEACHER) {
				intent.putExtra("object_type", ObjectType.TYPE_TEACHER_MEMBER);
			}
			intent.putExtra("is_teacher_group", isTeacherGroup);
			intent.putExtra("object_id", groupId);
			intent.putExtra("name", titleName + "...中" + size + "个成员");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Only members whose getUserServer is "0" are changed and counted; the rest keep their state.
	 * Example: two letter groups with 3 and 2 such members show "确定(5)" on the first tap, and the
	 * second tap clears them and shows "确定(0)".
	 */
	private void selectAll() {
		if (adapter != null) {
			List<Map<String, List<NoticeObjectMemberModel>>> maps = (List<Map<String, List<NoticeObjectMemberModel>>>) (List) adapter.getList();
			if (maps != null && maps.size() > 0) {
				int size = maps.size();
				int count = 0;
				for (int i = 0; i < size; i++) {
					Map<String, List<NoticeObjectMemberModel>> map = maps.get(i);
					// Each map built by assembleFetterMembers holds exactly one key, the first
					// letter, so the first key is enough.
					String key = map.keySet().iterator().next();
					List<NoticeObjectMemberModel> values = map.get(key);
					for (NoticeObjectMemberModel noticeObjectMember : values) {
						if ("0".equals(noticeObjectMember.getUserServer())) {
							noticeObjectMember.setCheck(selectChecked);
							count++;
						}
					}
				}
				adapter.notifyDataSetChanged();
				if (selectChecked) {
					ensure.setText("确定(" + count + ")");
					selectChecked = false;
					selectAll.setText("取消");
				} else {
					selectChecked = true;
					ensure.setText("确定(" + 0 + ")");
					selectAll.setText("全选");
				}
			}
		}
	}


}
