/*
 * A popup showing a grid of filter entries, each a map whose "name" value is the cell label. The
 * constructor that takes a context stores the list and builds the adapter, and the adapter renders
 * cells from that same list. A tap looks up the map at the tapped position and passes it, with the
 * position, to the optional filter listener. The popup closes on every tap.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.List;
import java.util.Map;

public class FilterClassPopup extends BasePopupPanel {
    private Context context;
    private List<Map<String, Object>> list;
    private FilterClassAdapter adapter;
    private GridView gridView;

    /**
     * Receives the tapped grid position and the map at that index in the list given to the
     * constructor.
     */
    public interface onFilterClickListner {
        public void onClickFilter(int position, Map<String, Object> map);
    }

    private onFilterClickListner listner;

    public void setListner(onFilterClickListner listner) {
        this.listner = listner;
    }

    public FilterClassPopup(View popupPanel, int weight, int heigh,
                            int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle, true);
    }

    public FilterClassPopup(Context context, View popupPanel,
                            List<Map<String, Object>> list, int weight, int heigh, int animStyle) {
        super(popupPanel, weight, heigh, true);
        this.context = context;
        this.list = list;
        initView();
    }

    /**
     * Must run after context and list are assigned, because the adapter and the item click handler
     * both read them.
     */
    private void initView() {
        gridView = (GridView) popupPanel.findViewById(R.id.filter_class);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no listener set, a tap still closes the popup. It just reports nothing.
                if (listner != null) {
                    Map<String, Object> map = list.get(position);
                    listner.onClickFilter(position, map);
                }
                dismiss();
            }
        });
        adapter = new FilterClassAdapter(context, list);
        gridView.setAdapter(adapter);
    }

    /**
     * Builds each cell in code instead of inflating a layout: a full-width, wrap-height, centred
     * TextView.
     */
    private class FilterClassAdapter extends BaseAdapter<Map<String, Object>> {

        public FilterClassAdapter(Context context,
                                  List<Map<String, Object>> list) {
            super(context, list);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            final ViewHolder vHolder;
            // A null convertView means the cell is new, so a TextView is created and its holder is
            // stored in the tag. Recycled cells reuse the TextView from their tag.
            if (convertView == null) {
                vHolder = new ViewHolder();
                TextView textview = new TextView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textview.setLayoutParams(params);
                // A 10 dp padding on all sides, converted to pixels for the current screen
                // density.
                int padding = DipAndPx.dip2px(context, 10);
                textview.setGravity(Gravity.CENTER);
                textview.setPadding(padding, padding, padding, padding);
                vHolder.textView = textview;
                convertView = textview;

                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> item = list.get(position);
            // String.valueOf turns a missing or null "name" into the text "null" instead of
            // throwing.
            vHolder.textView.setText(""
                    + String.valueOf(item.get("name")));
            return convertView;
        }

        private class ViewHolder {
            private TextView textView;
        }
    }
}
