/*
 * Shows one group's members as tappable check labels and keeps a shared confirm label's count in
 * step with taps. getViews binds each member's name and check drawable. Members whose
 * getUserServer is "0" get a click listener; the others are drawn red with a fixed drawable and
 * ignore taps. A tap flips the model's check flag, reads the current count back from the confirm
 * label through the parent GroupMembersAdapter, moves it by one, rewrites the label and redraws.
 * Check state lives in the model objects, so it survives view recycling.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class GroupMemberFilterAdapter extends BaseAdapter<NoticeObjectMemberModel> {

	private TextView ensure;
	private GroupMembersAdapter parentAdapter;
	public GroupMemberFilterAdapter(Context context, List<NoticeObjectMemberModel> list) {
		super(context, list);
	}
	
	public GroupMemberFilterAdapter(Context context, List<NoticeObjectMemberModel> list,
			GroupMembersAdapter parentAdapter, TextView ensur) {
		this(context, list);
		this.ensure = ensur;
		this.parentAdapter = parentAdapter;
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.only_checkbox, null);
			vHolder.checkBox = (TextView) convertView.findViewById(R.id.item_checkbox);
			convertView.setTag(vHolder);
		}else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		NoticeObjectMemberModel noticeObjectMember = list.get(position);
		vHolder.checkBox.setText("" + noticeObjectMember.getName());
		boolean isCheck = noticeObjectMember.isCheck();
		changeSelectState(vHolder.checkBox,isCheck);
		// The position is stored on the view so the click handler reads the row the recycled view
		// currently shows, not the one it was first built for.
		vHolder.checkBox.setTag(position);
		final TextView checkBox = vHolder.checkBox;
		if ("0".equals(noticeObjectMember.getUserServer())){
			vHolder.checkBox.setTextColor(Color.BLACK);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (int) view.getTag();
					changeCheckBoxState((TextView) view, position);
				}
			});
		}else {
			ViewTool.setTextColorDrawable(vHolder.checkBox,Color.RED,R.drawable.check_42_default);
			checkBox.setOnClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView checkBox;
	}

	private void changeCheckBoxState(TextView checkBox, int position) {
		if (checkBox != null) {
			// The count is parsed from the label text before the flag flips, then moved by one.
			// For example, "确定(3)" becomes "确定(4)" when an unchecked member is tapped.
			int count = parentAdapter.getCheckedNumber(ensure);
			boolean isChecked = list.get(position).isCheck();
			list.get(position).setCheck(!isChecked);
			if (isChecked) {
				count--;
			} else {
				count++;
			}
			ensure.setText("确定(" + count + ")");
			// 刷新
			notifyDataSetChanged();
		}
	}

	private void changeSelectState(TextView textView, boolean isSelected) {
		if (isSelected) {
			ViewTool.setTextColorDrawable(textView,0,R.drawable.check_yes);
		} else {
			ViewTool.setTextColorDrawable(textView,0,R.drawable.check_un);
		}
	}

}
