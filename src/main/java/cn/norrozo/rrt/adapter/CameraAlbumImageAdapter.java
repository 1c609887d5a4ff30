/*
 * Feeds an image grid of ImageInfo entries with square cells itemWidth pixels wide, loading each
 * picture from its path with Picasso. While the list holds fewer images than imageMaxCount, one
 * extra trailing cell shows an add-image icon. Outside upload mode, images whose isUpload() is
 * false get a retry control. The retry control marks the entry for retry and forwards the click to
 * the listener given through setOnClickListener.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CameraAlbumImageAdapter extends BaseAdapter<ImageInfo> {

    private View.OnClickListener onClickListener;
    /**
     * Upload mode hides the per-image upload status. Outside it, images that failed to upload show
     * the retry control.
     */
    private boolean isUpload = false;
    private int itemWidth;
    /**
     * Once the list reaches this count, the add cell is no longer offered. It stays 0 with the
     * two-argument constructors, so no add cell appears unless it is set.
     */
    private int imageMaxCount;

    public int getImageMaxCount() {
        return imageMaxCount;
    }

    public void setImageMaxCount(int imageMaxCount) {
        this.imageMaxCount = imageMaxCount;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public CameraAlbumImageAdapter(Context context, List<ImageInfo> list) {
        super(context, list);
    }

    public CameraAlbumImageAdapter(Context context, List<ImageInfo> list, int itemWidth) {
        this(context, list);
        this.itemWidth = itemWidth;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public CameraAlbumImageAdapter(Context context, List<ImageInfo> list, int itemWidth, int imageMaxCount) {
        this(context, list);
        this.itemWidth = itemWidth;
        this.imageMaxCount = imageMaxCount;
    }

    @Override
    public int getCount() {
        // An empty or null list yields no cells at all, so the add cell only appears once at least
        // one image exists.
        if (list==null||list.size() == 0) {
            return 0;
        }
        // Example: with imageMaxCount 9 and 3 images the grid has 4 cells, the last being the add
        // cell. With 9 images it has exactly 9 cells.
        if (list.size() < imageMaxCount) {
            return list.size() + 1;
        }
        return list.size();
    }

    private class ViewHolder {
        ImageView albumCustomImage;
        LinearLayout retryImage;
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.camera_album_image_item, null);
            // Width and height both use itemWidth, which keeps cells square. The size is applied
            // only at inflation, so a later change to itemWidth affects newly inflated cells only.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            viewHolder.albumCustomImage = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.retryImage = (LinearLayout) convertView.findViewById(R.id.retry_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int size = list.size();

        // The add cell is the position equal to the list size, which getCount only creates while
        // the size is below the maximum.
        if (size < imageMaxCount && size == position) {
            // Clearing the bitmap removes any photo left in a recycled cell before the add icon is
            // drawn as the background.
            viewHolder.albumCustomImage.setImageBitmap(null);
            viewHolder.albumCustomImage.setBackgroundResource(R.drawable.notice_add_image);
            viewHolder.retryImage.setVisibility(View.GONE);
        } else {
            final ImageInfo imageInfo = list.get(position);
            // 非上传模式下才显示上传状态
            if (isUpload()==false) {
                if (imageInfo.isUpload()) {
                    viewHolder.retryImage.setVisibility(View.GONE);
                } else {
                    viewHolder.retryImage.setVisibility(View.VISIBLE);// 上传失败重发控件:如果点击此按钮;则重新发送此上传程序
                    viewHolder.retryImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Without a listener the tap does nothing and the retry flag stays
                            // unchanged.
                            if (onClickListener != null) {
                                imageInfo.setRetry(true);
                                onClickListener.onClick(v);
                            }
                        }
                    });
                }
            }

            // Removes the add-icon background that a recycled add cell may still carry.
            viewHolder.albumCustomImage.setBackgroundDrawable(null);
            Picasso.with(context).load(imageInfo.getPath()).placeholder(R.drawable.image_download_fail_icon).fit().into(viewHolder.albumCustomImage);
        }
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
