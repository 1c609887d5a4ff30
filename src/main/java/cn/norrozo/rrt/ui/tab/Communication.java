/*
 * Shows the current user's recent conversations as a list, or a hint with a find-friends button
 * when there are none. onCreateView inflates the layout and falls back to the host activity when
 * no context was set. It then lets initUI bind the views and an adapter over the list field before
 * initData reloads that list from RecentContactsHelper and chooses which view is visible. Tapping
 * a row copies that row's ChatHistory into a ChatIntentModel and opens ChatMain. The hint button
 * and the contact-list entry log a click and open ContactList, and resume/pause report page start
 * and end to MobclickAgent.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.norrozo.rrt.adapter.ChatHistoryAdapter;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.im.ContactList;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 聊天tab
 */
public class Communication extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private MyTitler myTitler;
	private LinearLayout HintForNoChatMessage;
	private Button findFriendsToChat;
	/**
	 * Rows shown by the adapter and read by onItemClick; initData replaces this reference, so it
	 * also hands the new list to the adapter to keep both reading the same rows.
	 */
	private List<ChatHistory> list = new ArrayList<ChatHistory>();
	private ListView listView;
	private ChatHistoryAdapter adapter;

	/**
	 * May be injected through setContext before the view is built; it is used for the adapter, the
	 * click counter and every intent started here.
	 */
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View commuLayout = inflater.inflate(R.layout.main_tab_communication,
				container, false);
		// An injected context is kept; only a missing one is replaced by the activity.
		if (context == null) {
			context = getActivity();
		}
		// initUI must run first because initData needs listView and adapter; if initData is called
		// from outside before the view exists, its null checks skip the views and only the list
		// field is replaced.
		initUI(commuLayout);
		initData();
		return commuLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			MobclickAgent.onPause(getActivity());
		}
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	public void initData() {
		// The user id is turned into the lookup key by string concatenation, e.g. id 42 gives
		// "42".
		list = RecentContactsHelper.getInstance().getChatHistory(
				"" + MyApplication.getInstance().getCurrentUser().getId());
		// A null or empty result shows the hint and hides the list; the adapter is only refreshed
		// when there are rows.
		if (list != null && list.size() > 0) {
			if (HintForNoChatMessage != null) {
				HintForNoChatMessage.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (HintForNoChatMessage != null) {
				HintForNoChatMessage.setVisibility(View.VISIBLE);
			}
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Also returns true before onCreateView, when the hint view does not exist yet, so a tab that
	 * has not been built counts as showing the empty hint.
	 */
	public boolean isHintForNoChatMessageShow() {
		if (HintForNoChatMessage == null
				|| HintForNoChatMessage.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	private void initUI(View view) {
		myTitler = (MyTitler) view.findViewById(R.id.mytitle_commui);
		myTitler.setTextViewText("聊天");
		myTitler.setHideBack();

		listView = (ListView) view.findViewById(R.id.commu_listView);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		HintForNoChatMessage = (LinearLayout) view
				.findViewById(R.id.no_chat_hint);
		findFriendsToChat = (Button) view.findViewById(R.id.no_chat_to_find_btn);
		// The adapter starts on the current list, which may still be the initial empty one until
		// initData supplies rows.
		adapter = new ChatHistoryAdapter(context, list);
		listView.setAdapter(adapter);
		findFriendsToChat.setOnClickListener(this);
		view.findViewById(R.id.into_contact_list).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.no_chat_to_find_btn
				|| v.getId() == R.id.into_contact_list) {
			// Records a click under the contact id from Constant before opening the contact list.
			new CountAppClickTask().execute(context, "" + Constant.getContactId());
			Intent intent = new Intent(context, ContactList.class);
			startActivityForResult(intent, 38);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		Intent intent = new Intent(context, ChatMain.class);
		ChatIntentModel model = new ChatIntentModel();
		// position indexes the same list the adapter was given, so rows and data stay aligned
		// after each initData.
		model.messageType = list.get(position).messageType;
		model.unReadNumber = list.get(position).unReadNum;
		model.PictureUrl = list.get(position).objectHead;
		// message type 1 is a group chat
		if (model.messageType == 1) {
			model.id = list.get(position).groupId;
			model.name = list.get(position).groupName;
			model.groupType = String.valueOf(list.get(position).groupType);
		} else {
			model.id = list.get(position).objectId;
			model.name = list.get(position).objectName;
		}
		intent.putExtra("model", model);
		// Started through the context rather than startActivityForResult, so no result comes back
		// to this fragment.
		context.startActivity(intent);
	}
}
