/*
 * Feeds the home-screen grid of function tiles and supports drag reordering. getView binds each
 * BaseImageText's name and icon, and draws the tile at hidePosition as invisible so its slot stays
 * empty while a tile is dragged. hideView, swapView and showHideView change hidePosition or the
 * list order, and then call notifyDataSetChanged so the grid redraws.
 */
package cn.norrozo.rrt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.BaseImageText;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 首页宫格布局Adapter
 */
public class DeskAdapter extends android.widget.BaseAdapter{
	private List<BaseImageText> functionList;
	private LayoutInflater inflater;
	/**
	 * Shared across calls, this field only ever holds the holder of the cell being bound in the
	 * current getView.
	 */
	private ViewHolder viewHolder = null;//Viewholder ,宫格的每个单元格
	/**
	 * -1 means that no tile is hidden.
	 */
	private int hidePosition = -1;//隐藏 视图位置.最后拖动到的宫格位置
	private boolean isBackGround;
	
	public DeskAdapter(List<BaseImageText> functionList, LayoutInflater inflater, boolean isBackGround){
		this.functionList = functionList;
		this.inflater = inflater;
		this.isBackGround = isBackGround;
	}
	@Override
	public int getCount() {
		if (functionList != null && functionList.size() != 0)
			return functionList.size();
		return 0;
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
			viewHolder = (ViewHolder )convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.desk_item, null);
			viewHolder = new ViewHolder();
			viewHolder.functionName = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.functionIcon = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(viewHolder);
		}
		
		viewHolder.functionName.setText(functionList.get(position).name);
		viewHolder.functionIcon.setImageResource(functionList.get(position).iconId);
		if(isBackGround){
			// When isBackGround is set, the icon background is cleared with resource 0. Otherwise
			// the icon gets the gray shape.
			viewHolder.functionIcon.setBackgroundResource(0);
		} else {
			viewHolder.functionIcon.setBackgroundResource(R.drawable.shape_color_gray);
		}
		if(position == hidePosition){
			// INVISIBLE keeps the empty cell's space in the grid, which GONE would remove.
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void hideView(int pos){
		hidePosition = pos;
		notifyDataSetChanged();
	}
	
	public void showHideView(){
		hidePosition = -1;
		notifyDataSetChanged();
	}
	
	public void removeView(int pos){
		functionList.remove(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * Moves the dragged tile to destPos and keeps it hidden there. Forward example: [A,B,C,D] with
	 * 0→2 inserts A at index 3, giving [A,B,C,A,D]; removing index 0 then gives [B,C,A,D].
	 * Backward example: 3→1 inserts D at index 1, which shifts the old D to index 4, and that copy
	 * is removed. Equal positions move nothing and only hide the tile.
	 */
	public void swapView(int draggedPos, int destPos){
		if(draggedPos < destPos){
			functionList.add(destPos + 1, (BaseImageText) getItem(draggedPos));
			functionList.remove(draggedPos);
		} else if(draggedPos > destPos){
			functionList.add(destPos, (BaseImageText) getItem(draggedPos));
			functionList.remove(draggedPos + 1);
		}
		hidePosition = destPos;
		notifyDataSetChanged();
	}
	
	
	static class ViewHolder {
		private ImageView functionIcon;
		public TextView functionName;
	}

}
