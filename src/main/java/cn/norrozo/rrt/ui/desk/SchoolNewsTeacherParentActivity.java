/*
 * Inbox of received notices for teachers and parents, shown through NoticeRecordAdapter, with
 * audio played through one MediaPlayUtils. onCreate calls init, initView and initData in that
 * order: init builds the image loader and player and reads the receive type, and initView wires
 * the title, the SMS-record button, pull-to-refresh and the adapter, all before initData requests
 * anything. Until a network response has succeeded once, initData first reads the cached copy
 * through CacheTools, and the first cache callback starts the live request. Cache and network
 * results both go through handleData. Pages after the first add the LineId of the previous page's
 * last message to the URL as a cursor.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.NoticeRecordAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.MainInfoModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.CacheTools;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewsTeacherParentActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private MyTitler titler;
	private TextView messageButton;
	/**
	 * Besides choosing the title, this value is forwarded to SmsRecord as its "type" extra.
	 */
	public static final String INTENT_PARAMS_KEY = "receice_type";
	private final int RECEIVE_TYPE_DEFAULT = 0;
	private int receiveNoticeType;
	private View.OnClickListener onClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setBack();
		}
	};
	/**
	 * 页码
	 */
	private int index = 1;
	/**
	 * Page size handed to the list view. The request URL does not include it.
	 */
	private int size = 20;
	private NoticeRecordAdapter adapter = null;
	private List<ReceiveNoticeRecordModel> list = new ArrayList<ReceiveNoticeRecordModel>();
	private TextView noData;
	protected ImageLoadUtil imageLoader;
	protected MediaPlayUtils mediaPlayUtils;
	/**
	 * Cursor for load-more, taken from the last message of the latest page with results.
	 */
	private String lastId;
	/**
	 * True for a refresh and false for load-more, and sent in the URL.
	 */
	private boolean isNew = true;
	/**
	 * Set after the first non-null network response for page 1. Nothing shown resets it, so from
	 * then on requests skip the cache.
	 */
	private boolean isNetWorkOk = false;
	String userId;
	/**
	 * 针对教师和家长的收信箱
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sms);
		init();
		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter exists by now because initView creates it. After the player resumes, the
		// callback resets the audio row that was last clicked.
		if (mediaPlayUtils != null) {
			mediaPlayUtils.resumeMedia(this, new RequestResultCallBack() {
				@Override
				public void onResult(int code, Object object) {
					adapter.initAudioItemView(adapter.getNowClickView());
				}
			});
		}
	}

	@Override
	protected void onPause() {
		// Stops playback and resets the clicked audio row before the activity leaves the
		// foreground.
		if (mediaPlayUtils != null) {
			mediaPlayUtils.stopMedia();
			adapter.initAudioItemView(adapter.getNowClickView());
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the home receiver registered in init and releases the player, in that order
		// after stopping it.
		if (mediaPlayUtils != null) {
			mediaPlayUtils.stopMedia();
			mediaPlayUtils.unRegisterHomeReceiver(this);
			mediaPlayUtils.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
			// Returning true consumes the back key, so only setBack's finish runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBack() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("number", 0);
		// Always reports 0 in "number" with result code 39.
		this.setResult(39, intent);
		finish();
	}

	private void init() {
		MyApplication.context = this;
		imageLoader = new ImageLoadUtil(this, R.drawable.avatar_default,
				R.drawable.avatar_default);
		// The home-key receiver registered here is unregistered in onDestroy.
		if (mediaPlayUtils == null) {
			mediaPlayUtils = new MediaPlayUtils(this);
			mediaPlayUtils.registerHomeReceiver(this);
		}
		receiveNoticeType = getIntent().getIntExtra(INTENT_PARAMS_KEY,
				RECEIVE_TYPE_DEFAULT);
	}

	private void initData() {
		loading();
		UserModel model = MyApplication.getInstance().getCurrentUser();
		userId = String.valueOf(model.getId());
		String token = MyApplication.getInstance().getCurrentUser()
				.getToken();
		// Fills user id, the fixed values 2 and 3, isNew and the token. receiveNoticeType is not
		// part of this URL.
		String url = String.format(UrlConst.SchoolNewsTeacherParent, userId, 2,
				3, isNew, token);
		if (index != 1) {
			// Example: if the previous page ended with LineId 57, the next load adds
			// &MessageDetailId=57.
			url += "&MessageDetailId=" + lastId;
		}
		if (isNetWorkOk) {
			ReceiveRecordForTeacherOrParent(url);
		} else {
			getCache(url);
		}

	}

	/**
	 * Ensures that only the first cache callback starts a network request. A refresh re-arms it
	 * while the network has not yet succeeded.
	 */
	private boolean isFirst = true;

	private void getCache(final String url) {
		new CacheTools<ReceiveNoticeRecordModel.ReceiveNoticeRecordResult>(
				SchoolNewsTeacherParentActivity.this, url,
				ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				// Cache data is rendered with isNetwork false, so it never sets isNetWorkOk or
				// writes the read marker.
				handleData(object, false);
				if (isFirst) {
					isFirst = false;
					ReceiveRecordForTeacherOrParent(url);
				}

			}
		});
	}

	private void ReceiveRecordForTeacherOrParent(String url) {
		HttpRequest request = new HttpRequest(
				SchoolNewsTeacherParentActivity.this);
		request.get(url, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						handleData(object, true);
					}
				});
	}

	private void handleData(Object object, boolean isNetwork) {
		// Called for cache and network results alike. On the cache path the dialog closes on the
		// cache result, before the live request finishes.
		cancelLoading();
		// Only a non-null network response for page 1 switches later requests to the network.
		if (isNetwork && object != null && index == 1) {
			isNetWorkOk = true;
		}
		if (object == null) {
			if (index == 1) {
				listView.onRefreshComplete();
			}
			listView.onLoadComplete();
			// On a null result the list view receives the full page size.
			listView.setResultSize(size);
			if (list.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			if (index == 1) {
				listView.onRefreshComplete();
			}
			listView.onLoadComplete();
			ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = (ReceiveNoticeRecordModel.ReceiveNoticeRecordResult) object;
			// Success requires the result string "true" and at least one message. Otherwise the
			// no-data view appears only if nothing is listed yet.
			if ("true".equals(result.result) && result.messages != null && result.messages.size() > 0) {
				// Only a fresh network page 1 writes its first message to preferences, so cached
				// data never updates that marker.
				if (isNetwork && index == 1) {
					MainInfoModel newItem = new MainInfoModel(
							result.messages.get(0));
					SharedPreferences.writeHomeSchoolMessageRead(newItem);
				}
				lastId = String.valueOf(result.messages
						.get(result.messages.size() - 1).LineId);
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				for (ReceiveNoticeRecordModel model : result.messages) {
					// Every incoming record gets StatusId 3 before display.
					model.StatusId = 3;
				}
				showRecordData(result.messages);
			} else {
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param tempList
	 *            新数据
	 */
	protected void showRecordData(List<ReceiveNoticeRecordModel> tempList) {
		// Page 1 clears the list first, so a refresh replaces rows while later pages append. The
		// list view receives this page's item count.
		if (tempList != null && tempList.size() > 0) {
			if (index == 1) {
				list.clear();
			}
			listView.setResultSize(tempList.size());
			list.addAll(tempList);
			showAdapter();
		}
	}

	private void showAdapter() {
		// The first call, from initView, creates the adapter over the shared empty list, and later
		// calls refresh that same list.
		if (adapter == null) {
			adapter = new NoticeRecordAdapter(this, list, imageLoader,
					mediaPlayUtils);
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
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolNewsTeacherParentActivity.this,
						SmsRecord.class);
				intent.putExtra("type", receiveNoticeType);
				startActivity(intent);
			}
		});
		titler.setOnclickListener(onClickBack);
		// A "title" extra wins. Otherwise 8 shows 作业, 2 shows 成绩, and 11 or any other type shows
		// 通知.
		if (getIntent().hasExtra("title")) {
			//如果有传递这个参数,就使用传递的标题
			titler.setTextViewText(getIntent().getStringExtra("title"));
		} else {
			//如果没有传递参数,根据传递的类型,显示对应的标题
			if (receiveNoticeType == 11) {
				setTitle("通知");
			} else if (receiveNoticeType == 8) {
				setTitle("作业");
			} else if (receiveNoticeType == 2) {
				setTitle("成绩");
			} else {
				setTitle("通知");
			}
		}
		listView = (PullToRefreshListView) this.findViewById(R.id.message_sms_lv);
		noData = (TextView) findViewById(R.id.message_sms_no_data);
		noData.setVisibility(View.GONE);
		listView.setPageSize(size);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh also re-arms isFirst while the network has not succeeded, so the
				// cache-then-network sequence runs again.
				index = 1;
				isNew = true;
				if (!isNetWorkOk) {
					isFirst = true;
				}
				initData();
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more relies on lastId from the previous page, which initData adds to the
				// URL because index is now above 1.
				index++;
				isNew = false;
				initData();
			}
		});
		// Creates the adapter before any data arrives, so onResume and onPause can always reach
		// it.
		showAdapter();
	}

	private void setTitle(String title) {
		titler.setTextViewText(title);
	}

}
