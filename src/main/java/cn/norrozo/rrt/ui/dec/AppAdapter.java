/*
 * Feeds a grid of WebApp tiles that are square, each width by width pixels. It supports dragging:
 * one position can be hidden while a tile is moved, and two entries can be swapped. Placeholder
 * entries keep their cell but show nothing and cannot be swap targets.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.utils.GlideApp;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    private List<WebApp> functionList;
    Context context;
    private LayoutInflater inflater;
    /**
     * A single holder field shared by every getView call, reassigned at the start of each call.
     */
    private ViewHolder viewHolder = null;
    private int width;

    public AppAdapter(Context context, List<WebApp> functionList, LayoutInflater inflater, int width) {
        super();
        this.functionList = functionList;
        this.context = context;
        this.inflater = inflater;
        this.width = width;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return functionList == null || functionList.size() == 0 ? 0 : functionList.size();
    }

    @Override
    public WebApp getItem(int position) {
        return functionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position whose tile is blanked during a drag. -1 means none.
     */
    private int hidePosition = -1;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view already carries its holder under tag_first.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag(R.id.tag_first);
        } else {
            view = inflater.inflate(R.layout.item_grid_app, null);
            viewHolder = new ViewHolder();
            viewHolder.containerView = view.findViewById(R.id.containerView);
            viewHolder.functionName = (TextView) view
                    .findViewById(R.id.textView);
            viewHolder.functionIcon = (ImageView) view.findViewById(butterknife.R.id.icon);
            // Forces the cell to a width-by-width square, whether or not the inflated container
            // already has layout params.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewHolder.containerView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = width;
            } else {
                params = new AbsListView.LayoutParams(width, width);
            }
            viewHolder.containerView.setLayoutParams(params);
            view.setTag(R.id.tag_first, viewHolder);
        }
        WebApp function = getItem(position);
        // Hidden and placeholder tiles are made INVISIBLE rather than GONE, so the grid keeps
        // their space.
        if (position == hidePosition || function.isPlaceHolder()) {
            viewHolder.functionName.setVisibility(View.INVISIBLE);
            viewHolder.functionIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.functionName.setVisibility(View.VISIBLE);
            viewHolder.functionIcon.setVisibility(View.VISIBLE);
            // Names longer than five characters show their first four plus "...". For example, a
            // six-character name shows four characters and "...", while a five-character name is
            // shown whole.
            if (function.name.length() > 5) {
                viewHolder.functionName.setText(function.name.substring(0, 4) + "...");
            } else {
                viewHolder.functionName.setText(function.name);
            }
            GlideTools.show(GlideApp.with(context), viewHolder.functionIcon, function.logo);
        }
        return view;
    }

    /**
     * Blanks the tile at pos and redraws. showHideView undoes this.
     */
    public void hideView(int pos) {
        hidePosition = pos;
        notifyDataSetChanged();
    }

    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Swaps the two entries unless the destination is a placeholder. Either way, the hidden tile
     * is shown again and the grid redraws.
     */
    public void swapView(int draggedPos, int destPos) {
        WebApp dragWebApp = functionList.get(draggedPos);
        WebApp destWebApp = functionList.get(destPos);
        if (!destWebApp.isPlaceHolder()) {
            functionList.set(draggedPos, destWebApp);
            functionList.set(destPos, dragWebApp);
        }
        hidePosition = -1;
        notifyDataSetChanged();
    }

    class ViewHolder {
        /**
         * 整个单元格的边框
         */
        View containerView;
        private ImageView functionIcon;
        public TextView functionName;
    }


}
