/*
 * Lists the members of a contact group with avatar and name, and opens the personal detail screen
 * for a tapped member. getView recycles rows through a ViewHolder kept in the view's tag and loads
 * each Photo through an ImageLoadUtil built with default_head. getSectionForPosition and
 * getPositionForSection map rows to first-letter sections and back. setCatalog decides whether a
 * letter header appears above a row.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.ui.contact.PersonalDetailData;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class ContactGroupMemberAdapter extends android.widget.BaseAdapter {
	private List<ContactGroupMemberModel> list;
	private Context context;
	private ImageLoadUtil bitmapUtils;
	
	public List<ContactGroupMemberModel> getList() {
		return list;
	}

	public void setList(List<ContactGroupMemberModel> list) {
		this.list = list;
	}

	public ContactGroupMemberAdapter(Context context,
			List<ContactGroupMemberModel> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new ImageLoadUtil(context, R.drawable.default_head);
	}

	public ContactGroupMemberAdapter(Context context,
			List<ContactGroupMemberModel> list, boolean isJustForChoosingContact) {
		this.context = context;
		this.list = list;
		bitmapUtils = new ImageLoadUtil(context, R.drawable.default_head);
	}

	/**
	 * A letter header is shown only where the first letter changes from the previous row, and
	 * members with UserRole above 2 never get one. An empty first letter is treated as "#".
	 * Example: previous "A" and current "B" shows "B". Previous "b" and current "B" hides it,
	 * because only the previous letter is upper-cased before the comparison.
	 */
	private void setCatalog(int position, TextView tvCatalog) {
		String sortStr = list.get(position).getFirstLetter();
		if(TextUtils.isEmpty(sortStr)){
			sortStr = "#";
		}
		String currentSort = sortStr.substring(0, 1);
		if(list.get(position).UserRole > 2){
			tvCatalog.setVisibility(View.GONE);
		}else{
			// The first row has no previous row to compare against, so it shows its header
			// whenever its role allows one.
			if (position == 0) {
				tvCatalog.setVisibility(View.VISIBLE);
				tvCatalog.setText(currentSort);
			} else {
				currentSort = currentSort.subSequence(0, 1)+"";
				String prevSort = (list.get(position - 1).getFirstLetter()+"").substring(0, 1).toUpperCase();
				if (prevSort.equals(currentSort)) {
					tvCatalog.setVisibility(View.GONE);
				} else {
					tvCatalog.setVisibility(View.VISIBLE);
					tvCatalog.setText(currentSort);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		if (list != null && list.size() != 0)
			return list.size();
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contact_group, null);
			vHolder.headImage = (ImageView) convertView
					.findViewById(R.id.contact_group_member_head);
			vHolder.nickName = (TextView) convertView
					.findViewById(R.id.contact_group_member_name);
			vHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.contact_group_member_layout);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		ContactGroupMemberModel contactModel = list
				.get(position);

		bitmapUtils.display(vHolder.headImage, contactModel.Photo);

		vHolder.nickName
				.setText(contactModel.UserName);
		
		// The model travels on the layout's tag, so the click handler reads the member bound to
		// that exact view, even after the row has been recycled for another position.
		vHolder.layout.setTag(contactModel);
		vHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				ContactGroupMemberModel model = (ContactGroupMemberModel) clickedView
						.getTag();
				Intent intent = new Intent(context, PersonalDetailData.class);
				ContactModel intentModel = new ContactModel();
				intentModel.userId = String.valueOf(model.UserId);
				intentModel.userName = model.UserName;
				intentModel.newUserFace = model.Photo;
				intent.putExtra("model", intentModel);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView nickName;
		private LinearLayout layout;
	}

	/**
	 * Returns the character code of the member's first letter, so "A" gives 65. This is the value
	 * getPositionForSection compares against.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getFirstLetter().charAt(0);
	}

	/**
	 * A linear scan that returns the first index whose first letter matches the section character,
	 * or -1 when none matches. An empty first letter is compared as "#".
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getFirstLetter()+"";
			if(TextUtils.isEmpty(sortStr)){
				sortStr = "#";
			}
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
