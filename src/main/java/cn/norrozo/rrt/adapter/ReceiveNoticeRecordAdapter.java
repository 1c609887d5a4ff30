/*
 * Shows a compact list of notice records with an icon picked by message type, the record's content
 * as the main line and its time below.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.BaseNoticeRecord;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class ReceiveNoticeRecordAdapter extends BaseAdapter<BaseNoticeRecord> {

	public ReceiveNoticeRecordAdapter(Context context, List<? extends BaseNoticeRecord> list) {
		// The unchecked cast lets a list of any BaseNoticeRecord subtype be passed; it is the same
		// list object, not a copy.
		super(context, (List<BaseNoticeRecord>) list);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notice_record, null);
			vHolder.iconImage = (ImageView)convertView.findViewById(R.id.notice_record_icon);
			vHolder.content = (TextView)convertView.findViewById(R.id.notice_record_content);
			vHolder.title = (TextView)convertView.findViewById(R.id.notice_record_title);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The view named title receives the content text, and the view named content receives the
		// time.
		vHolder.title.setText(list.get(position).getContent());
		vHolder.content.setText(list.get(position).getTime());
		setIconImage(vHolder.iconImage,list.get(position).getMsgType());
		return convertView;
	}

	/**
	 * Known types 8, 2, 4, 9 and 10 each get their own icon; any other value, for example 3, falls
	 * back to the general notice icon.
	 */
	private void setIconImage(ImageView iconImage,int type){
			if(type==8){
			iconImage.setImageResource(R.drawable.homework);
			}
			else if(type==2){
			iconImage.setImageResource(R.drawable.chengji);
			} else if(type==4){
			iconImage.setImageResource(R.drawable.attendance);
			} else if(type==9){
				iconImage.setImageResource(R.drawable.blessing);
			}else if(type==10){
				iconImage.setImageResource(R.drawable.prefernce);
		}else {
			iconImage.setImageResource(R.drawable.notice);
		}
	}
	private class ViewHolder {
		private ImageView iconImage;
		private TextView title;
		private TextView content;
	}
}
