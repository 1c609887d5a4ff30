/*
 * Binds TopicListModel items to rows that show the tag as "#name#" together with either the
 * topic's item count or, for hot topics, a recommended label. Rows are reused through a ViewHolder
 * kept in the view tag.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class TopicListAdapter extends BaseAdapter<TopicListModel>{
	
	public TopicListAdapter(Context context, List<TopicListModel> list) {
		super(context, list);
	}
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.topicitem_title);
			viewHolder.heatcount = (TextView) convertView.findViewById(R.id.topicitem_count);
			viewHolder.tuijian = (TextView) convertView.findViewById(R.id.tuijian);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TopicListModel topic = list.get(position);
		// Names over eight characters are cut to their first eight plus "...": "abcdefghij" shows
		// as "#abcdefgh...#".
		if(topic.TagName.length()>8){
			viewHolder.title.setText("#"+topic.TagName.substring(0, 8)+"...#");
		}else{
			viewHolder.title.setText("#"+topic.TagName+"#");
		}
		// The count text is set for every row, even hot ones where it is then hidden. Visibility
		// is set in both branches so a recycled row does not keep the previous row's state.
		viewHolder.heatcount.setText(""+topic.ItemCount);
		if (topic.isHot) {
			viewHolder.tuijian.setVisibility(View.VISIBLE);
			viewHolder.heatcount.setVisibility(View.GONE);			
		}else {
			viewHolder.tuijian.setVisibility(View.GONE);
			viewHolder.heatcount.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private class ViewHolder{
		public TextView title;
		public TextView heatcount;
		public TextView tuijian;
		
	}

}
