/*
 * Adapts a list of ImageInfo into square grid cells of itemWidth pixels, loading each file path
 * through GlideTools.crop. While the list holds fewer images than imageMaxCount, one extra cell
 * after the last image shows an add icon instead of a picture. getCount reserves that slot, and
 * getViews recognises it by position equal to the list size. Cells are reused through a ViewHolder
 * kept in the view tag.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class ImageGridAdapter extends AeduAdapter<ImageInfo> {
    /**
     * Limit for offering the add cell. It stays 0 unless set through the five-argument constructor
     * or setImageMaxCount, and at 0 no add cell is ever shown.
     */
    private int imageMaxCount;// 最大图片个数
    private int itemWidth;
    /**
     * Drawable resource for the add cell. A value of 0 means unset and is replaced by the default
     * icon the first time the add cell is bound.
     */
    private int addIcon;
    private GlideRequests glide;

    public void setImageMaxCount(int imageMaxCount) {
        this.imageMaxCount = imageMaxCount;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public ImageGridAdapter(Context context, List<ImageInfo> list, GlideRequests glide) {
        super(context, list);
        this.glide = glide;
    }

    public ImageGridAdapter(Context context, GlideRequests glide) {
        super(context);
        this.glide = glide;
    }

    public ImageGridAdapter(Context context, List<ImageInfo> list, int itemWidth, int imageMaxCount, GlideRequests glide) {
        this(context, list, glide);
        this.itemWidth = itemWidth;
        this.imageMaxCount = imageMaxCount;
    }


    public ImageGridAdapter(Context context, List<ImageInfo> list, int itemWidth, GlideRequests glide) {
        this(context, list, glide);
        this.itemWidth = itemWidth;
    }

    public void setAddIcon(int addIcon) {
        this.addIcon = addIcon;
    }

    @Override
    public int getCount() {
        // An empty or null list yields no cells at all, not even the add cell. Otherwise, with a
        // max of 9 and 3 images the count is 4, the fourth being the add cell. At 9 images it is
        // 9.
        if (getList() == null || getList().size() == 0) {
            return 0;
        } else if (getList().size() < imageMaxCount) {
            return getList().size() + 1;
        } else {
            return getList().size();
        }

    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_image_grid, null);
            // Square layout params give every cell the same itemWidth by itemWidth size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            view.setLayoutParams(params);
            viewHolder.albumCustomImage = view.findViewById(R.id.image);
            viewHolder.addView = view.findViewById(R.id.add);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        //未达上限时，末尾一格显示 +号
        int size = getList().size();
        // The add cell sits exactly at position == size, which exists only when getCount added the
        // extra slot.
        if (size < imageMaxCount && size == position) {
            if (addIcon == 0) {
                addIcon = R.drawable.icon_add_image;
            }
            viewHolder.addView.setBackgroundResource(addIcon);
            viewHolder.addView.setVisibility(View.VISIBLE);
            // Visibility is set in both branches so that a recycled cell switching between image
            // and add roles does not keep its old look.
            viewHolder.albumCustomImage.setVisibility(View.INVISIBLE);
            return view;
        } else {
            //获取到了 图片 就要赋值
            viewHolder.addView.setVisibility(View.INVISIBLE);
            viewHolder.albumCustomImage.setVisibility(View.VISIBLE);
            ImageInfo imageInfo = getList().get(position);
            // An image with an empty path loads nothing, so a recycled ImageView keeps whatever it
            // showed before.
            if (!TextUtils.isEmpty(imageInfo.getFilePath())) {
                GlideTools.crop(glide, viewHolder.albumCustomImage, imageInfo.getFilePath(), itemWidth);
            }
        }
        return view;
    }


    private class ViewHolder {
        private ImageView albumCustomImage;
        private View addView;
    }

}
