/*
 * Shows the current user's received messages as a paged, pull-to-refresh list. initData builds the
 * request URL from the user's token, id and role, the message type and the paging fields. It reads
 * the cache until a page-1 network load succeeds, and after that it goes straight to the network.
 * The first cache result also starts one network fetch. handleData stops the list indicators,
 * toggles the empty view and passes results to showListViewData, which fills the list that
 * MessageAdapter renders.
 */
package cn.norrozo.rrt.ui.desk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SchoolMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信记录
 */
public class SmsRecord extends BaseUMActivity {

	private PullToRefreshListView listView;
	private int pageSize = 20;
	/**
	 * Starts at 1. A refresh resets it to 1 and each load-more raises it before the request, so
	 * page 1 means "replace" and later pages mean "append".
	 */
	private int pageIndex = 1;
	private List<SchoolMessageModel> list = new ArrayList<SchoolMessageModel>();
	private MessageAdapter adapter;
	private UserModel model = null;
	private MyTitler myTitler;
	private int messageType;
	/**
	 * Becomes true only when a network result for page 1 is non-null. From then on initData skips
	 * the cache, and no shown code sets it back to false.
	 */
	private boolean isNetWorkOk = false;
	/**
	 * Makes the cache callback start exactly one network request. A refresh re-arms it while the
	 * network has not yet succeeded.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate() {
		setContentView(R.layout.message_sms);
		MyApplication.context = this;
		model = MyApplication.getInstance().getCurrentUser();
		// A missing extra gives 0, which means no type filter (see initData).
		messageType = getIntent().getIntExtra("type", 0);
		findViewById(R.id.message_sms_no_data).setVisibility(View.GONE);
		myTitler = (MyTitler) findViewById(R.id.mytitler_message_sms);
		myTitler.setOnBackListener(this);
		myTitler.setTextViewText("短信记录");
		listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
		adapter = new MessageAdapter();
		listView.setPageSize(pageSize);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				if (!isNetWorkOk) {
					// Without this, a refresh before any network success would show only cached
					// data and never retry the network.
					isFirst = true;
				}
				initData();
			}
		});

		listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {

			@Override
			public void onLoad() {
				pageIndex++;
				initData();
			}
		});
		listView.setAdapter(adapter);
		initData();
	}

	private void initData() {
		// Type 0 sends the literal text "null" in the URL. Type 3, for example, sends "3".
		String msgType = "null";
		if (messageType != 0) {
			msgType = String.valueOf(messageType);
		}
		// The argument order must match the placeholders in UrlConst.MESSAGERECEIVED.
		String url = String.format(UrlConst.MESSAGERECEIVED, model.getToken(),
				model.getId(), msgType, pageSize, pageIndex,
				model.getUserrole());
		if (isNetWorkOk) {
			getNetworkData(url);
		} else {
			getCache(url);
		}
	}

	private void getCache(final String url) {
		new CacheTools<SchoolMessageModel.SmsRecordResult>(
				SmsRecord.this, url, SchoolMessageModel.SmsRecordResult.class, new RequestResultCallBack() {

					@Override
					public void onResult(int st, Object object) {
						// Cached data is shown first. isFirst is cleared before the request, so a
						// repeated cache callback does not fetch again.
						handleData(object, false);
						if (isFirst) {
							isFirst = false;
							getNetworkData(url);
						}
					}
				});
	}

	private void getNetworkData(String url) {
		HttpRequest request = new HttpRequest(SmsRecord.this);
		request.get(url, SchoolMessageModel.SmsRecordResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int st, Object object) {
				handleData(object, true);
			}
		});
	}

	private void showListViewData(SchoolMessageModel.SmsRecordResult message) {
		// A null response or a null msg leaves the list untouched. An empty msg only reports a
		// result size of 0.
		if (message != null && message.msg != null && message.msg.size() != 0) {
			if (pageIndex == 1) {
				list.clear();
			}
			list.addAll(message.msg);
			// Passes this page's item count to the list view, which was given pageSize in
			// onCreate.
			listView.setResultSize(message.msg.size());
			if (adapter == null) {
				adapter = new MessageAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (message != null && message.msg != null) {
			listView.setResultSize(0);
		}
	}

	private void handleData(Object object, boolean isNetWorkData) {
		// Only a non-null network answer on page 1 switches later loads to network-only mode.
		if (isNetWorkData && object != null) {
			if (pageIndex == 1) {
				isNetWorkOk = true;
			}
		}
		// The refresh indicator belongs to page 1. The load-more indicator is stopped for every
		// page.
		if (pageIndex == 1) {
			listView.onRefreshComplete();
		}
		listView.onLoadComplete();
		if (object == null) {
			// The no-data view appears only when nothing has loaded yet, so a failed later page
			// keeps the rows already shown.
			if (list == null || list.size() == 0) {
				findViewById(R.id.message_sms_no_data).setVisibility(
						View.VISIBLE);
			}
		} else {
			findViewById(R.id.message_sms_no_data).setVisibility(View.GONE);
			SchoolMessageModel.SmsRecordResult result = (SchoolMessageModel.SmsRecordResult) object;
			showListViewData(result);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (list == null || list.size() == 0) ? 0 : list.size();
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

			ViewHolder vHolder;
			// Recycles row views. The holder caches the three TextViews in the view's tag, which
			// avoids a lookup on each bind.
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
			vHolder.content.setText(list.get(positon).MsgContent);
			String time = list.get(positon).CreateTimeFormat;
			vHolder.time.setText(time);
			// Shows the sender with a "from:" prefix.
			vHolder.from.setText("来自:" + list.get(positon).CreateBy);
			return convertView;
		}

		private class ViewHolder {
			private TextView content;
			private TextView time;
			private TextView from;
		}
	}
}
