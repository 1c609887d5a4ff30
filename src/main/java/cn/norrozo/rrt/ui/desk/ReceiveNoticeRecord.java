/*
 * Shows a paged list of notices received by the current user. onCreate reads the notice type from
 * the intent, updates push-message and unread-notice state through RecentContactsHelper, builds
 * the views and starts the first load. Each load builds a URL from the user id and isNew, and
 * appends lastId as a cursor on later pages. Until a first-page network load succeeds, a load
 * reads the cached response through CacheTools, and the cache callback then starts one network
 * fetch, guarded by isFirst. Both paths end in handleData, which caches each message, replaces or
 * extends list and refreshes the adapter.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.ReceiveNoticeRecordAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel.ReceiveNoticeRecordResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiveNoticeRecord extends BaseUMActivity implements AdapterView.OnItemClickListener {
	/**
	 * 信息类型key
	 */
	public final static String INTENT_PARAMS_KEY = "receice_type";

	private MyTitler titler;

	private TextView noData;
	private PullToRefreshListView listView;

	private final int RECEIVE_TYPE_DEFAULT = 0;
	
	/**
	 * One-based page counter. 1 means a refresh, which clears list and saves the first item's
	 * LineId; each load-more increments it.
	 */
	private int index = 1;
	/**
	 * Page size given to listView.setPageSize, and reported through setResultSize when a response
	 * is null.
	 */
	private int size = 20;
	private ReceiveNoticeRecordAdapter adapter = null;
	private List<ReceiveNoticeRecordModel> list = new ArrayList<ReceiveNoticeRecordModel>();
	private int receiveNoticeType = RECEIVE_TYPE_DEFAULT;

	/**
	 * Passed into the request URL: true on refresh, false on load-more.
	 */
	private boolean isNew = true;
	/**
	 * LineId of the last message in the latest non-empty page, sent as MessageDetailId whenever
	 * index is not 1.
	 */
	private String lastId;

	private TextView messageButton;
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.message_sms);
		init();
		initView();
		initData();
		RecentContactsHelper.getInstance().updateAllUnreadNotice();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through setBack, so the caller receives result 39 instead of a plain finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setBack() {
		Intent intent = new Intent(this, TabMain.class);
		intent.putExtra("number", 0);
		setResult(39, intent);
		finish();
	}
	
	private void init(){
		// Falls back to 0 when the intent has no type extra.
		receiveNoticeType = getIntent().getIntExtra(INTENT_PARAMS_KEY, RECEIVE_TYPE_DEFAULT);
		
		RecentContactsHelper.getInstance().updatePushMessageState(
				""+MyApplication.getInstance().getCurrentUser().getId(), receiveNoticeType);
	}

	String userId;
	/**
	 * Set only by a non-null network response for page 1 and never reset here, so after that every
	 * load skips the cache.
	 */
	private boolean isNetWorkOk = false;
	/**
	 * Lets a cache callback start the network request only once; a refresh re-arms it while the
	 * network has not yet succeeded.
	 */
	private boolean isFirst = true;
	

	
	private void initData() {
		RoundDialog.showRoundProcessDialog(this);

		UserModel model = MyApplication.getInstance().getCurrentUser();
		userId = String.valueOf(model.getId());
		
		String url = String.format(UrlConst.GetUnReadNoticeList, userId, 2, 3, isNew);
		
		// Example: if page 1 ends with LineId 57, a load-more sets index to 2 and the URL gets
		// &MessageDetailId=57.
		if (this.index != 1) {
			url = url + "&MessageDetailId=" + lastId;
		}
		
		if(isNetWorkOk){
			ReceiveRecordForTeacherOrParent(url);
		}else{
			getCache(url);
		}
	}
	
	private void getCache(final String url){
		new CacheTools<ReceiveNoticeRecordResult>(this, url, 
				ReceiveNoticeRecordResult.class, new RequestResultCallBack() {
			
			@Override
			public void onResult(int requestCode, Object data) {
				handleData(data, false);
				// The network fetch fires even when the cached data was null, because this check
				// does not look at data.
				if(isFirst){
					isFirst = false;
					ReceiveRecordForTeacherOrParent(url);
				}
			}
		});
	}

	private void ReceiveRecordForTeacherOrParent(final String url) {
		HttpRequest request = new HttpRequest(this);
		request.get(url, ReceiveNoticeRecordResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int requestCode, Object data) {
				handleData(data, true);
			}
		});
	}
	
	private void handleData(Object data, boolean isNetwork){
		RoundDialog.cancelRoundDialog();
		// Only a first-page network success switches later loads to network-only.
		if(isNetwork && data != null && index ==1){
			isNetWorkOk = true;
		}
		
		if (null == data) {
			if (index == 1) {
				listView.onRefreshComplete();
			}
			listView.onLoadComplete();
			listView.setResultSize(size);
			// The empty view replaces the list only when nothing has been loaded yet, so a failed
			// later page keeps the rows already shown.
			if (list.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			if (index == 1) {
				listView.onRefreshComplete();
			}
			listView.onLoadComplete();

			ReceiveNoticeRecordResult result = (ReceiveNoticeRecordResult) data;
			// A page counts as valid only when result is the string "true" and messages is
			// non-empty.
			if ("true".equals(result.result) 
					&& result.messages != null 
					&& result.messages.size() > 0) {// data is ok.
				
				if(index == 1 && result.messages != null 
						&& result.messages.size() > 0){
					
					
					// The first message of a fresh first page is saved as the unread line marker.
					SharedPreferences.writeHomeSchoolUnReadLineId(this, result.messages.get(0).LineId);
				}
				
				
				// The last message's LineId becomes the cursor for the next load-more.
				lastId = String.valueOf(result.messages.get(result.messages.size() - 1).LineId);

				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// Each message's StatusId is set to 3 before it is stored with state 3, and these
				// same objects are then shown.
				for (ReceiveNoticeRecordModel receiveNoticeRecord : result.messages) {
					receiveNoticeRecord.StatusId = 3;
					RecentContactsHelper.getInstance().insertMessageChace(receiveNoticeRecord, 3);
				}
				
				showRecordData(result.messages);
			} else if (index == 1 || list.size() == 0) {// data is error.
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	protected void showRecordData(List<ReceiveNoticeRecordModel> tempList) {
		if (null != tempList && tempList.size() > 0) {
			// A refresh replaces the list; a load-more appends to it.
			if (index == 1) {
				list.clear();
			}
			listView.setResultSize(tempList.size());

			list.addAll(tempList);
			showAdapter();
		}
	}

	private void showAdapter() {
		// The adapter is created once over list; later calls pass the same list and notify it of
		// changes.
		if (null == adapter) {
			adapter = new ReceiveNoticeRecordAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		titler = (MyTitler) findViewById(R.id.mytitler_message_sms);
		
		messageButton = (TextView) findViewById(R.id.title_menu_to_score);
		
		messageButton.setVisibility(View.VISIBLE);
		messageButton.setText("短信记录");
		
		messageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ReceiveNoticeRecord.this,SmsRecord.class);
				intent.putExtra("type",receiveNoticeType);
				startActivity(intent);
			}
		});
		
		titler.setOnclickListener(onClickBack);
		
		// A "title" extra wins. Otherwise types 11, 8 and 2 pick their labels, and any other type
		// gets "通知".
		if (getIntent().hasExtra("title")) {
			titler.setTextViewText(getIntent().getStringExtra("title"));
		} else if (receiveNoticeType == 11) {
			setTitle("通知");
		} else if (receiveNoticeType == 8) {
			setTitle("作业");
		} else if (receiveNoticeType == 2) {
			setTitle("成绩");
		} else {
			setTitle("通知");
		}

		listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
		noData = (TextView) findViewById(R.id.message_sms_no_data);
		noData.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		listView.setPageSize(size);
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				index = 1;
				isNew = true;
				// While the network has not succeeded, a refresh repeats the cache-then-network
				// sequence.
				if(!isNetWorkOk){
					isFirst = true;
				}
				initData();
			}
		});

		

		listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				index++;
				isNew = false;
				initData();
			}
		});

		// Attaches an adapter over the still-empty list before any data arrives.
		showAdapter();
	}

	private View.OnClickListener onClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setBack();
		}
	};

	private void setTitle(String txt) {
		titler.setTextViewText(txt);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the row id, not the position. An id of -1 is ignored, and so is any id at or beyond
		// list size.
		int location = (int) id;
		if (location == -1) {
			return;
		}
		if (location < list.size()) {
			Intent intent = new Intent(this, ReceiveNoticeRecordDetail.class);
			intent.putExtra("data", list.get(location));
			startActivity(intent);
		}
	}
}
