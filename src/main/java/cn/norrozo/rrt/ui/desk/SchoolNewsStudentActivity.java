/*
 * Pages through school messages for the current user, optionally filtered by the message type
 * passed as the "data" extra. pageIndex and the shared list are the state. A pull-to-refresh sets
 * pageIndex to 1 so the next response replaces the list, and load-more increments it so the
 * response is appended. Every request goes through initData, whose callback closes the list's
 * refresh/load indicators and hands the data to showListViewData, which also stores the first
 * message's publish time in preferences. Leaving by the back key or the title bar returns result
 * code 39 with unReadNum to the caller.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SchoolMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewsStudentActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener {
	/**
	 * Sent both to the list view and in the request URL, so both agree on how many rows one page
	 * holds.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private int messageType;
	private MyTitler myTitle;
	private List<SchoolMessageModel> list = new ArrayList<SchoolMessageModel>();
	private int unReadNum = 0;
	private UserModel model = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sms);
		MyApplication.context = this;
		model = MyApplication.getInstance().getCurrentUser();
		// Type 2 additionally shows a menu button whose click goes to DeskIconHandle's grade
		// handling.
		messageType = getIntent().getIntExtra("data", 0);
		if (messageType == 2) {
			findViewById(R.id.title_menu_to_score).setVisibility(View.VISIBLE);
			findViewById(R.id.title_menu_to_score).setOnClickListener(onClick);
		}
		myTitle = (MyTitler) findViewById(R.id.mytitler_message_sms);
		myTitle.setOnclickListener(onClickBack);

		// An explicit "title" extra takes priority over the name derived from the message type.
		if (getIntent().hasExtra("title")) {
			myTitle.setTextViewText(getIntent().getStringExtra("title"));
		} else {
			myTitle.setTextViewText(SchoolMessageModel.getTypeName(messageType));
		}
		listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
		adapter = new MessageAdapter();
		listView.setPageSize(pageSize);
		// These anonymous listeners are the ones registered. The activity's own onRefresh and
		// onLoad overrides do the same work but are not attached here.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				initData(false);
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// pageIndex advances before the request and is not moved back if the response is
				// null.
				pageIndex++;
				initData(false);
			}
		});
		listView.setAdapter(adapter);
		listView.onLoadComplete();
		listView.setLoadEnable(true);
		// Only this first load passes true and shows the loading dialog; refresh and load-more
		// rely on the list's own indicators.
		initData(true);
	}

	private View.OnClickListener onClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setBack();
		}
	};

	private void setBack() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("number", unReadNum);
		// Result code 39 with the "number" extra is what the caller receives on every exit path
		// here.
		this.setResult(39, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
		}
		// Returns false for all keys, so the event counts as unhandled even after setBack has
		// finished the activity.
		return false;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			DeskIconHandle.handleSystemForGrade(SchoolNewsStudentActivity.this);
		}
	};

	private void initData(final boolean isShow) {
		String type = null;
		// Type 0 leaves type null; any other value is sent as its decimal string.
		if (messageType != 0) {
			type = String.valueOf(messageType);
		}

		if (isShow) {
			loading();
		}
		String token = MyApplication.getInstance().getCurrentUser()
				.getToken();
		// Arguments fill the URL in this order: user id, user role, type, page size, page index,
		// token.
		String url = String.format(UrlConst.getSMSMessage,
				String.valueOf(model.getId()),
				String.valueOf(model.getUserrole()), type,
				String.valueOf(pageSize), String.valueOf(pageIndex), token);
		HttpRequest request = new HttpRequest(SchoolNewsStudentActivity.this);
		request.get(url, SchoolMessageModel.SchoolMessageResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						if (isShow) {
							cancelLoading();
						}
						// The pull-to-refresh header is completed only for page 1, while the
						// load-more footer is completed after every response.
						if (pageIndex == 1) {
							listView.onRefreshComplete();
						}
						listView.onLoadComplete();
						// A null response shows the no-data view only when nothing is listed yet,
						// so rows from earlier pages stay.
						if (object == null) {
							if (list == null || list.size() == 0) {
								findViewById(R.id.message_sms_no_data)
										.setVisibility(View.VISIBLE);
							}
						} else {
							findViewById(R.id.message_sms_no_data)
									.setVisibility(View.GONE);
							SchoolMessageModel.SchoolMessageResult result = (SchoolMessageModel.SchoolMessageResult) object;
							showListViewData(result.msg);
						}
					}
				});
	}

	private void showListViewData(SchoolMessageModel.SchoolMessage message) {
		// On page 1 the PubTime of the first returned message is written to preferences, then the
		// list is cleared so this page replaces the old rows instead of adding to them.
		if (pageIndex == 1) {
			if (message.list != null && message.list.size() > 0) {
				SharedPreferences.writeHomeSchoolStudentUnReadMsg(
						SchoolNewsStudentActivity.this,
						message.list.get(0).PubTime);
			}

			list.clear();
		}
		if (message.list != null) {
			list.addAll(message.list);
		}

		// The adapter is normally set in onCreate, so this branch only covers a missing one.
		if (adapter == null) {
			adapter = new MessageAdapter();
			listView.setAdapter(adapter);
		}
		// The list view is given the count from the response, not the size of this page.
		listView.setResultSize(message.count);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		pageIndex++;
		initData(false);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initData(false);
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Same value as list.size(), with a null list also giving 0.
			return list == null || list.size() == 0 ? 0 : list.size();
		}

		@Override
		public Object getItem(int positon) {
			return list.get(positon);
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_school_message, null);
				vHolder.content = (TextView) convertView
						.findViewById(R.id.item_school_message_conent);
				vHolder.time = (TextView) convertView
						.findViewById(R.id.item_school_message_time);
				vHolder.from = (TextView) convertView
						.findViewById(R.id.item_school_message_from);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			SchoolMessageModel model = list.get(positon);
			vHolder.content.setText(model.MsgContent);
			String time = model.CreateTime;
			// Every "T" is replaced by a space, so a value like "12T08" shows as "12 08".
			if (time.contains("T")) {
				time = time.replace("T", " ");
			}
			vHolder.time.setText(time);
			vHolder.from.setText("来自:" + model.CreateBy);
			return convertView;
		}

		private class ViewHolder {
			private TextView content;
			private TextView time;
			private TextView from;

		}

		/**
		 * Redraws the list. The loop only stops early at the first row whose DetailId matches and
		 * changes nothing itself.
		 */
		private void updateModel(SchoolMessageModel model) {
			for (SchoolMessageModel r : list) {
				if (r.DetailId == model.DetailId) {
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

}
