/*
 * Lists album photos grouped by month: each row shows a month heading and a non-scrolling grid of
 * that month's pictures. The heading drops the year when the month falls in the year captured at
 * construction. All rows share one cell width, computed once from the first grid's padding for
 * four columns. That width drives both the grid height and the square cells of the nested
 * AlbumDetailGridViewAdapter. Taps on a picture are reported to the outer listener with the month
 * row's position rather than the picture's.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.ui.widget.NoScrollGridView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 相册详细列表
 * 
 * 
 */

public class AlbumDetailAdpter extends
		BaseAdapter<AlbumPictureModel.AlbumPictureData> {
	private AdapterView.OnItemClickListener onItemClickListener;

	private int itemWidth;
	private boolean isShowCheck;
	/**
	 * Read once at construction, so a screen kept open across a change of year keeps comparing
	 * against the earlier year.
	 */
	private int nowYear = Calendar.getInstance().get(Calendar.YEAR);

	public AlbumDetailAdpter(Context context,
			List<AlbumPictureModel.AlbumPictureData> list) {
		super(context, list);
	}

	public AlbumDetailAdpter(Context context,
			List<AlbumPictureModel.AlbumPictureData> list, boolean isShowCheck) {
		this(context, list);
		this.isShowCheck = isShowCheck;
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_album_detail, null);
			vHolder.time = (TextView) convertView
					.findViewById(R.id.album_detail_time);

			vHolder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.album_detail_list);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		String date = list.get(position).Month;
		// yyyy/MM 转换成 M月（今年）或 yyyy年M月
		if (isNowYear(date)) {
			date = DateUtil.formatDateToString(date, "yyyy/MM", "M月");
		} else {
			date = DateUtil.formatDateToString(date, "yyyy/MM", "yyyy年M月");
		}
		vHolder.time.setText(date);

		// Zero means not yet computed; the first bound row fixes the width for every later row.
		if (itemWidth == 0) {
			itemWidth = reckonItemWidth(vHolder);
		}

		// The grid cannot scroll, so its height is set explicitly to fit all of this month's rows
		// of pictures.
		int allHeight = reckonAllHeight(list.get(position).List.size());
		// The listener's own position parameter shadows this one, so the month position is copied
		// into a final variable for the callback.
		final int finalPosition = position;
		vHolder.gridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, allHeight));
		AlbumDetailGridViewAdapter adapter = null;
		// If the grid carries some other adapter type, the cast fails, adapter stays null and a
		// fresh grid adapter is created below.
		try {
			adapter = (AlbumDetailGridViewAdapter) vHolder.gridView.getAdapter();
		} catch (Exception e) {

		}

		if (adapter == null) {
			AlbumDetailGridViewAdapter adapter1 = new AlbumDetailGridViewAdapter(
					context, list.get(position).List, itemWidth, isShowCheck);
			vHolder.gridView.setAdapter(adapter1);
		} else {
			// Recycled rows reuse their existing grid adapter and swap in this month's pictures
			// instead of allocating a new one.
			adapter.setList(list.get(position).List);
			adapter.notifyDataSetChanged();
		}
		vHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Forwards only when a listener is set and the id is not -1; the parent and view
				// arguments are passed as null.
				if (id != -1 && onItemClickListener != null) {
					onItemClickListener.onItemClick(null, null, finalPosition,
							id);
				}

			}
		});
		return convertView;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class ViewHolder {
		private TextView time;
		private NoScrollGridView gridView;
	}

	private int reckonItemWidth(ViewHolder vHolder) {
		// The four columns here match the division by four in reckonAllHeight.
		return ViewTool.reckonItemWidth(context, 10, 4,
				vHolder.gridView.getPaddingLeft(),
				vHolder.gridView.getPaddingRight());
	}

	/**
	 * 计算Grid总高度
	 */

	private int reckonAllHeight(int size) {
		// 计算有多少行
		int row = 0;
		// Rounds up to whole rows, so 8 pictures give 2 rows and 9 give 3. The height is then the
		// row count times itemWidth, plus the spacing ViewTool reckons for that many rows.
		if (size % 4 == 0) {
			row = size / 4;
		} else {
			row = size / 4 + 1;
		}
		return ViewTool.reckonSpacing(context, 10, row) + itemWidth * row;

	}

	private Calendar oldCalendar(String date) {
		Calendar oldCalendar = Calendar.getInstance();// 得到日历
		String formatDate = null;
		// Only seven-character strings, a four-digit year and two-digit month joined by a slash or
		// a dash, choose a parse pattern.
		if (date.contains("/") && date.length() == 7) {
			formatDate = "yyyy/MM";
		} else if (date.contains("-") && date.length() == 7) {
			formatDate = "yyyy-MM";
		}
		Date oldDate = DateUtil.formatStringToDate(date, formatDate);
		// 将自定义时间赋给Calendar
		oldCalendar.setTime(oldDate);
		return oldCalendar;

	}

	/**
	 * 与当前年份比较
	 * 
	 * @param date
	 * @return
	 */
	private boolean isNowYear(String date) {
		Calendar oldCalendar = oldCalendar(date);
		int oldYear = oldCalendar.get(Calendar.YEAR);
		if (oldYear == nowYear) {
			return true;
		}
		return false;
	}

}
