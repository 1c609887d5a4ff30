/*
 * Backs a grid of albums whose first entry may be a special create placeholder from
 * LogAlbum.addInstance(). The owning AlbumGridActivity supplies the column count for sizing, the
 * Glide instance for covers, and the handlers that clicks are forwarded to. Each mutator changes
 * the single data list and then calls notifyDataSetChanged, so the whole grid rebinds after every
 * change. Every row uses one layout, and onBindViewHolder shows either the create view or the
 * album view inside it, according to getItemViewType.
 */
package cn.norrozo.rrt.ui.dec;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {


    int itemViewSize;
    List<LogAlbum> data;

    private AlbumGridActivity activity;
    static final int title_max = 8;

    static final int ITEM_TYPE_New = 100;
    static final int ITEM_TYPE_Normal = 101;


    public AlbumAdapter(AlbumGridActivity activity) {
        this.activity = activity;
        data = new ArrayList<>();
        int span = activity.columnCount;
        // Subtracts four 4 dp gaps from the screen width and splits the rest by the column count.
        // For example, on a 1080 px screen where 4 dp is 12 px, with 3 columns, (1080 - 48) / 3 =
        // 344 px, which is used as the cover crop size.
        int widthTotal = DensityUtil.screenWidth - DensityUtil.dip2px(activity, 4) * 4;
        itemViewSize = widthTotal / span;
    }

    void removeItem(LogAlbum item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Puts the placeholder at the front only if the list does not already hold an equal entry, so
     * repeated calls keep a single placeholder.
     */
    void addCreate() {
        LogAlbum axe = LogAlbum.addInstance();
        if (!data.contains(axe)) {
            data.add(0, axe);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts a new album ahead of the other albums but behind the placeholder. The placeholder is
     * removed, the item goes to index 0, and the placeholder goes back in front if it was there.
     * For example, [add, A, B] plus C becomes [add, C, A, B], and [A, B] becomes [C, A, B].
     */
    void addItem(LogAlbum item) {
        LogAlbum axe = LogAlbum.addInstance();
        boolean hasAxe = data.contains(axe);
        data.remove(axe);
        data.add(0, item);
        if (hasAxe) {
            data.add(0, axe);
        }
        notifyDataSetChanged();
    }

    public void addData(List<LogAlbum> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshData(List<LogAlbum> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the stored entry equal to item. Removal wins over update when both flags are set, and
     * a missing entry changes nothing and sends no notification.
     */
    void updateItem(LogAlbum item) {
        int index = data.indexOf(item);
        if (index > -1) {
            if (item.removed) {
                data.remove(index);
            } else if (item.updated) {
                data.set(index, item);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used here because both kinds of row share one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_album, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isAdd() ? ITEM_TYPE_New : ITEM_TYPE_Normal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        int itemViewType = getItemViewType(position);
        LogAlbum logAlbum = data.get(position);

        // Both branches set both visibilities because a recycled holder may last have shown the
        // other kind of row.
        if (itemViewType == ITEM_TYPE_New) {
            viewHolder.albumNew.setVisibility(View.VISIBLE);
            viewHolder.albumContainer.setVisibility(View.GONE);

        } else {
            viewHolder.albumNew.setVisibility(View.GONE);
            viewHolder.albumContainer.setVisibility(View.VISIBLE);
            // The album is stored on the clickable view so that ImageViewHolder.onImageClick can
            // read it back.
            viewHolder.albumContainer.setTag(R.id.tag_first, logAlbum);

            if (!TextUtils.isEmpty(logAlbum.coverPatch)) {
                GlideTools.crop(activity.glide, viewHolder.coverImage, logAlbum.coverPatch, itemViewSize);
            } else {
                viewHolder.coverImage.setImageResource(R.drawable.holder_album_cover);
            }

            String title = logAlbum.ablumName;
            // Names longer than title_max are cut before the photo count is added; for example,
            // 'SummerHolidays' with 12 photos shows as 'SummerHo(12)'.
            if (title.length() > title_max) {
                title = title.substring(0, title_max);
            }
            title = StringUtils.format("%s(%d)", title, logAlbum.photoCount);
            viewHolder.albumName.setText(title);
        }
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it do not show until one of the
     * notify calls runs.
     */
    public List<LogAlbum> getData() {
        return data;
    }

    /**
     * An inner class, so its click handlers can reach the adapter's activity.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView albumName;
        @BindView(R.id.cover)
        ImageView coverImage;
        @BindView(R.id.container_album)
        View albumContainer;
        @BindView(R.id.album_new)
        View albumNew;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.container_album)
        void onImageClick(View view) {
            // Reads the album that onBindViewHolder stored under tag_first.
            LogAlbum tag = (LogAlbum) view.getTag(R.id.tag_first);
            activity.albumDetail(tag);
        }

        @OnClick(R.id.album_new)
        void onAlbumNew() {
            activity.createNewAlbum();
        }
    }


}
