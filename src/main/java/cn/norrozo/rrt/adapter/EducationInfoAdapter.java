/*
 * Shows the education information entries, each with an icon, a title and the latest content, in
 * rows fixed at 70dp tall. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.MainInfoModel;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class EducationInfoAdapter extends BaseAdapter<MainInfoModel> {

	public EducationInfoAdapter(Context context, List<MainInfoModel> list) {
		super(context, list);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_education_info, null);
			vHolder.headImage = (CircleImageView) convertView
					.findViewById(R.id.education_info_head);
			vHolder.title = (TextView) convertView
					.findViewById(R.id.education_info_title);
			vHolder.content = (TextView) convertView
					.findViewById(R.id.education_info_content);
			// Inflating with a null parent leaves the view without layout params, so new ones are
			// created in that case. Either way, the row height ends up at 70dp converted to
			// pixels.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			if (params != null)
				params.height = DipAndPx.dip2px(context, 70);
			else
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DipAndPx.dip2px(context, 70));
			convertView.setLayoutParams(params);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.headImage.setImageResource(list.get(position).headDrawable); 
		vHolder.title.setText(list.get(position).title);
		String content = list.get(position).content;
		// When the project's own isEmptyString check holds, the row shows the "暂无新信息" placeholder
		// instead of a blank line.
		if (TextUtils.isEmptyString(content)) {
			vHolder.content.setText("暂无新信息");
		} else {
			vHolder.content.setText(content);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView headImage;
		private TextView title;
		private TextView content;
	}
}
