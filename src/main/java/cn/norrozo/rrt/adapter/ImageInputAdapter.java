/*
 * Adapts ImageInfo entries into square input cells, where each picture carries a remove button.
 * While there is room, a trailing placeholder entry acts as the add button. The placeholder is a
 * real list element, flagged addIcon with id -1. The notifyDataSetChanged override strips it and
 * re-appends it so it stays last. images and getImageCount filter it out for callers. Setting
 * controlInput locks input by hiding remove buttons and suppressing the placeholder.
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

import java.util.ArrayList;
import java.util.List;

public class ImageInputAdapter extends AeduAdapter<ImageInfo> {
    private int itemWidth;
    private int addIcon;
    private int max;
    private GlideRequests glide;
    /**
     * One listener is shared by every remove button. It reads the bound ImageInfo from the
     * button's tag_first, which getViews sets on each bind, so a recycled button removes the item
     * it currently shows.
     */
    private View.OnClickListener onClickListener = v -> {
        remove((ImageInfo) v.getTag(R.id.tag_first));
    };
    /**
     * When true, remove buttons are GONE and the placeholder is not re-added on the next
     * notifyDataSetChanged.
     */
    public boolean controlInput;

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public ImageInputAdapter(Context context,GlideRequests glide, int max) {
        super(context);
        this.glide = glide;
        this.max=max;
    }

    /**
     * Returns a new list of the real images with the placeholder skipped, so callers can change it
     * without touching the adapter's own list.
     */
    public List<ImageInfo> images() {
        List<ImageInfo> list = new ArrayList<>();
        for (ImageInfo imageInfo : getList()) {
            if (imageInfo.addIcon) continue;
            list.add(imageInfo);
        }
        return list;
    }

    public int getImageCount(){
        int count=0;
        for (ImageInfo imageInfo : getList()) {
            if (imageInfo.addIcon) continue;
            count++;
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // A fresh placeholder is built on each call. List.remove drops the first element equal to
        // it, so the stored placeholder is removed only if ImageInfo equality matches it.
        ImageInfo addIcon = new ImageInfo();
        addIcon.addIcon = true;
        addIcon.setId(-1);
        getList().remove(addIcon);
        // The check runs after the old placeholder is removed, and appending puts the new one at
        // the end of the list.
        if (!controlInput && getCount() < max) {
            getList().add(addIcon);
        }
        super.notifyDataSetChanged();
    }

    public void setAddIcon(int addIcon) {
        this.addIcon = addIcon;
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_image_input, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            view.setLayoutParams(params);
            viewHolder.albumCustomImage = view.findViewById(R.id.image);
            viewHolder.actionRemove = view.findViewById(R.id.action_remove);
            viewHolder.addView = view.findViewById(R.id.add);
            viewHolder.actionRemove.setOnClickListener(onClickListener);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Cells are chosen by the item's flag rather than by position, because the placeholder is
        // stored in the list.
        ImageInfo item = getItem(position);
        if (item.addIcon) {
            if (addIcon == 0) {
                addIcon = R.drawable.icon_add_image;
            }
            viewHolder.addView.setBackgroundResource(addIcon);
            viewHolder.addView.setVisibility(View.VISIBLE);
            viewHolder.albumCustomImage.setVisibility(View.INVISIBLE);
            viewHolder.actionRemove.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.addView.setVisibility(View.INVISIBLE);
            // Under controlInput the remove button is GONE rather than INVISIBLE.
            viewHolder.actionRemove.setVisibility(controlInput ? View.GONE : View.VISIBLE);
            // The tag is reset on every bind so the shared listener removes the item shown now,
            // not the one the recycled view first held.
            viewHolder.actionRemove.setTag(R.id.tag_first, item);
            viewHolder.albumCustomImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getFilePath())) {
                GlideTools.crop(glide, viewHolder.albumCustomImage, item.getFilePath(), itemWidth);
            }
        }
        return view;
    }


    private class ViewHolder {
        private ImageView albumCustomImage;
        private View addView, actionRemove;
    }

}
