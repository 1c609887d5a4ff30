/*
 * Supplies grid cells for a list of AppIcon entries, each showing the entry's icon image and label
 * text from resource ids. A drag-to-rearrange flow can drive it through hideView, swapView,
 * showHideView and removeView. The cell at hidePosition is drawn invisible while the others stay
 * visible, and swapView exchanges two entries and moves the hidden slot to the destination. Each
 * of these calls notifyDataSetChanged so the grid redraws. The list is kept by reference, so
 * removeView and swapView change the caller's list too.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.enums.AppIcon;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class AppAdapter extends BaseAdapter{
	
	private List<AppIcon> functionList;
	private LayoutInflater inflater;
	/**
	 * Reassigned at the start of every getView call; it only holds the holder of the view
	 * currently being bound.
	 */
	private ViewHolder viewHolder = null;
	private int hidePosition = AdapterView.INVALID_POSITION;
	private int width;

	public AppAdapter(Context context,List<AppIcon> functionList,LayoutInflater inflater) {
		this.functionList = functionList;
		this.inflater = inflater;
		// Icon side is a quarter of the screen width from MyApplication minus 40dp in pixels; e.g.
		// width 1080 and 40dp equal to 120px gives 270 - 120 = 150px.
		width=MyApplication.getInstance().getWidth()/4-DipAndPx.dip2px(context,40);
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid shows nothing instead of throwing.
		return functionList==null || functionList.size()==0?0:functionList.size();
	}

	@Override
	public Object getItem(int position) {
		return functionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView != null){
			// Recycled views already carry their holder as tag, so the lookups and icon sizing
			// below are skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.desk_item, null);
            viewHolder = new ViewHolder();
        	viewHolder.functionName = ((TextView)convertView.findViewById(R.id.item_name));
        	viewHolder.functionIcon = ((ImageView)convertView.findViewById(R.id.item_image));
        	// The icon is made square at the computed width once, at inflation; recycled views
        	// keep these params.
        	RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) viewHolder.functionIcon.getLayoutParams();
    		if(rp!=null){
    			rp.width=rp.height=width;
    		}else{
    			rp= new RelativeLayout.LayoutParams(width, width);
    		}
    		viewHolder.functionIcon.setLayoutParams(rp);
            convertView.setTag(viewHolder);
		}
		
		AppIcon item = functionList.get(position);

		viewHolder.functionName.setText(item.getLabelId());
		viewHolder.functionIcon.setImageResource(item.getIconId());
		// Visibility is set on every bind because a recycled view may have been hidden for another
		// position.
		convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);

		return convertView;
	}

	/**
	 * Child views cached as the cell's tag so findViewById runs once per inflated view.
	 */
	static class ViewHolder {
		private ImageView functionIcon;
		public TextView functionName;
	}

	/**
	 * Passing AdapterView.INVALID_POSITION hides nothing, since no real position equals it.
	 */
	public void hideView(int pos){
		hidePosition = pos;
		notifyDataSetChanged();
		
	}

	public void showHideView(){
		hidePosition = AdapterView.INVALID_POSITION;
		notifyDataSetChanged();
		
	}

	public void removeView(int pos){
		// Entries after pos shift down by one; hidePosition is not changed here.
		functionList.remove(pos);
		notifyDataSetChanged();
	}

	public void swapView(int draggedPos, int destPos){
		AppIcon draggedItem = functionList.get(draggedPos);
		AppIcon destItem = functionList.get(destPos);
        functionList.set(draggedPos, destItem);
        functionList.set(destPos, draggedItem);
        // The hidden slot follows the dragged item to its new index, e.g. swapView(2, 5) hides
        // position 5.
        hidePosition = destPos ;
        notifyDataSetChanged();
	}
}
