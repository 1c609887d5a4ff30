/*
 * Supplies area names to a wheel picker. Each item is a horizontal row built in code around a
 * single text view, created once and then reused through its tag. The name comes from the
 * AreaModel at the requested index. Refreshing goes through notifyDataSetChanged, which raises the
 * wheel's data-changed event.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.wheel.wheel.adapter.AbstractWheelAdapter;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AreaModel;
import cn.norrozo.rrt.utils.DipAndPx;

import java.util.List;

/**
 * 地区列表
 * 
 *
 */
public class AreaAdapter extends AbstractWheelAdapter {
    private Context context;
    private List<AreaModel> areas;

    public AreaAdapter(Context context, List<AreaModel> areas) {
        super();
        this.context = context;
        this.areas = areas;
    }

    public List<AreaModel> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaModel> areas) {
        this.areas = areas;
    }

    @Override
    public int getItemsCount() {
        // A null list is treated as empty, so the wheel shows no items.
        return areas == null ? 0 : areas.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            LinearLayout bodyLayout = new LinearLayout(context);
            // Rows get a fixed height from DipAndPx.dip2px of 40, and a padding of 10 converted
            // the same way on every side.
            ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipAndPx.dip2px(context, 40));
            bodyLayout.setLayoutParams(lp);
            bodyLayout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DipAndPx.dip2px(context, 10);
            bodyLayout.setPadding(padding, padding, padding, padding);
            TextView areaText = new TextView(context);
            // 字体大小
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            areaText.setLayoutParams(lp);
            // Small single-line black text; names too long for the row are cut at the end with an
            // ellipsis.
            areaText.setTextSize(12);
            areaText.setSingleLine();
            areaText.setEllipsize(TextUtils.TruncateAt.END);
            areaText.setTextColor(Color.BLACK);
            bodyLayout.addView(areaText);
            viewHodler.areaName = areaText;
            convertView = bodyLayout;
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        AreaModel area = areas.get(index);
        viewHodler.areaName.setText(area.AreaName);
        return convertView;
    }

    /**
     * Call after setAreas so the wheel re-reads the list, since setAreas alone does not notify.
     */
    public void notifyDataSetChanged() {
        notifyDataChangedEvent();
    }

    /**
     * Holds the name view so that recycled rows skip rebuilding the layout.
     */
    private class ViewHodler {
        TextView areaName;
    }
}
