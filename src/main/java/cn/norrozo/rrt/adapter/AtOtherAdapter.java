/*
 * Renders each PeopleModel of the list as a single padded TextView that shows its username.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.PeopleModel;

import java.util.List;

/**
 * Friends that can be mentioned with @, one name per row.
 */
public class AtOtherAdapter extends BaseAdapter<PeopleModel> {

    public AtOtherAdapter(Context context, List<PeopleModel> list) {
        super(context, list);
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only if it is a TextView; any other kind of view gets a fresh
        // one.
        TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp in pixels, truncated by the cast: density 2.0 gives 24, density 1.5 gives 18.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        name.setPadding(pad, pad, pad, pad);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setText(getItem(position).getUsername());
        return name;
    }
}
