/*
 * Shows a list of sent notice records, each row holding an icon chosen by message type plus two
 * text lines from the record. One inflated row layout is reused through a ViewHolder tag.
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

public class SendNoticeRecordAdapter extends
		BaseAdapter<BaseNoticeRecord> {

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 *            上下文
	 * @param list
	 *            通知记录列表
	 */
	public SendNoticeRecordAdapter(Context mContext,
		List<? extends BaseNoticeRecord> list) {
		// The unchecked cast lets a list of any BaseNoticeRecord subtype be handed to the base
		// adapter.
		super(mContext, (List<BaseNoticeRecord>)list);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notice_record, null);
			vHolder.iconImage = (ImageView) convertView
					.findViewById(R.id.notice_record_icon);
			vHolder.content = (TextView) convertView
					.findViewById(R.id.notice_record_content);
			vHolder.title = (TextView) convertView
					.findViewById(R.id.notice_record_title);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// The title view carries the record's content and the content view carries its time.
		vHolder.title.setText(list.get(position).getContent());
		vHolder.content.setText(list.get(position).getTime());
		setIconImage(vHolder.iconImage,list.get(position).getMsgType());

		return convertView;
	}
	
	/**
	 * Type 8 picks the homework drawable, type 2 the chengji drawable, and any other value falls
	 * back to the notice drawable; setting an image on every branch keeps recycled rows from
	 * showing an old icon.
	 */
	private void setIconImage(ImageView iconImage, int msgType){
		if(msgType == 8){
			iconImage.setImageResource(R.drawable.homework);
		}else if(msgType == 2){
			iconImage.setImageResource(R.drawable.chengji);
		}else{
			iconImage.setImageResource(R.drawable.notice);
		}
	}

	private class ViewHolder {
		private ImageView iconImage;
		private TextView content;
		private TextView title;
	}

}
