/*
 * Lists member groups, each shown as a titled grid of members. Each list item is a map, and only
 * its first key is used: that key is the title and its value is the member list. Each bind creates
 * a GroupMemberFilterAdapter that shares this adapter and the confirm label, so taps in any grid
 * update one running count. getCheckedNumber recovers that count by parsing the label.
 * getCheckedIds gathers checked members across all groups.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMembersAdapter extends BaseAdapter<Map<String, List<NoticeObjectMemberModel>>> {

	private TextView ensure;
	private List<String> names;
	
	public GroupMembersAdapter(Context context, List<Map<String, List<NoticeObjectMemberModel>>> list) {
		super(context, list);
	}

	public GroupMembersAdapter(Context context, List<Map<String, List<NoticeObjectMemberModel>>> list,
			TextView ensure) {
		this(context, list);
		this.ensure = ensure;
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_send_notice_member, null);
			vHolder.title = (TextView) convertView.findViewById(R.id.item_member_sort);
			vHolder.gridView = (GridView) convertView.findViewById(R.id.item_member_gridview);
			convertView.setTag(vHolder);
		}else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, List<NoticeObjectMemberModel>> noticeObjectMemberMap = list.get(position);
		String key = noticeObjectMemberMap.keySet().iterator().next();
		vHolder.title.setText(key);
		List<NoticeObjectMemberModel> noticeObjects = noticeObjectMemberMap.get(key);
		// A new child adapter is created on every bind. It holds the same model objects, so the
		// checked state survives the rebuild.
		GroupMemberFilterAdapter adapter = new GroupMemberFilterAdapter(context, noticeObjects, this, ensure);
		// The grid's height is set explicitly from the member count, because the grid sits inside
		// a list row.
		vHolder.gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,reckonHeight(noticeObjects.size())));
		vHolder.gridView.setAdapter(adapter);
		return convertView;
	}
	
	private class ViewHolder {
		private TextView title;
		private GridView gridView;
	}
	
	
	/**
	 * Height uses rows of three, rounded up. For example, 7 members gives 7/3 + 1 = 3 rows, so the
	 * height is 3 × 40dp in pixels, plus 10 pixels.
	 */
	private int reckonHeight(int size) {
		int itemHeight = DipAndPx.dip2px(context, 40);
		int row = 0;
		if (size % 3 ==0) {
			row = size / 3;
		}else {
			row = size / 3 + 1;
		}
		int height = itemHeight*row + 10;
		return height;
	}
	
	
	
	
	/**
	 * Returns null for a null or empty list. It also rebuilds names in the same order as ids, so
	 * getNames reflects only the most recent call.
	 */
	public List<String> getCheckedIds(){
		List<String> ids = null;
		if (list == null || list.size() == 0) {
			return null;
		}
		ids = new ArrayList<String>();
		names = new ArrayList<String>();
		for (Map<String, List<NoticeObjectMemberModel>> map : list) {
			String key = map.keySet().iterator().next();
			List<NoticeObjectMemberModel> noticeObjectMembers = map.get(key);
			for (NoticeObjectMemberModel noticeObjectMemberModel : noticeObjectMembers) {
				boolean isChecked = noticeObjectMemberModel.isCheck();
				if (isChecked) {
					names.add(noticeObjectMemberModel.getName());
					ids.add(noticeObjectMemberModel.getId() + "");
				}
			}
		}
		return ids;
	}
	
	public List<String> getNames() {
		return names;
	}
	
	public synchronized int getCheckedNumber(TextView ensure){
		int number = 0;
		if (ensure != null) {
			String number0 = ensure.getText() + "";
			// The first two characters, the label word, are dropped. "确定(3)" leaves "(3)", and
			// stripping the parentheses gives 3. Text without "(" yields 0.
			String substring = number0.substring(2, number0.length());
			if (substring.contains("(")) {
				substring = substring.replace("(", "").replace(")", "");
				if (!TextUtils.isEmpty(substring)) {
					number = Integer.parseInt(substring);
				}
			}
		}
		return number;
	}


}
