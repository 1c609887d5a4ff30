/*
 * Shows the contacts tab. Contacts are read asynchronously from the local database, wrapped as
 * ContactModel, sorted with PinyinComparator and shown under letter headers, after two fixed
 * entries. The sorted contacts are also published to MyApplication. A SideBar of letters jumps the
 * list to the first row under the touched letter. Rows open new-friend, group or user-detail
 * screens, and each row's call button appears only when a teacher or leader is viewing a parent or
 * teacher with a valid phone number.
 */
package cn.norrozo.rrt.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.UserManager;
import cn.norrozo.rrt.ui.contact.ContactGroupActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.contact.UserDetailActivity;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.im.PinyinComparator;
import cn.norrozo.rrt.ui.im.SideBar;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.DialUtils;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.PicassoTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactFragment extends BaseTabFragment {
	private MyTitle myTitle;
	private SideBar sideBar;
	private TextView sideView;
	private PullToRefreshListView listView;

	private ContactListAdapter adapter;
	/**
	 * The list the adapter shows: the fixed entries followed by the sorted contacts. It is rebuilt
	 * in place by notifyContactAdapter.
	 */
	List<ContactModel> list = new ArrayList<ContactModel>();

	private int page = 1;
	private int pageSize = 1000;
	/**
	 * The raw contacts, also handed to MyApplication.setContacts. It is sorted in place when the
	 * adapter list is rebuilt.
	 */
	List<ContactModel> data = new ArrayList<ContactModel>();

	HomeActivity.ReportInterface reportInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	View initView(LayoutInflater inflater, ViewGroup container) {
		View commuLayout = inflater.inflate(R.layout.fragment_contact, container, false);
		// initUI must run before loadContacts, because the database callback fills the adapter and
		// list view that initUI creates.
		initUI(commuLayout);
		loadContacts();
		return commuLayout;
	}

	public void setReportInterface(HomeActivity.ReportInterface reportInterface) {
		this.reportInterface = reportInterface;
	}

	/**
	 * Queries the database through a callback. An empty result leaves the shown list unchanged.
	 * Results are applied only while the fragment is still added to an activity, so a late
	 * callback after detach does nothing.
	 */
	void loadContacts() {
		DBManager.queryContacts(new DBManager.DataCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void call(Object o) {
				List<Contact> items = (List<Contact>) o;
				if (!items.isEmpty()) {
					List<ContactModel> list = new ArrayList<ContactModel>();
					for (Contact contact : items)
						list.add(new ContactModel(contact));

					if (getActivity() != null && ContactFragment.this.isAdded())
						fillList(list);
				}
			}
		});
	}

	private void fillList(List<ContactModel> list) {
		data.clear();
		data.addAll(list);
		MyApplication.getInstance().setContacts(data);
		notifyContactAdapter(data);
	}

	/**
	 * Reloads from the database; the loading path is the same as on first display.
	 */
	public void contactReady() {
		loadContacts();
	}

	/**
	 * A position of -1 is ignored. Any other index refers to data, not to the adapter list with
	 * its two leading fixed entries.
	 */
	public void remove(int position) {
		if (position != -1) {
			data.remove(position);
			notifyContactAdapter(data);
		}
	}

	/**
	 * Only clears data and resets the page counter. The adapter list is not rebuilt here, so the
	 * screen keeps its rows until the next fill.
	 */
	public void update() {
		data.clear();
		page = 1;
	}

	/**
	 * Rebuilds the adapter list in order: fixed entries, then contacts sorted by PinyinComparator.
	 * Sorting acts on the passed list itself, which is data in every call here.
	 */
	private void notifyContactAdapter(List<ContactModel> temp) {
		list.clear();

		// Fixed entries at the top: new friends and groups
		if (contactType == 18) {
			list.add(new ContactModel("2130838971", "新的朋友", 19));
			list.add(new ContactModel("2130838800", "群组", 16));
		}

		PinyinComparator pinyinComparator = new PinyinComparator(0);
		Collections.sort(temp, pinyinComparator);
		if (temp.size() > 0)
			list.addAll(temp);

		// initUI already creates the adapter over the same list object, so normally only the
		// refresh branch runs.
		if (adapter == null) {
			adapter = new ContactListAdapter(activity, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initUI(View view) {
		myTitle = (MyTitle) view.findViewById(R.id.title_contacts);
		myTitle.setTextViewText("联系人");
		myTitle.setHideBack();
		sideBar = (SideBar) view.findViewById(R.id.sideBar_contact);
		sideView = (TextView) view.findViewById(R.id.view_sidebar_contact);
		sideBar.setTextView(sideView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// Finds the first adapter index whose first letter matches the touched one. A
					// letter with no match returns -1 and leaves the scroll position unchanged.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position + 1);
					}
				}

			}
		});
		listView = (PullToRefreshListView) view.findViewById(R.id.contact_list);
		listView.setPageSize(pageSize);
		// Created here, before any contacts load, so the SideBar and notifyContactAdapter always
		// find an adapter after initUI.
		adapter = new ContactListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setLoadEnable(false);
	}

	private int contactType = 18;

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null)
			MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null)
			MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	class ContactListAdapter extends BaseAdapter {
		private List<ContactModel> list;
		private Activity context;

		public ContactListAdapter(Activity context, List<ContactModel> list) {
			this.context = context;
			this.list = list;
			UserModel userModel = UserManager.getSignedInUser();
			// Read once per adapter from the signed-in user. A change of role is not seen until a
			// new adapter is built.
			isTeacher = userModel.isTeacher() || userModel.isLeader();
		}

		public List<ContactModel> getList() {
			return list;
		}

		public void setList(List<ContactModel> list) {
			this.list = list;
		}

		/**
		 * Shows the letter header on the first row, or when the row's first letter differs from
		 * the previous row's. An empty letter shows as "#".
		 */
		private void setCatalog(int position, TextView catalogue) {
			String first = list.get(position).getFirstLetter();
			if (TextUtils.isEmpty(first))
				first = "#";
			CharSequence chars = first.substring(0, 1);
			if (position == 0) {
				catalogue.setVisibility(View.VISIBLE);
				catalogue.setText(chars);
			} else {
				chars = chars.subSequence(0, 1);
				CharSequence former = list.get(position - 1).getFirstLetter();
				if (former.equals(chars)) {
					catalogue.setVisibility(View.GONE);
				} else {
					catalogue.setVisibility(View.VISIBLE);
					catalogue.setText(chars);
				}
			}
		}

		@Override
		public int getCount() {
			// A null or empty list both report zero rows.
			if (list != null && list.size() != 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				vHolder = new ViewHolder();
				// The call button's click listener is attached once, when the row is inflated. It
				// reads the model from the button's tag, which checkCall sets.
				convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
				vHolder.catalogue = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				vHolder.headImage = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				vHolder.nickName = (TextView) convertView.findViewById(R.id.contactitem_nick);
				vHolder.rolesName = (TextView) convertView.findViewById(R.id.roles_text);

				vHolder.layout = (RelativeLayout) convertView.findViewById(R.id.contactitem_layout);
				vHolder.callView = convertView.findViewById(R.id.click_call);
				vHolder.callView.setOnClickListener(onClickListener);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// Hidden first, so a recycled row does not keep a header from its previous position;
			// only ordinary contact rows may turn it back on.
			vHolder.catalogue.setVisibility(View.GONE);
			ContactModel contactModel = list.get(position);

			// Rows of type 19 and 16 are the fixed entries. Their picture string is parsed as a
			// drawable resource id, and the call button is made INVISIBLE so it keeps its space.
			if (contactModel.ContactType == 19) {
				vHolder.rolesName.setVisibility(View.GONE);
				vHolder.headImage.setImageResource(Integer.parseInt(contactModel.PictureUrl));
				vHolder.callView.setVisibility(View.INVISIBLE);

			} else if (contactModel.ContactType == 16) {
				vHolder.rolesName.setVisibility(View.GONE);
				vHolder.headImage.setImageResource(Integer.parseInt(contactModel.PictureUrl));
				vHolder.callView.setVisibility(View.INVISIBLE);
			} else {
				vHolder.rolesName.setVisibility(View.VISIBLE);
				vHolder.rolesName.setText(contactModel.Roles);
				setCatalog(position, vHolder.catalogue);
				PicassoTools.showAvatar(contactModel.PictureUrl, vHolder.headImage);
				checkCall(vHolder.callView, contactModel);
			}
			vHolder.nickName.setText(contactModel.UserName);
			// The model is stored on the row layout so the shared click handler can choose the
			// screen from the tag, not from a captured position.
			vHolder.layout.setTag(contactModel);
			vHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContactModel model = (ContactModel) view.getTag();
					if (model.ContactType == 19) {
						Intent intent = new Intent(context, NewFriendsActivity.class);
						// Started through the host activity, so results with codes 101 and 100 go
						// to that activity's onActivityResult, not to this fragment's.
						context.startActivityForResult(intent, 101);
					} else if (model.ContactType == 16) {
						Intent intent = new Intent(context, ContactGroupActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, UserDetailActivity.class);
						// UserId is a string parsed to a long for the detail screen's extra.
						intent.putExtra(UserDetailActivity.Key, Long.parseLong(model.UserId));
						context.startActivityForResult(intent, 100);
					}
				}
			});

			return convertView;
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactModel contactModel = (ContactModel) v.getTag();
				DialUtils.dial(context, contactModel.Phone);
			}
		};

		boolean isTeacher;

		/**
		 * The button shows only when all three checks pass. Otherwise it is INVISIBLE, and its tag
		 * is left as is.
		 */
		private void checkCall(View callView, ContactModel contactModel) {
			boolean contactValid = contactModel.isParentOrTeacher();
			boolean phoneValid = StringUtils.checkPhoneNo(contactModel.Phone);
			if (isTeacher && contactValid && phoneValid) {
				callView.setVisibility(View.VISIBLE);
				callView.setTag(contactModel);
			} else {
				callView.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			return list.get(position).getFirstLetter().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSection(char section) {
			// A linear scan from the top: with rows under "A", "A", "B", section 'B' returns 2.
			// Empty letters count as '#', matching setCatalog.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getFirstLetter();
				if (TextUtils.isEmpty(sortStr))
					sortStr = "#";
				char firstChar = sortStr.charAt(0);
				if (firstChar == section)
					return i;
			}
			return -1;
		}

		private class ViewHolder {
			private TextView catalogue;
			private ImageView headImage;
			private TextView nickName;
			private TextView rolesName;
			private RelativeLayout layout;
			private View callView;
		}

	}
}
