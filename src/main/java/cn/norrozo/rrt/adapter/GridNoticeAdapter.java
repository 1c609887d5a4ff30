/*
 * Supplies the cells of a notice grid, each an icon with a name, and makes the icon square with a
 * side derived from the screen width. getView inflates widget_notice_tab_view only when a Context
 * is present and caches the children in a ViewHolder. It binds data only for positions inside the
 * list.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.IconNameNotice;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class GridNoticeAdapter extends android.widget.BaseAdapter {
	private List<IconNameNotice> list;
	private Context context;
	/**
	 * The icon side in pixels is a quarter of the width MyApplication reports, minus 40dp.
	 * Example: a width of 1080 at density 3 gives 270 − 120 = 150.
	 */
	private int width;

	public GridNoticeAdapter(Context context, List<IconNameNotice> list) {
		this.context = context;
		this.list = list;
	    width = MyApplication.getInstance().getWidth() / 4 - DipAndPx.dip2px(context, 40);
	}

	@Override
	public int getCount() {
		if (list != null && list.size() != 0)
			return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vHodler;
		if (convertView == null) {
			vHodler = new ViewHodler();
			if (context != null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.widget_notice_tab_view, null);
				vHodler.nameText = (TextView) convertView
						.findViewById(R.id.noticeview_name);
				vHodler.iconImage = (ImageView) convertView
						.findViewById(R.id.noticeview_icon);
				// Reuses the inflated layout's params when present, so their other layout rules
				// stay, and only sets both sides to width.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vHodler.iconImage.getLayoutParams();
				if(params != null) {
					params.width = params.height = width;
				} else {
					params = new RelativeLayout.LayoutParams(width, width);
				}
				vHodler.iconImage.setLayoutParams(params);
				convertView.setTag(vHodler);
			}
		} else {
			vHodler = (ViewHodler) convertView.getTag();
		}
		// Guards against a list that is null or shorter than the requested position. Such a row is
		// returned without binding.
		if (list != null && position < list.size()) {
			if (vHodler!= null){
				vHodler.nameText.setText(getNameString(list.get(position).name));
				vHodler.iconImage.setImageResource(list.get(position).drawable);
			}
		}

		return convertView;
	}

	/**
	 * Maps null, an empty string and the literal text "null" to an empty name.
	 */
	private CharSequence getNameString(String name) {
		if (name == null || "".equals(name) || "null".equals(name))
			return "";
		return name;
	}

	private class ViewHodler {
		private TextView nameText;
		private ImageView iconImage;
	}

}
