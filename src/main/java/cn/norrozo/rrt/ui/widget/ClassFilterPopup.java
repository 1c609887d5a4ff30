/*
 * Popup that lists strings in a ListView and hands taps on each row to the caller's click
 * listener. Every row's text view carries its position under tag_second, so the listener can tell
 * which entry was tapped. Only the constructor that takes the list and the listener builds the
 * adapter.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ClassFilterPopup extends BasePopupPanel{
	private View.OnClickListener listener;
	private List<String> list = new ArrayList<String>();
	private ListView listView;

	public ClassFilterPopup(View popupPanel, int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
	}

	public ClassFilterPopup(View popupPanel, List<String> list,View.OnClickListener listener, int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
		this.list = list;
		this.listener = listener;
		initView();
	}

	private void initView() {
		listView = (ListView)popupPanel.findViewById(R.id.class_filter_list);
		// The adapter is built with the application context, MyApplication.context.
		ClassFilterAdapter adapter = new ClassFilterAdapter(MyApplication.context, list);
		listView.setAdapter(adapter);
	}
	
	private class ClassFilterAdapter extends BaseAdapter<String>{

		public ClassFilterAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getViews(int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			// New rows inflate the comment item layout and keep their holder under tag_first, so
			// recycled rows skip the findViewById lookup.
			if(convertView == null){
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dynaminc_comment, null);
				vHolder.title = (TextView) convertView.findViewById(R.id.item_dynamic_comment_content);
				convertView.setTag(R.id.tag_first, vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
			}
			vHolder.title.setText(list.get(position));
			// The position tag and listener are set on every bind because a recycled row may now
			// show a different position.
			vHolder.title.setTag(R.id.tag_second, position);
			vHolder.title.setOnClickListener(ClassFilterPopup.this.listener);
			return convertView;
		}
		
		private class ViewHolder{
			private TextView title;
		}
		
	}
	
}
