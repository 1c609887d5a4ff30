/*
 * Shows the current user's groups in a pull-to-refresh list, with the title taken from the
 * launching intent. Loading goes through ContactFunction.getUserGroup. Its callback appends the
 * returned groups to temp, then copies temp into list, the list the adapter was built on. A
 * pull-to-refresh, or a return with request code 1, clears temp and reloads without the progress
 * dialog, so each reload replaces the shown groups instead of adding to them.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.ContactGroupAdapter;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.SideBar;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多群组列表
 * 
 */
public class ContactGroup extends BaseUMActivity {

	private MyTitler titler;
	private PullToRefreshListView listView;

	private SideBar sideBar;
	private TextView sideView;

	private ContactGroupAdapter adapter = null;

	List<ContactGroupModel> temp = new ArrayList<ContactGroupModel>();
	private String title = "群组";
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.contact_list);
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(INTENT_PARAMS_TITLE);
		}
		initView();
		initData(true);
	}

	public static final String INTENT_PARAMS_TITLE = "title";
	
	private void initView() {
		titler = (MyTitler) findViewById(R.id.title_contacts);
		
		titler.setTextViewText(title);

		titler.setOnclickListener(onClickBack);
		
		sideBar = (SideBar) findViewById(R.id.sideBar_contact);
		sideView = (TextView) findViewById(R.id.view_sidebar_contact);
		// The alphabetical side bar and its letter view stay hidden on this screen.
		sideView.setVisibility(View.GONE);
		sideBar.setVisibility(View.GONE);
		sideBar.setTextView(sideView);

		listView = (PullToRefreshListView) findViewById(R.id.contact_list);
		// list is declared further down, but field initializers run when the object is built, so
		// it already exists here and stays empty until the first callback.
		adapter = new ContactGroupAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				temp.clear();
				initData(false);
			}
		});
		listView.onLoadComplete();
		// Loading more pages is turned off, so pull-to-refresh is the only way to reload.
		listView.setLoadEnable(false);
	}



	private void initData(boolean isShow) {
		if (isShow) {
			RoundDialog.showRoundProcessDialog(this);
		}
		UserModel user = MyApplication.getInstance().getCurrentUser();
		ContactFunction contactFunction = new ContactFunction(this);
		this.listView.setNoData("没有群组");
		contactFunction.getUserGroup(String.valueOf(user.getId()), String.valueOf(user.getUserrole()), groupCallBack);
	}

	/**
	 * 群组数据返回
	 */
	List<ContactGroupModel> list = new ArrayList<ContactGroupModel>();
	RequestResultCallBack groupCallBack = new RequestResultCallBack() {
		@Override
		public void onResult(int code, Object object) {
			listView.onRefreshComplete();
			RoundDialog.cancelRoundDialog();
			// A null result redraws from temp. After a refresh, temp has already been cleared, so
			// the list shows nothing.
			if (object == null) {
				notifyContactAdapter(temp);
			} else {
				ContactGroupModel.ContactGroupResult result = (ContactGroupModel.ContactGroupResult) object;
				// Only a reply with st == 0 is used. Any other reply leaves the list as it was,
				// although the refresh indicator and dialog have already been cleared.
				if (result.st == 0) {
					temp.addAll(result.msg);
					notifyContactAdapter(temp);
				}
			}
		}
	};
	
	private View.OnClickListener onClickBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setBackData();
		}
	};

	private void setBackData() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			temp.clear();
			initData(false);
		}
	}

	private void notifyContactAdapter(List<ContactGroupModel> temp) {
		// list is cleared and refilled in place instead of being replaced, so the adapter built on
		// it keeps pointing at the shown data. Null or empty input leaves it empty.
		list.clear();
		if (temp != null && temp.size() > 0) {
			list.addAll(temp);
		}
		if (adapter == null) {
			adapter = new ContactGroupAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
