/*
 * Lists recommended resources read from the recent-contacts history in one load, without paging.
 * The database callback fills the list or shows the empty view, and then clears the
 * start-to-activity preference. Tapping a row appends the current user's token to the item URL and
 * runs LoginWebTask with the user's account and password. Leaving by the title button or the back
 * key sets result 37 and broadcasts UPDATE_MESSAGE_TIPS with the same code.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.Message;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class Recommend extends BaseUMActivity {

	private MyTitler title;
	private PullToRefreshListView listView;
	private ImageLoadUtil bitmapUtil;

	@Override
	protected void onCreate() {
		setContentView(R.layout.message_sms);
		bitmapUtil = new ImageLoadUtil(this, R.drawable.default_head);
		initView();
		initData();
	}

	private void initData() {
		RecentContactsHelper.getInstance().getRecommondHistory(new RecentContactsHelper.DBCallback() {

			@Override
			public void call(Object result) {
				// Unchecked cast: the callback result is assumed to be a List of Message.
				List<Message> list = (List<Message>) result;
				// Both indicators are stopped on every callback, whatever the result.
				listView.onRefreshComplete();
				listView.onLoadComplete();
				if (null != list && list.size() > 0) {// data is ok.
					findViewById(R.id.message_sms_no_data).setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(new RecommendAdapter(Recommend.this, list));
					// Reports a result size of 1 no matter how many rows were loaded.
					listView.setResultSize(1);
				} else {
					findViewById(R.id.message_sms_no_data).setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Runs after both the filled and the empty outcome.
				SharedPreferences.clearStartToActivity(Recommend.this);
			}
		});
	}

	private void initView() {
		title = (MyTitler) findViewById(R.id.mytitler_message_sms);
		title.setTextViewText("资源推荐");
		title.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
	}
	
	protected void setResult() {
		Intent intent = new Intent(this, TabMain.class);
		setResult(37, intent);
		
		// The broadcast carries the same code, 37, as the activity result.
		Intent mainMessageIntent = new Intent("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
		mainMessageIntent.putExtra("resultCode", 37);
		sendBroadcast(mainMessageIntent);
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RecommendAdapter extends BaseAdapter<Message> {

		public RecommendAdapter(Context context, List<Message> list) {
			super(context, list);
		}

		@Override
		public View getViews(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_notice_record, null);
				vHolder.icon = (ImageView) convertView.findViewById(R.id.notice_record_icon);
				vHolder.content = (TextView) convertView.findViewById(R.id.notice_record_title);
				// The view with id notice_record_content shows the sender followed by the receive
				// time.
				vHolder.time = (TextView) convertView.findViewById(R.id.notice_record_content);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			bitmapUtil.display(vHolder.icon, list.get(position).urlPicture);
			vHolder.content.setText(list.get(position).urlDescription);
			vHolder.time.setText(list.get(position).sender + " " + list.get(position).receivetime);

			// A new listener is set on every bind, so a recycled row always opens the item at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = list.get(position).url;
					// Empty URLs only show a toast and start no login task.
					if (TextUtils.isEmptyString(url)) {
						Toast.showShortToast(Recommend.this, "链接地址无效");
					} else {
						UserModel model = MyApplication.getInstance().getCurrentUser();
						
						// Example: "a/b" becomes "a/b?token=T", while "a/b?x=1" becomes
						// "a/b?x=1&token=T", where T is the user's token.
						if(url.contains("?")){
							url += "&token=";
						}else{
							url += "?token=";
						}
						// LoginWebTask receives the login URL, the tokenized target URL, -1 and
						// the adapter's context, and is executed with the account and password.
						new LoginWebTask(UrlConst.LOGINURL, url + model.getToken(), -1, context).execute(new String[] {
								model.getAccount(), model.getPassword() });
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView icon;
			private TextView content;
			private TextView time;
		}
	}
}
