/*
 * Shows one month's album pictures as square grid cells sized by the width the parent row passes
 * in. Each picture is loaded through BitmapUtils, with the same icon used while loading and on
 * failure. In check mode, tapping a cell toggles the picture's isSelected flag and shows or hides
 * its checkbox. A checkbox is visible only when check mode is on and the picture is selected.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 相册详细图片
 * 
 *
 */
public class AlbumDetailGridViewAdapter extends BaseAdapter<AlbumPictureModel> {
	private int itemWidth;
	private BitmapUtils bitmapUtils;

	private boolean isShowCheck;

	public void setShowCheck(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
	}

	public AlbumDetailGridViewAdapter(Context context,
			List<AlbumPictureModel> list, int itemWidth, boolean isShowCheck) {
		super(context, list);
		this.itemWidth = itemWidth;
		this.isShowCheck = isShowCheck;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_download_fail_icon);
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.album_custom_item, null);
			vHolder.iamge = (ImageView) convertView
					.findViewById(R.id.album_custom_image);
			// Cells are square, itemWidth by itemWidth, and the size is fixed when the view is
			// first inflated.
			vHolder.iamge.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,
					itemWidth));
			vHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.album_custom_check);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Captured for the click listener, which must still reach this row's checkbox after
		// getViews returns.
		final ViewHolder finalViewHolder = vHolder;

		final AlbumPictureModel albumPictureModel = list
				.get(position);
		if (isShowCheck && albumPictureModel.isSelected) {
			vHolder.checkBox.setVisibility(View.VISIBLE);
			vHolder.checkBox
					.setChecked(albumPictureModel.isSelected ? true
							: false);
		} else {
			vHolder.checkBox.setVisibility(View.GONE);
		}
		bitmapUtils.display(vHolder.iamge, albumPictureModel.PhotoUrl);
		// Without check mode no listener is attached here, and the checkbox stays hidden.
		if (isShowCheck) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An unselected picture that is tapped becomes checked and visible, with
					// isSelected true. A second tap hides the checkbox and sets the flag back to
					// false.
					boolean isCheck = albumPictureModel.isSelected;
					if (isCheck) {
						finalViewHolder.checkBox.setVisibility(View.GONE);
					} else {
						finalViewHolder.checkBox.setChecked(true);
						finalViewHolder.checkBox.setVisibility(View.VISIBLE);
					}
					albumPictureModel.isSelected = isCheck ? false : true;
				}
			});
		} else {
			vHolder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iamge;
		private CheckBox checkBox;
	}
}
