/*
 * Shows a list of payment orders as rows. Each row has an optional month heading, an image, the
 * price, the name, the term, a short date and a colored status label. The list is sorted with
 * OrderDateComparator in the constructor and again whenever setList replaces it. getViews depends
 * on that order, because it decides each row's heading by comparing the row with the one above it.
 * Row 0 always gets a heading, and pending orders (status 0) after row 0 never get one. A later
 * non-pending order gets a heading when it follows a pending row or when DateUtil.isNowYearMonth
 * does not pair it with its predecessor.
 */
package cn.norrozo.rrt.adapter.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.OrderDateComparator;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.Collections;
import java.util.List;

public class OrderAdapter extends BaseAdapter<OrderModel> {
	
	private ImageLoadUtil bitmapUtils;
	
	/**
	 * Pattern passed to every DateUtil call together with the order's date.
	 */
	private String formatDate = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void setList(List<? extends OrderModel> list) {
		// Sorting has to run after super.setList so that it works on the newly stored list.
		super.setList(list);
		// 根据订单的时间戳进行排序分组
		sort();
	}

	public OrderAdapter(Context context, List<OrderModel> list) {
		super(context, list);
		// 根据订单的时间戳进行排序分组
		sort();
		if (bitmapUtils == null)
			bitmapUtils = new ImageLoadUtil(context,
					R.drawable.image_download_fail_icon);
	}

	/**
	 * Sorts the inherited list in place. Collections.sort is stable, so orders the comparator
	 * ranks equal keep their incoming order. A null list throws NullPointerException here.
	 */
	private void sort() {
		OrderDateComparator odc = new OrderDateComparator();
		Collections.sort(list, odc);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order, null);
			viewHolder.orderImage = (ImageView) convertView
					.findViewById(R.id.order_image);
			viewHolder.orderDateTitle = (TextView) convertView
					.findViewById(R.id.order_date_title);
			viewHolder.orderPrice = (TextView) convertView
					.findViewById(R.id.order_price);
			viewHolder.orderName = (TextView) convertView
					.findViewById(R.id.order_name);
			viewHolder.orderTerm = (TextView) convertView
					.findViewById(R.id.order_term);
			viewHolder.orderDate = (TextView) convertView
					.findViewById(R.id.order_date);
			viewHolder.orderStatue = (TextView) convertView
					.findViewById(R.id.order_status);
			viewHolder.orderItemTitleLine = convertView
					.findViewById(R.id.pay_list_item_line);
			viewHolder.orderDateTitlelayout = (LinearLayout) convertView
					.findViewById(R.id.order_type_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderModel om = list.get(position);
		String orderDateTitle = null;
		if (position == 0) {
			viewHolder.orderItemTitleLine.setVisibility(View.GONE);
			viewHolder.orderDateTitlelayout.setVisibility(View.VISIBLE);
			if (om.getStatus() == 0) {
				orderDateTitle = "等待付款";
			} else {
				orderDateTitle = getDateTitle(om);
			}
		} else {
			viewHolder.orderItemTitleLine.setVisibility(View.VISIBLE);
			// Example with rows [pending, paid A, paid A', paid B], where A and A' pair under
			// isNowYearMonth and B does not: row 1 follows a pending row and shows a heading, row
			// 2 hides it, and row 3 shows one.
			if (om.getStatus() == 0) {
				viewHolder.orderDateTitlelayout.setVisibility(View.GONE);
			} else {
				if (list.get(position - 1).getStatus() == 0) {
					viewHolder.orderDateTitlelayout.setVisibility(View.VISIBLE);
					orderDateTitle = getDateTitle(om);
				} else if (DateUtil.isNowYearMonth(list.get(position - 1)
						.getDate(), om.getDate(),formatDate)) {
					viewHolder.orderDateTitlelayout.setVisibility(View.GONE);
				} else {
					viewHolder.orderDateTitlelayout.setVisibility(View.VISIBLE);
					orderDateTitle = getDateTitle(om);
				}
			}
		}

		// When the heading is hidden, orderDateTitle is still null, which clears text left over
		// from a recycled row.
		viewHolder.orderDateTitle.setText(orderDateTitle);
		String orderImageUrl = om.getImagePath();
		// The image tag holds the URL this view last displayed, so a recycled view that already
		// shows the same URL is not reloaded.
		if (TextUtils.isEmptyString(orderImageUrl)
				|| orderImageUrl.equals(viewHolder.orderImage.getTag())) {
			if (TextUtils.isEmptyString(orderImageUrl)) {
				viewHolder.orderImage.setTag(orderImageUrl);
				// With no image URL, PackageType picks the placeholder: 1 and 2 each select a
				// drawable, and other values set none. A non-numeric PackageType makes parseInt
				// throw NumberFormatException.
				int packageType = Integer.parseInt(om.PackageType);
				if (packageType == 1) {
					viewHolder.orderImage.setImageResource(R.drawable.order_app);

				} else if (packageType == 2) {
					viewHolder.orderImage
							.setImageResource(R.drawable.order_packge_default);
				}
			}
		} else {
			bitmapUtils.display(viewHolder.orderImage, om.getImagePath());
			viewHolder.orderImage.setTag(orderImageUrl);
		}
		viewHolder.orderPrice.setText("￥" + om.getPrice());
		viewHolder.orderName.setText(om.getTitle());
		viewHolder.orderTerm.setText(om.getTerm());
		String dateString = null;
		// Dates matching offset 0 or -1 show only the time. For example, an order at 9:05 that
		// matches offset -1 shows "昨天 9:05".
		if (DateUtil.isNowYearMonthDay(DateUtil.getDayTime(formatDate,0), om.getDate(),formatDate)) {
			dateString = DateUtil.formatDateToString(om.getDate(), "今天 H:mm");
		} else if (DateUtil.isNowYearMonthDay(DateUtil.getDayTime(formatDate,-1), om.getDate(),formatDate)) {
			dateString = DateUtil.formatDateToString(om.getDate(), "昨天 H:mm");
		} else {
			// Older dates include a two-digit year only for pending orders outside the current
			// year. Every other order shows just the month and day.
			if (om.getStatus() == 0
					&& !(DateUtil.isNowYear(DateUtil.getDayTime(formatDate,0), om.getDate(),formatDate))) {
				dateString = DateUtil
						.formatDateToString(om.getDate(), "yy年M月d日");
			} else {
				dateString = DateUtil.formatDateToString(om.getDate(), "M月d日");
			}
		}
		viewHolder.orderDate.setText(dateString);
		showStatusText(viewHolder.orderStatue, om.getStatus());
		return convertView;
	}

	private class ViewHolder {
		ImageView orderImage;
		TextView orderDateTitle;
		TextView orderPrice;
		TextView orderName;
		TextView orderTerm;
		TextView orderDate;
		TextView orderStatue;
		View orderItemTitleLine;
		LinearLayout orderDateTitlelayout;
	}

	/**
	 * Status 0, 1 and -1 each get a label and a color. Any other status leaves the text empty with
	 * color 0, which as an ARGB value is fully transparent.
	 */
	private void showStatusText(TextView tv, int status) {
		String statusString = "";
		int colorId = 0;
		if (status == 0) {
			statusString = "等待付款";
			colorId = context.getResources().getColor(
					R.color.pay_list_wait_text_color);
		} else if (status == 1) {
			statusString = "交易成功";
			colorId = context.getResources().getColor(R.color.black);
		} else if (status == -1) {
			statusString = "交易关闭";
			colorId = context.getResources().getColor(R.color.black);
		}
		tv.setText(statusString);
		tv.setTextColor(colorId);
	}

	/**
	 * Heading text is "本月" when the order pairs with DateUtil.getDate() by month, the month alone
	 * (for example "3月") when it pairs by year, and otherwise the year and month.
	 */
	private String getDateTitle(OrderModel om) {
		String orderDateTitle;
		if (DateUtil.isNowYearMonth(DateUtil.getDate(), om.getDate(),formatDate)) {
			orderDateTitle = "本月";
		} else if (DateUtil.isNowYear(DateUtil.getDate(), om.getDate(),formatDate)) {
			orderDateTitle = DateUtil.formatDateToString(om.getDate(),
					"M月");
		} else {
			orderDateTitle = DateUtil.formatDateToString(om.getDate(),
					"yyyy年M月");
		}
		return orderDateTitle;
	}

}
