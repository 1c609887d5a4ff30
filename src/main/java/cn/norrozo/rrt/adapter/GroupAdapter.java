/*
 * Backs a selection list of notice recipient groups, each held as a map with the keys name, id,
 * isCheck, type and is_teacher_group. Tapping a row's check toggles isCheck in its map. The
 * running count lives in the confirm button's label and is read back from that label on each tap.
 * getCheckedIds collects the checked ids and fills names in the same order. The member button
 * opens SendNoticeChoiceObjectGroupMember for a result, so the context must be an Activity, and it
 * must be a SendNoticeChoiceClass when the type is a class.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.ui.desk.BaseChoiceObject;
import cn.norrozo.rrt.ui.desk.SendNoticeChoiceClass;
import cn.norrozo.rrt.ui.desk.SendNoticeChoiceObjectGroupMember;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseAdapter<Map<String, Object>> {

	private TextView ensure;
	/**
	 * Applied to every row's member button. With the three-argument constructor it stays 0, which
	 * is View.VISIBLE.
	 */
	private int visibility;
	/**
	 * An optional Serializable that is passed to the member screen as "object" only when it is not
	 * null.
	 */
	private Object intentObject;

	public Object getIntentObject() {
		return intentObject;
	}

	public void setIntentObject(Object intentObject) {
		this.intentObject = intentObject;
	}

	public GroupAdapter(Context context, List<Map<String, Object>> list, TextView ensure, int visibility) {
		this(context, list, ensure);
		this.visibility = visibility;
	}

	public GroupAdapter(Context context, List<Map<String, Object>> list, TextView ensure) {
		super(context, list);
		this.ensure = ensure;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it returns, as strings, the ids of the maps
	 * whose isCheck parses as true. A map without isCheck counts as unchecked.
	 */
	public List<String> getCheckedIds() {
		List<String> checkIds = null;
		if (list != null && list.size() != 0) {
			checkIds = new ArrayList<>();
			names = new ArrayList<>();
			for (Map<String, Object> map : list) {
				if (map.containsKey("isCheck"))
					if (Boolean.parseBoolean("" + map.get("isCheck"))) {
						names.add((String) map.get("name"));
						checkIds.add("" + map.get("id"));
					}
			}
		}

		return checkIds;
	}

	/**
	 * Null until getCheckedIds runs. Each call of getCheckedIds replaces it with the names of the
	 * checked entries.
	 */
	private List<String> names;

	public List<String> getNames() {
		return names;
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_send_notice_group, null);
			vHolder.checkBox = (TextView) convertView.findViewById(R.id.item_send_notice_check);
			vHolder.choiceMember = (TextView) convertView.findViewById(R.id.item_send_notice_chocice_member);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.checkBox.setText("" + list.get(position).get("name"));
		// isCheck is compared as text, so a Boolean true or the string "true" counts as checked. A
		// missing key reads as "null" and does not.
		boolean isChecked = Boolean.parseBoolean("" + list.get(position).get("isCheck"));
		changeSelectState(vHolder.checkBox, isChecked);
		vHolder.checkBox.setTag(list.get(position).get("id"));
		vHolder.choiceMember.setVisibility(visibility);
		vHolder.choiceMember.setTag(list.get(position).get("id"));
		vHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCheckBoxState((TextView) v, position);
			}
		});
		vHolder.choiceMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// type is read from the map at click time. It decides whether the class screen's
				// ebType is passed along.
				int type = Integer.parseInt("" + list.get(position).get("type"));
				Intent intent = new Intent(context, SendNoticeChoiceObjectGroupMember.class);
				if (type == ObjectType.TYPE_CLASS) {
					intent.putExtra("edType", ((SendNoticeChoiceClass) context).ebType);
				}
				intent.putExtra("typeId", type);
				intent.putExtra("name", "" + list.get(position).get("name"));
				// The id comes back from the button's tag set during binding, and it must parse as
				// a long.
				intent.putExtra("objctId", Long.parseLong("" + v.getTag()));
				intent.putExtra("is_teacher_group", (Boolean)list.get(position).get("is_teacher_group"));
				if (intentObject != null) {
					intent.putExtra("object", (Serializable) intentObject);
				}
				((Activity) context).startActivityForResult(intent, BaseChoiceObject.REQUEST_MEMBER_CODE);
			}

		});

		return convertView;
	}

	/**
	 * The count is read from the label before the flip and then moved by one in the direction of
	 * the change. Example: the label "确定(3)" and an unchecked row give 4, so the label becomes
	 * "确定(4)".
	 */
	private void changeCheckBoxState(TextView checkBox, int position) {
		if (checkBox != null) {
			int count = getCheckedNumber(ensure);
			boolean isChecked = Boolean.parseBoolean("" + list.get(position).get("isCheck"));
			list.get(position).put("isCheck", !isChecked);
			changeSelectState(checkBox, !isChecked);
			if (isChecked) {
				count--;
			} else {
				count++;
			}

			ensure.setText("确定(" + count + ")");
			notifyDataSetChanged();
		}
	}

	/**
	 * Parses the number out of a label like "确定(3)". Dropping the first two characters leaves
	 * "(3)", and removing the parentheses leaves "3". A label with no "(", or with nothing between
	 * the parentheses, yields 0.
	 */
	private int getCheckedNumber(TextView ensure) {
		if (ensure != null) {
			String number = "" + ensure.getText();
			number = number.substring(2, number.length());
			if (number.contains("(")) {
				number = number.replace("(", "").replace(")", "");
				if (!TextUtils.isEmpty(number))
					return Integer.parseInt(number);
			}
		}
		return 0;
	}

	/**
	 * The check state is shown only through the text view's drawable, either check_yes or
	 * check_un.
	 */
	private void changeSelectState(TextView textView, boolean isSelected) {
		if (isSelected) {
			ViewTool.setTextColorDrawable(textView, 0, R.drawable.check_yes);
		} else {
			ViewTool.setTextColorDrawable(textView, 0, R.drawable.check_un);
		}
	}

	private class ViewHolder {
		private TextView checkBox;
		private TextView choiceMember;
	}
}
