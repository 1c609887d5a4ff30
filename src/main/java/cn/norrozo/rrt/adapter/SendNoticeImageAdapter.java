/*
 * Shows a list of image path strings as square ImageViews loaded through GlideTools.crop, at 80 dp
 * when no item width was set. The holder and the adapter's list are stored as keyed tags on each
 * cell view.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideApp;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class SendNoticeImageAdapter extends AeduAdapter<String> {

    private int itemWidth;
    private GlideRequests glide;

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public SendNoticeImageAdapter(Context context, List<String> list) {
        // When no GlideRequests is passed, one is created from the context through GlideApp.with.
        this(context, list, GlideApp.with(context));
    }

    public SendNoticeImageAdapter(Context context, List<String> list, GlideRequests glide) {
        super(context, list);
        this.glide = glide;
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.only_imageview, null);
            viewHolder.imageView = convertView.findViewById(R.id.only_imageview);
            // The default is written into the field at the first inflation, so later cells and the
            // crop size share it. Cells inflated earlier keep their params if setItemWidth is
            // called later.
            if (itemWidth == 0) {
                itemWidth = DensityUtil.dp2px(80);
            }
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
            // A keyed tag holds the holder, leaving the plain view tag unused.
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Set on every bind, so code holding a cell view can reach the adapter's current list of
        // paths.
        convertView.setTag(R.id.tag_second, getList());
        // Each string goes through StringUtils.filePath before loading, and the crop size matches
        // the cell width.
        String filePath = StringUtils.filePath(getItem(position));
        GlideTools.crop(glide, viewHolder.imageView, filePath, itemWidth);
        return convertView;
    }


    private class ViewHolder {
        private ImageView imageView;
    }

}
