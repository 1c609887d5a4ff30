/*
 * Lists phone contacts with a single action per contact, chosen by its state: an "added" label, an
 * add button that opens the person's detail screen, or an invite button that opens
 * InvitePhoneContact. Typing a search goes through NameFilter. On its first run, NameFilter copies
 * the full list into mStringFilterList. Each query then rebuilds the shown list from that copy by
 * case-insensitive name matching. publishResults writes the result back into the list given to the
 * constructor, so that list and the adapter always show the filtered view.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.PhoneContact;
import cn.norrozo.rrt.ui.contact.InvitePhoneContact;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends ArrayAdapter<PhoneContact> implements Filterable {
	/**
	 * This is the list object passed to the constructor, not a copy, so filtering clears and
	 * refills the caller's list.
	 */
	private List<PhoneContact> mPhoneContacts;
	private LayoutInflater mInflater;
	private int mResource;
	private Context context;

	private NameFilter mNameFilter;
	// 用于处理搜索结果的List
	private List<PhoneContact> mStringFilterList;

	public PhoneContactAdapter(Context context, int textViewResourceId,List<PhoneContact> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mResource = textViewResourceId;
		this.mPhoneContacts = objects;
		// Creates the filter up front so later getFilter calls return the same instance.
		this.getFilter();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PhoneContact phoneContact = mPhoneContacts.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();

			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.addedText = (TextView) convertView.findViewById(R.id.added_text);
			holder.addBtn = (Button) convertView.findViewById(R.id.add_btn);
			holder.inviteBtn = (Button) convertView.findViewById(R.id.invite_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(phoneContact.getName());
		// Both listeners are set on every bind, because a recycled row may show a different
		// contact.
		holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpToInvitePhoneContact(phoneContact.getName(), phoneContact.getPhone());
			}
		});
		holder.addBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewTool.jump2PersonalDetailData(context, phoneContact.getUserId(),
						phoneContact.getUserName(), phoneContact.getAvatarImgUrl());
			}
		});
		// Only one of the three controls is visible for each known state; for any other state, the
		// visibility left by the row's previous contact stays unchanged.
		switch (phoneContact.getState()) {
			case ADDED:
				holder.addedText.setVisibility(View.VISIBLE);
				holder.addBtn.setVisibility(View.GONE);
				holder.inviteBtn.setVisibility(View.GONE);
				break;

			case ADD: 
				holder.addedText.setVisibility(View.GONE);
				holder.addBtn.setVisibility(View.VISIBLE);
				holder.inviteBtn.setVisibility(View.GONE);
				break;

			case INVITE:
				holder.addedText.setVisibility(View.GONE);
				holder.addBtn.setVisibility(View.GONE);
				holder.inviteBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}


		return convertView;
	}

	@Override
	public Filter getFilter() {

		if (mNameFilter == null) {
			mNameFilter = new NameFilter();
		}
		return mNameFilter;
	}

	private static class ViewHolder {
		TextView nameText = null;
		TextView addedText = null;
		Button inviteBtn = null;
		Button addBtn = null;
	}

	/**
	 * 过滤手机contact
	 */
	private class NameFilter extends Filter {
		private static final String TAG = "NameFilter";

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// performFiltering runs on a Filter worker thread; the snapshot is taken only once, so
			// it holds the unfiltered list only if no filtering has changed mPhoneContacts before.
			if (mStringFilterList == null) {
				mStringFilterList = new ArrayList<PhoneContact>(mPhoneContacts);
			}

			Log.d(TAG, "constraint: " + constraint);

			// A null or empty query restores every contact from the snapshot, as a fresh copy so
			// that the later clear does not touch the snapshot.
			if (constraint == null || constraint.length() == 0) {
				List<PhoneContact> list = new ArrayList<PhoneContact>();
				list.addAll(mStringFilterList);
				results.values = list;
				results.count = list.size();
			} else {
				// 过滤的规则
				String constraintString = constraint.toString().toLowerCase();

				List<PhoneContact> filterList = new ArrayList<PhoneContact>();
				for (PhoneContact mPhoneContact : mStringFilterList) {
					String filterableString = mPhoneContact.getName().toLowerCase();

					if (filterableString.contains(constraintString)) {
						filterList.add(mPhoneContact);
					}
				}

				results.values = filterList;
				results.count = filterList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// 更新适配器的数据
			mPhoneContacts.clear();
			mPhoneContacts.addAll((ArrayList<PhoneContact>) results.values);

			// An empty result invalidates the list instead of only notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

	/**
	 * 跳转至InvitePhoneContact
	 */
	private void jumpToInvitePhoneContact(String name, String phone) {
		Intent intent = new Intent(getContext(), InvitePhoneContact.class);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		getContext().startActivity(intent);
	}

}
