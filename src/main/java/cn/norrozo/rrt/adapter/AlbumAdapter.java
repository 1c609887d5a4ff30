/*
 * Binds album entries to grid rows that show a cover image, the album name and the photo count,
 * with an optional selection checkbox. Selection is driven by the hosting ClassAlbum screen. A
 * checkbox tap reads the count from that screen's selectedNumber label, adjusts it and writes it
 * back as 已选(n). It also flips isSelected on the screen's albums list at the same position, so the
 * adapter's context must be a ClassAlbum.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AlbumModel;
import cn.norrozo.rrt.ui.discover.ClassAlbum;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 相册列表适配器
 * 
 */

public class AlbumAdapter extends BaseAdapter<AlbumModel> {
	/**
	 * When true, every row shows its checkbox, which reflects the album's isSelected flag;
	 * otherwise the checkboxes are hidden.
	 */
	private boolean isShowCheckBox;

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	private ImageLoadUtil imageLoader;

	public AlbumAdapter(Context context, List<AlbumModel> list) {
		super(context, list);
		imageLoader = new ImageLoadUtil(context, R.drawable.default_album,
				R.drawable.default_album);
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_album, null);
			vHolder.albumName = (TextView) convertView
					.findViewById(R.id.album_name);
			vHolder.pictureNumber = (TextView) convertView
					.findViewById(R.id.album_picture_number);
			vHolder.coverImage = (ImageView) convertView
					.findViewById(R.id.album_cover_iamge);
			int padding = DipAndPx.dip2px(context, 10);
			// Cover width comes from ViewTool for two items per row, with the padding computed
			// above on both sides. Height is half that width, so a 300 px wide cover is 150 px
			// tall.
			int itemWidth = ViewTool.reckonItemWidth(context, 10, 2, padding,
					padding);
			vHolder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,
					itemWidth / 2));
			vHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.album_check);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if (isShowCheckBox) {
			vHolder.checkBox.setVisibility(View.VISIBLE);
			vHolder.checkBox
					.setChecked(list.get(position).isSelected ? true
							: false);
		} else {
			if (list.get(position).IsSystem) {
				vHolder.checkBox.setVisibility(View.GONE);
			} else {
				vHolder.checkBox.setVisibility(View.GONE);
			}
		}

		imageLoader.display(vHolder.coverImage,
				list.get(position).DefaultPhotoUrl);
		vHolder.albumName.setText(list.get(position).AblumName);
		vHolder.pictureNumber.setText(list.get(position).PhotoCount + "");
		// The listener is replaced on every bind, so its captured position always matches the row
		// currently shown.
		vHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String num = ((ClassAlbum) context).selectedNumber.getText()
						+ "";
				// The label has the form 已选(n). Skipping the three characters before the number
				// and dropping the closing parenthesis leaves n, so 已选(4) parses to 4.
				int number = Integer.parseInt(num.substring(3,
						((num.length()) - 1)));
				if (list.get(position).isSelected) {
					// Deselecting never drops the count below zero, and selecting never raises it
					// above the number of albums in the list.
					if (--number <= 0) {
						number = 0;
					}
					view.setSelected(false);
					((ClassAlbum) context).albums.get(position).isSelected=false;
				} else {
					number++;
					if (number > list.size()) {
						number = list.size();
					}
					view.setSelected(true);
					((ClassAlbum) context).albums.get(position).isSelected=true;
				}
				((ClassAlbum) context).selectedNumber.setText("已选("+number+")");
			}

		});

		return convertView;
	}

	private class ViewHolder {
		private TextView albumName, pictureNumber;
		private ImageView coverImage;
		private CheckBox checkBox;
	}

}
