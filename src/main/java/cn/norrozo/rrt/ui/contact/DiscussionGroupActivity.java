/*
 * Shows the member screen for a group chat passed in as a ChatAite extra, and lets the user rename
 * the group, add or remove members, or leave or dissolve it. For discussion and notice groups,
 * loading runs onCreate → initDiscussionGroup → initGroupMembers → fillData, which reads the local
 * database and fills the teacher, parent and student grids. fillData also checks the stored
 * creator id to decide whether the bottom button dissolves or exits. Rename and quit call the push
 * API on an io thread and handle the result on the main thread. On success they update the local
 * database and GroupManager, then refresh the screen or close it with the changed ChatAite as its
 * result.
 */
package cn.norrozo.rrt.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.post.GroupRename;
import cn.norrozo.rrt.data.post.MessageGroup;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DiscussionGroupActivity extends GroupActivity
{
	/**
	 * Built in fillData from every row whose UserId is positive. It is serialized to JSON for the
	 * add screen and gives the user id list when a rename succeeds.
	 */
	private List<ContactModel> members;
	private ChatAite   chatAite;
	Dialog warnDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needLogin = true;
		setContentView(R.layout.activity_discussion_group);
		setMyTitle("群组成员");
		addScreenStat("聊天_群组成员列表");
		

		// The extra must be present. A null here would fail on the next line.
		chatAite = (ChatAite) getIntent().getSerializableExtra(GroupManager.Key_Group);
		// Only discussion and notice groups load their members. Notice groups also lose the
		// settings block and the add button.
		if (chatAite.isDiscussion() || chatAite.isNotice()) {
			if (chatAite.isNotice()) {
				findViewById(R.id.block_setting).setVisibility(View.GONE);
				findViewById(R.id.action_add).setVisibility(View.GONE);
			}
			startLoading();
			initDiscussionGroup(chatAite);
		}
		// Runs for every group type, so the no-disturb toggle from GroupActivity is wired up even
		// when no members are loaded.
		initGroupInfo(chatAite.id);
	}

	private void initDiscussionGroup(ChatAite aite) {
		DBManager.queryGroupById(model -> {
			// An invalid row means the group is not in the local database, so the screen closes
			// instead of showing an empty list.
			if (model.isInvalid()) {
				toast("群组成员为空");
				finish();
			} else {
				// The stored name overwrites the one passed in, so the header and the rename
				// dialog show the database value.
				aite.name = model.GroupName;
				initGroupMembers(aite.id);
				fillGroupInfo();
			}
		}, aite.id);
	}


	private void initGroupMembers(String groupId) {
		// Also called again after the member editor returns OK, which rebuilds every grid from a
		// fresh query.
		DBManager.queryGroupMembers(list -> fillData(list), groupId);
	}

	private void fillData(List<ContactGroupMemberModel> list) {
		
		List<ContactGroupMemberModel> teachers = new ArrayList<>();
		List<ContactGroupMemberModel> parents  = new ArrayList<>();
		List<ContactGroupMemberModel> students = new ArrayList<>();
		members = new ArrayList<>();
		for (ContactGroupMemberModel model : list) {
			// Rows without a positive user id are left out of both the grids and members.
			if (model.UserId <= 0) {
				continue;
			}
			members.add(model.toContactModel());
			// A member that is none of teacher, parent or student still goes into members, but
			// appears in no grid.
			if (model.isTeacher()){
				teachers.add(model);
			} else if (model.isParent()){
				parents.add(model);
			}else if (model.isStudent()){
				students.add(model);
			}
		}
		//gridview 隐形处理
		fillBlock(teachers, R.id.block_teacher,"教师");
		fillBlock(parents, R.id.block_parent, "家长");
		fillBlock(students, R.id.block_student,"学生");
		
		// The title count is the size of the whole query result, including rows skipped above. For
		// example, 5 rows with one UserId of 0 give a title of 5 but only 4 entries in members.
		int size = list.size();
		myTitle.setTitle(StringUtils.formatChina("群组成员(%d)", size));
		cancelLoading();

		long createUserId = SharedPreferences.readGroupCreateUserId(chatAite.id);
		TextView actionBtn = findViewById(R.id.action_quit);
		// Only the stored creator gets the dissolve action. The button's tag records this choice
		// (true = dissolve, false = exit), and the click handler reads it back.
		if (UserManager.INSTANCE.isMyself(createUserId)){
			// Removal is offered only for discussion groups with more than two rows. With 2 rows,
			// the creator sees no "删除成员" action.
			if (chatAite.isDiscussion() && size > 2) {
				myTitle.setRightAction("删除成员", () -> {
					Intent intent = new Intent(activity, GroupManageActivity.class);
					intent.putExtra(GroupManager.Key_Group, chatAite);
					intent.putExtra("mode", GroupManageActivity.Mode.remove);
					startActivityForResult(intent, RequestCode.Group_Member_Edit);
				});
			}
			actionBtn.setText("解散该群");
			actionBtn.setTag(true);
		}else{
			actionBtn.setTag(false);
			actionBtn.setText("退出该群");
		}
		actionBtn.setOnClickListener(onClickListener);
	}

	private void fillGroupInfo() {
		findViewById(R.id.action_rename).setOnClickListener(onClickListener);
		findViewById(R.id.action_add).setOnClickListener(onClickListener);
		updateGroupName();
	}

	/**
	 * Shared by the rename, add and quit views. The quit branch relies on fillData having set a
	 * Boolean tag on the button before it can be clicked.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.action_rename == v.getId()) {
				renameDialog();
			} else if (R.id.action_add == v.getId()) {
				Intent intent = new Intent(activity, GroupManageActivity.class);
				intent.putExtra("mode", GroupManageActivity.Mode.add);
				// The current member list goes to GroupManageActivity as JSON.
				intent.putExtra("members", JasonParsons.parseToString(members));
				intent.putExtra(GroupManager.Key_Group, chatAite);
				startActivityForResult(intent, RequestCode.Group_Member_Edit);
			}else if (R.id.action_quit == v.getId()) {
				boolean isQuit = (boolean) v.getTag();
				warnQuit(isQuit);
			}
			else if (R.id.cancel == v.getId()) {
				warnDialog.dismiss();
			}
			else if (R.id.confirm == v.getId()) {
				warnDialog.dismiss();
				boolean isQuit = (boolean) v.getTag();
				quitGroup(isQuit);
			}

		}
	};

	/**
	 * isQuit true asks to dissolve, false asks to exit. Confirming the dialog calls quitGroup with
	 * the same flag.
	 */
	void warnQuit(boolean isQuit){
		String message = isQuit ? "确定解散当前群组？" : "确定退出当前群组";
		noticeWithCancel(message, new BaseActivity.DialogCallback() {
			@Override
			public void onConfirm() {
				quitGroup(isQuit);
			}
		});
	}

	
	private void quitGroup(boolean isQuit) {

		// Dissolving calls the delete endpoint and exiting calls the exit endpoint. Both take only
		// the local group id.
		Single<AeduResponse> signle = isQuit ? Network.getPushApi().discussionGroupDelete(chatAite.id) : Network.getPushApi().discussionGroupExit(chatAite.id);

		startLoading();

		signle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
					public void onSubscribe(Disposable d) {}

					public void onSuccess(AeduResponse response) {
						cancelLoading();
						Echo.INSTANCE.api("%s group, input:%s,response:%s", isQuit ? "delete" : "exit", chatAite.id, response);

						// A response that is not successful only clears the loading state. No
						// message is shown and the screen stays open.
						if (response.succeed()) {
							if (isQuit){
								// The conversation is removed only when the group was dissolved,
								// not when the user merely exits.
								MessageManager.removeGroupConversation(chatAite.id);
							}
							onQuited(isQuit);
						}
					}

					public void onError(Throwable e) {
						cancelLoading();
						Echo.INSTANCE.api("%s group, input:%s,response:%s", isQuit ? "delete" : "exit", chatAite.id, e);
						onNetError(e);
					}
		});
	}

	/**
	 * Scans the synced groups for the one whose local id matches; if several match, the last one
	 * wins. The group is then removed by its remote id.
	 */
	private void removeJMessageGroup(String groupId) {
		MessageGroup quit = null;
		List<MessageGroup> groups = GroupManager.syncedGroups();
		for (MessageGroup group : groups){
			if (TextUtils.equals(group.localGroupId, groupId)){
				quit = group;
			}
		}
		if (quit != null) {
			GroupManager.removeJMessageGroup(quit.remoteGroupId);
		}
	}

	private void onQuited(boolean isQuit) {
		// The removal callback may arrive off the main thread, so the toast, the result and finish
		// are posted to the UI thread.
		GroupManager.removeGroup(chatAite.id, (result) -> {
			runOnUiThread(() -> {
				GroupManager.groupChanged();
				if (isQuit) {
					toast("解散群组成功");
				} else {
					toast("退出群组成功");
				}
				// Sets removed so the caller can tell from the returned "data" extra that the
				// group is gone.
				chatAite.removed = true;
				setResult(RESULT_OK, new Intent().putExtra("data",chatAite));
				finish();
			});
		});
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Only a successful return from the member editor triggers a reload. A cancel leaves the
		// grids as they are.
		if (request == RequestCode.Group_Member_Edit && result == RESULT_OK) {
			initGroupMembers(chatAite.id);
		}
	}


	private void updateGroupName() {
		// Posted to the UI thread because it is also reached from the database update callback
		// after a rename.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.label_group_name)).setText(chatAite.name);
			}
		});

	}

	private void fillBlock(List<ContactGroupMemberModel> list, int id, String content) {
		View view = findViewById(id);
		// An empty category hides its whole block. Otherwise a new adapter replaces any earlier
		// one, so a reload shows the new list.
		if (list.size() > 0) {
			((TextView)view.findViewById(R.id.title)).setText(content);
			view.setVisibility(View.VISIBLE);
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			MyAdapter adapter = new MyAdapter(activity, list);
			gridView.setAdapter(adapter);
		}else {
			view.setVisibility(View.GONE);
		}
	}



	private void rename(String text){
		GroupRename rename = new GroupRename();
		rename.groupGID = this.chatAite.id;
		rename.groupNewName = text;
		startLoading();
		Network.getPushApi().discussionGroupRename(rename).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
			public void onSubscribe(Disposable d) {}

			public void onSuccess(AeduResponse response) {
				cancelLoading();
				Echo.INSTANCE.api("discussion group rename, input:%s, response:%s", rename, response);
				if (response.succeed()) {
					// The new name is kept in memory first, so updateGroupName shows it once the
					// database write finishes.
					chatAite.name = text;
					List<ContactGroupModel> groups = new ArrayList<>();
					ContactGroupModel group = new ContactGroupModel();
					group.GroupId = chatAite.id;
					group.GroupName = text;
					group.GroupType = chatAite.type;
					groups.add(group);


					List<String> userIds = new ArrayList<String>();
					for (ContactModel model : members){
						userIds.add(model.userId);
					}
					// Passes the new name and the current member ids, taken from members, so
					// GroupManager can sync the change.
					GroupManager.checkGroupChange(chatAite.id, text, userIds, null);

					// Saves a single group row with the new name. The change is broadcast and the
					// label updated only after this write completes.
					DBManager.updateGroups(groups, (result) -> {
						GroupManager.groupChanged();
						updateGroupName();
					});
				}
			}

			public void onError(Throwable e) {
				Echo.INSTANCE.api("discussion group rename, input:%s, error:%s", rename, e);
				cancelLoading();
				onNetError(e);
			}
		});
	}

	private void renameDialog() {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_group_rename, null);
		final EditText input = view.findViewById(R.id.et_pde);
		input.setText(chatAite.name);
		input.setSelection(input.getText().length());
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty name only shows a toast and the
				// user must reopen the dialog. Whitespace-only text is not empty and is sent as
				// is.
				dialog.dismiss();
				String text = input.getText().toString();
				if (TextUtils.isEmpty(text)) {
					toast("请输入群组名称");
				} else {
					rename(text);
				}
			}
		});
		dialog.setContentView(view);
		showDialog(dialog);
	}

	class MyAdapter extends BaseAdapter {
		private List<ContactGroupMemberModel> list;
		private Context context;

		public MyAdapter(Context context, List<ContactGroupMemberModel> list) {
			this.context = context;
			this.list = list;
		}

		public List<ContactGroupMemberModel> getList() {
			return list;
		}

		public void setList(List<ContactGroupMemberModel> list) {
			this.list = list;
		}

		public MyAdapter(Context context, List<ContactGroupMemberModel> list, boolean flage) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give zero items, so the grid shows nothing.
			if (list == null || list.size() == 0)
				return 0;
			else
				return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ContactGroupMemberModel contactModel = list.get(position);
			// Inflated rows are reused through ViewHolder, so every field is set again below on
			// each call.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_group, null);
				holder.headImage = (ImageView) convertView.findViewById(R.id.contact_group_member_head);
				holder.nickName = (TextView) convertView.findViewById(R.id.contact_group_member_name);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.contact_group_member_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nickName.setText(contactModel.UserName);


			// Members flagged IsNotLogin get grey text and a default grey avatar, and tapping them
			// does nothing. Other members load their avatar by user id and open their detail page.
			if (contactModel.IsNotLogin) {
				holder.nickName.setTextColor(Color.parseColor("#eaeaea"));
				holder.headImage.setImageResource(R.drawable.avatar_grey_default);
			} else {
				holder.nickName.setTextColor(Color.parseColor("#000000"));
				GlideTools.avatar(glide, holder.headImage, contactModel.UserId);
			}

			holder.layout.setTag(contactModel);
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (contactModel.IsNotLogin) {
						return;
					} else {
						ContactGroupMemberModel model = (ContactGroupMemberModel) v.getTag();
						toUserDetail(model.UserId);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView headImage;
			private TextView nickName;
			private LinearLayout layout;
		}

	}
}
