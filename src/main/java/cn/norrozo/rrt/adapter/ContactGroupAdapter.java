/*
 * Builds the contact-list rows for class and group categories, one row per ContactGroupModel, and
 * opens a group chat when a row is tapped. getViews inflates contact_item only for a new view,
 * caches its children in a ViewHolder stored as the view's tag, and then rebinds the avatar, name
 * and click listener for the current position. The catalog header, role label and badge are hidden
 * on every bind, so each row shows only the group icon and name.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.widget.BadgeView;
import cn.norrozo.v1.ui.R;

import java.util.List;

//联系人列表中班级、讲组categroy adapter
public class ContactGroupAdapter extends BaseAdapter<ContactGroupModel> {
	public ContactGroupAdapter(Context context, List<ContactGroupModel> list) {
		super(context, list);
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
			vHolder.catalogue = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			vHolder.headImage = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			vHolder.nickName = (TextView) convertView.findViewById(R.id.contactitem_nick);
			vHolder.rolesName = (TextView) convertView.findViewById(R.id.roles_text);
			vHolder.layout = (RelativeLayout) convertView.findViewById(R.id.contactitem_layout);
			vHolder.addFriendsHint = (BadgeView) convertView.findViewById(R.id.contact_item_BadgeView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep the visibility and text left by earlier binds, so these widgets are
		// reset on every call and not only after inflation.
		vHolder.addFriendsHint.setVisibility(View.GONE);
		vHolder.catalogue.setVisibility(View.GONE);
		ContactGroupModel contactModel = list.get(position);
		// GroupType picks the avatar: 1 gives the student image, 2 the parent image and 3 the
		// teacher image. Any other value sets no image, so the row keeps whatever the recycled
		// view last showed.
		if (contactModel.GroupType == 1) {
			vHolder.headImage.setImageResource(R.drawable.group_student);
		} else if (contactModel.GroupType == 2) {
			vHolder.headImage.setImageResource(R.drawable.group_parent);
		} else if (contactModel.GroupType == 3) {
			vHolder.headImage.setImageResource(R.drawable.group_teacher);
		}
		vHolder.rolesName.setVisibility(View.GONE);
		vHolder.addFriendsHint.setVisibility(View.GONE);
		vHolder.addFriendsHint.setText("0");
		vHolder.catalogue.setVisibility(View.GONE);
		vHolder.nickName.setText(contactModel.GroupName);
		// The listener calls list.get(position) when the row is tapped, not when it is bound, so
		// it reads whatever element sits at that index at click time.
		vHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatMain.class);
				ChatIntentModel model = new ChatIntentModel();
				model.messageType = 1;
				model.unReadNumber = 0;
				model.id = list.get(position).GroupId;
				model.name = list.get(position).GroupName;
				// The chat screen receives the type as text, so GroupType 2 becomes "2".
				model.groupType = "" + list.get(position).GroupType;
				intent.putExtra("model", model);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView catalogue;
		private ImageView headImage;
		private TextView nickName;
		private TextView rolesName;
		private RelativeLayout layout;
		private BadgeView addFriendsHint;
	}
}
