/*
 * Shows a paged list of class notices for the current user, fetched over HTTP and parsed from JSON
 * into string maps held in maps. onCreate wires the views and calls getNewData, which clears the
 * list and requests page 1. The footer's loadMore requests the next page, and pull-to-refresh
 * requests notices newer than msgMaxId. All three go through getData with a type of "list", "more"
 * or "refresh", which decides how parsed rows are merged and how the list view is updated.
 * Teachers and leaders use different endpoints from other users, and a long press lets a user
 * delete notices they sent; pageIndex, msgMaxId and showProcessDialog are shared by these paths.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.ClassNoticeAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.LoadMoreData;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.ListFooterMore;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeActivity extends BaseUMActivity {

	private ListFooterMore footermore;// 尾部加载控件
	private PullToRefreshListView lv;
	private MyTitler myTitler;
	Long userId;
	private String token;

	private ClassNoticeAdapter adapter;

	private Map<String, String> map;
	/**
	 * Rows from a "refresh" response are collected here, then inserted ahead of the existing rows.
	 */
	private List<Map<String, String>> maps_refresh;
	/**
	 * Rows from a "more" response are collected here, so that their count alone can show whether
	 * the last page was reached.
	 */
	private List<Map<String, String>> maps_more;

	/**
	 * Both codes are matched in onActivityResult; only this pair triggers a reload.
	 */
	public static int REQUEST_PUBLISH_CODE = 1; // 请求code
	public static int RESPONSE_PUBLISHED_CODE = 2;// 返回code

	private int pageIndex = 1;
	/**
	 * Page size sent to the server; the literal 15 used in getData for footer decisions must stay
	 * equal to it.
	 */
	private int pageSizi = 15;

	private UserModel user;

	/**
	 * Every row shown in the list, in display order; it is handed to the adapter, and every change
	 * is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();

	/**
	 * Id of the newest notice seen, sent by pull-to-refresh; it stays "0" until a list or refresh
	 * response holds at least one row.
	 */
	private String msgMaxId = "0";

	private Button btn_send;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.classnotice);
	
		footermore = new ListFooterMore(getApplicationContext());
		footermore.setCallback(loadMoreData);

		userId = MyApplication.getInstance().getCurrentUser().getId();
		token = MyApplication.getInstance().getCurrentUser().getToken();

		user = ((MyApplication) getApplication()).getCurrentUser();

		btn_send = (Button) findViewById(R.id.btn_sendicon_classnotice);

		// Students and parents cannot publish, so the send button is hidden for them.
		if (user.isStudent() || user.isParent()) {
			btn_send.setVisibility(View.GONE);
		}

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ClassNoticeActivity.this,
						ClassNoticeSendActivity.class);
				startActivityForResult(intent, REQUEST_PUBLISH_CODE);
			}
		});

		myTitler = (MyTitler) findViewById(R.id.mytitler_classnotice);
		myTitler.setTextViewText("班级通知");
		myTitler.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (PullToRefreshListView) findViewById(R.id.lv_classnotice);
		lv.setDivider(null);
		lv.setFocusable(true);
		lv.requestFocus();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long index) {
				// The row id, not the position, is used as the index into maps; ids outside the
				// list, such as those of header or footer rows, are ignored.
				if (index < 0 || index >= maps.size()) {
					return;
				}

				int id = (int) index;
				String msgId = maps.get(id).get("msgId");
				// For teachers and leaders, opening a notice that still has unaccepted recipients
				// also sends the clear-reply request.
				if ((user.isTeacher() || user.isLeader())
						&& !(maps.get(id).get("notAcceptCount")).equals("0")) {
					reliseUnReadComment(msgId);
				}

				Intent intent = new Intent(ClassNoticeActivity.this,
						ClassNoticeDetailActivity.class);
				intent.putExtra("msgId", maps.get(id).get("msgId"));
				intent.putExtra("userName", maps.get(id).get("sendUserName"));
				intent.putExtra("userId", maps.get(id).get("sendUserId"));
				intent.putExtra("time", maps.get(id).get("createTime"));
				intent.putExtra("title", maps.get(id).get("title"));
				intent.putExtra("notAcceptCount", maps.get(id).get("notAcceptCount"));
				intent.putExtra("totalCount", maps.get(id).get("totalCount"));
				intent.putExtra("playTime", maps.get(id).get("playTime"));
				intent.putExtra("voiceName", maps.get(id).get("fileName"));

				String lookupCount = maps.get(id).get("lookupCount");
				
				intent.putExtra("lookupCount", lookupCount);
				if (!lookupCount.equals("0")) {
					// Each viewer id is copied under its own numbered key; for example a
					// lookupCount of "2" adds lookupUserId0 and lookupUserId1.
					for (int i = 0; i < Integer.parseInt(lookupCount); i++) {
						intent.putExtra("lookupUserId" + i,
								maps.get(id).get("lookupUserId" + i));
					}
				}

				// The text is passed only when it is present, non-empty and not the text "null"
				// that JSON nulls turn into.
				if (maps.get(id).get("txtContent") != null
						&& maps.get(id).get("txtContent").length() > 0
						&& !maps.get(id).get("txtContent").equals("null")) {
					intent.putExtra("textContent", maps.get(id)
							.get("txtContent"));
				}
				if (maps.get(id).get("imgPath") != null) {
					intent.putExtra("picContent", maps.get(id).get("imgPath"));
				}
				if (maps.get(id).get("voicePath") != null) {
					intent.putExtra("voiceContent",
							maps.get(id).get("voicePath"));
				}

				intent.putExtra("head", maps.get(id).get("sendUserId"));

				startActivity(intent);

			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the pull-to-refresh header, so the row index is the position minus
				// one.
				final int positionCopy = position-1;
				// 下拉头和加载更多尾部不对应通知
				if (positionCopy < 0 || positionCopy >= maps.size()) {
					return true;
				}
				final String msgId = maps.get(positionCopy).get("msgId");
				int senduserid = Integer.parseInt(maps.get(positionCopy).get("sendUserId"));
				// Only the sender of a notice is offered the delete popup; the long press is
				// consumed either way.
				if (senduserid == ((MyApplication) getApplication()).getCurrentUser().getId()) {
					View v = getLayoutInflater().inflate(
							R.layout.class_notice_popuwindow, null);
					TextView delete_notice = (TextView) v.findViewById(R.id.delete_notice);
					final PopupWindow popup = new PopupWindow(v,getWindowManager().getDefaultDisplay().getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);

					delete_notice.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popup.dismiss();
							deleteNotice(msgId,positionCopy);
						}
					});
					popup.setOutsideTouchable(true);
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					popup.setBackgroundDrawable(cd);
					popup.setFocusable(true);
					popup.setOutsideTouchable(true);
					popup.setAnimationStyle(R.style.BottomtoTop);
					popup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
				}
				return true;
			}
		});
		
		getNewData();

	}

	/**
	 * On a result of 1 the row at index id is removed locally, so id must still point at the same
	 * notice when the response arrives.
	 */
	private void deleteNotice(String msgId, final int id) {
		HttpRequest request = new HttpRequest(this);
		String URL = String.format(UrlConst.CLASSNOTICEDELETE, msgId, MyApplication.getInstance().getCurrentUser()
				.getToken());
		request.get(URL, null, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				RoundDialog.cancelRoundDialog();
				if (!TextUtils.isEmptyString("" + object)) {
					JSONObject json;
					try {
						json = new JSONObject("" + object);
						if (json.has("result")) {
							if (json.getInt("result") == 1) {
								maps.remove(id);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}

		});
	}

	/**
	 * Asks the server to clear the notice's unread replies; the response is ignored.
	 */
	private void reliseUnReadComment(String msgId) {
		HttpRequest request = new HttpRequest(this);

		request.get(String.format(UrlConst.CLASSNOTICECLEARREPLY, msgId, token),
				null, new RequestResultCallBack() {

					@Override
					public void onResult(int code, Object object) {

					}

				});

	}

	/**
	 * Reload from page 1: the list is emptied and redrawn at once, then filled by a "list" request
	 * with the progress dialog shown.
	 */
	public void getNewData() {
		showProcessDialog = true;
		maps.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageIndex = 1;
		if (user.isLeader() || user.isTeacher()) {
			getData(String.format(UrlConst.CLASSNOTICETEACHERSEND, userId,
					pageSizi, pageIndex, token), "list");

		} else {
			String url_getNoticeList = String.format(
					UrlConst.CLASSNOTICEGETNOTICELIST, userId, pageSizi,
					pageIndex, token);
			getData(url_getNoticeList, "list");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload only when the send screen reports that a notice was published.
		if (requestCode == REQUEST_PUBLISH_CODE
				&& resultCode == RESPONSE_PUBLISHED_CODE) {
			getNewData();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called by the footer; pageIndex is advanced before the request, and no progress dialog is
	 * shown for the request.
	 */
	LoadMoreData loadMoreData = new LoadMoreData() {

		@Override
		public void loadMore() {
			pageIndex++;
			showProcessDialog = false;
			if (user.isTeacher() || user.isLeader()) {
				getData(String.format(UrlConst.CLASSNOTICETEACHERSEND, userId,
						pageSizi, pageIndex, token), "more");

			} else {
				String url_getNoticeList = String.format(
						UrlConst.CLASSNOTICEGETNOTICELIST, userId, pageSizi,
						pageIndex, token);
				getData(url_getNoticeList, "more");
			}
		}
	};

	/**
	 * Read both before the request and again in its callback, so the dialog shown is also the one
	 * cancelled.
	 */
	private Boolean showProcessDialog = true;

	/**
	 * Every request path ends here; type selects how rows are merged: "list" appends and rebuilds
	 * the adapter, "more" appends, and "refresh" prepends.
	 */
	private void getData(String url_getNoticeList, final String type) {

		if (showProcessDialog) {
			RoundDialog.showRoundProcessDialog(this);
		}
		HttpRequest request = new HttpRequest(this);
		request.setShowMessage(false);

		request.get(url_getNoticeList, null, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {

				if (showProcessDialog) {
					RoundDialog.cancelRoundDialog();
				}

				// The footer is told the response arrived before any parsing; onLoadMoreComplete
				// is called later, once rows are added.
				if ("more".equals(type)) {
					footermore.loadMoreData();
				}
				maps_refresh = new ArrayList<Map<String, String>>();
				maps_more = new ArrayList<Map<String, String>>();
				if (!TextUtils.isEmptyString("" + object)) {
					try {
						JSONObject jsonObject = new JSONObject("" + object);
						// Any result other than 1 adds no rows, but the view update below still
						// runs for the given type.
						int status = jsonObject.getInt("result");
						if (status == 1) {

							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("msg"));

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = new JSONObject(
										jsonArray.getString(i));
								// Only the first element's Id of a list or refresh response is
								// kept; the next pull-to-refresh sends it as msgMaxId.
								if (i == 0 && !type.equals("more")) {
									msgMaxId = jsonObject1
											.getString("Id");
								}
								map = new HashMap<String, String>();
								map.put("msgId", jsonObject1.getString("Id"));
								map.put("sendUserName", jsonObject1
										.getString("NickName"));
								map.put("title",
										jsonObject1.getString("Title"));
								map.put("txtContent",
										jsonObject1.getString("Body"));

								map.put("sendUserId", jsonObject1
										.getString("SendUserId"));

								String time = jsonObject1
										.getString("CreateTime");

								// The 13 characters at offsets 6 to 18 of CreateTime are read as
								// milliseconds since the epoch, so the value must be at least 19
								// characters long.
								map.put(
										"createTime",
										fromStringToTime(time.substring(
												6, 19)));
								map.put("notAcceptCount",
										jsonObject1.getString("NotAcceptCount"));
								// Integer division halves AcceptCount; for example 10 gives "5"
								// and 7 gives "3".
								map.put("totalCount",  ""+jsonObject1.getInt("AcceptCount")/2);

								String img = jsonObject1.getString("Images");
								if (!img.equals("null")) {
									JSONArray jsonArray_img = new JSONArray(img);
									String str;
									// Each image overwrites imgPath, so only the last image's
									// FilePath is kept; a bad element is logged and skipped.
									for (int j = 0; j < jsonArray_img.length(); j++) {
										try {
											str = jsonArray_img
													.getString(j);
											JSONObject jsonObject2 = new JSONObject(
													str);

											map.put("imgPath",
													jsonObject2
															.getString("FilePath"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								String voice = jsonObject1.getString("Voices");
								if (!voice.equals("null")) {
									JSONArray jsonArray_voice = new JSONArray(
											voice);
									String str;
									// Likewise, each voice entry overwrites the path, play time
									// and name, so the last entry wins.
									for (int j = 0; j < jsonArray_voice.length(); j++) {
										try {
											str = jsonArray_voice
													.getString(j);
											JSONObject jsonObject2 = new JSONObject(
													str);
											map.put("voicePath",
													jsonObject2
															.getString("FilePath"));
											map.put("playTime",
													jsonObject2
															.getString("PlayTime"));
											map.put("fileName",
													jsonObject2
															.getString("FileName"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								String lookupUser = jsonObject1
										.getString("ReplyUser");
								// lookupCount is always set, to "0" when ReplyUser is null,
								// because the item click handler parses it.
								if (!lookupUser.equals("null")) {
									JSONArray jsonArray_lookup = new JSONArray(
											lookupUser);
									String str;
									map.put("lookupCount",
											"" + jsonArray_lookup.length());
									for (int j = 0; j < jsonArray_lookup
											.length(); j++) {
										try {
											str = jsonArray_lookup
													.getString(j);
											JSONObject jsonObject2 = new JSONObject(
													str);
											map.put("lookupUserId" + j,
													jsonObject2
															.getString("AcceptUserId"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									map.put("lookupCount", "0");
								}

								if (type.equals("refresh")) {
									maps_refresh.add(map);
								} else if (type.equals("list")) {
									maps.add(map);
								} else if (type.equals("more")) {
									// A "more" row goes into maps_more for counting and into maps
									// for display.
									maps_more.add(map);
									maps.add(map);
								}

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// This toast is shown only for an empty response body; a response that fails
					// to parse is only logged.
					Toast.makeText(ClassNoticeActivity.this, "非常抱歉，获取通知列表失败", Toast.LENGTH_SHORT).show();
				}
				if (type.equals("refresh")) {
					// Newer notices go to the top; refresh needs an adapter from an earlier "list"
					// response.
					maps.addAll(0, maps_refresh);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();

				} else if (type.equals("list")) {
					// The footer is added back only for a full first page; for example 15 rows
					// show it and 14 do not.
					lv.removeFooterView(footermore);
					if (maps.size() >= 15) {
						lv.addFooterView(footermore);
					}
					// A fresh adapter is built for every "list" response, since getNewData has
					// just cleared maps.
					adapter = new ClassNoticeAdapter(maps,
							ClassNoticeActivity.this, lv,
							ClassNoticeActivity.this, user.getUserrole(),
							userId + "", token);
					lv.setAdapter(adapter);
					lv.setResultSize(maps.size());
				} else if (type.equals("more")) {
					// A short page means no more data remains, so the footer is removed.
					if (maps_more.size() < 15) {
						lv.removeFooterView(footermore);
					}
					adapter.notifyDataSetChanged();
					footermore.onLoadMoreComplete();

				}
				// The refresh listener is installed again after every response, so pull-to-refresh
				// works only after the first response.
				lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						showProcessDialog = false;
						String type = "refresh";
						String url = null;
						if (user.isTeacher() || user.isLeader()) {
							url = String.format(
									UrlConst.CLASSNOTICEREFRESHTEACHER,
									msgMaxId, userId, token);

						} else {
							// The two refresh endpoints take userId and msgMaxId in opposite
							// orders.
							url = String.format(UrlConst.CLASSNOTICEREFRESH,
									userId, msgMaxId, token);

						}
						getData(url, type);

					}
				});

			}
		});

	}
	
	/**
	 * Formats a millisecond string as "yyyy-MM-dd HH:mm:ss" in the device's default time zone;
	 * non-numeric input throws NumberFormatException.
	 */
	public String fromStringToTime(String inVal) {
		long time = Long.parseLong(inVal);
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A broadcast with this action is sent every time the screen stops.
		Intent intent = new Intent();
		intent.setAction("cn.norrozo.v1.ui.classnotice");
		sendBroadcast(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume and onPause is reported to the analytics agent, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
