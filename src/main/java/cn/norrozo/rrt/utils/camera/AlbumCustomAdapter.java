/*
 * Grid adapter for the picker. Position 0 is a fixed camera cell, and each later position shows
 * the image at index position - 1 with a check mark. Taps toggle a per-image `isCheck` flag and
 * keep `checkedImageInfos` in step, capped at `maxCheckedCount`. Each toggle rewrites the
 * "完成(n/max)" label on the view passed to `setSubmitComplete`, so that view must be set before any
 * image is tapped.
 */
package cn.norrozo.rrt.utils.camera;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumCustomAdapter extends BaseAdapter<ImageInfo> {

	/**
	 * 完成
	 */
	private TextView submitComplete;

	/**
	 * 记录选中的数据
	 */
	private List<ImageInfo> checkedImageInfos = new ArrayList<ImageInfo>();

	/**
	 * 记录用户最多选择数量
	 */
	private int maxCheckedCount = 4;

	private BitmapUtils bitmapUtils;
	
	private int itemWidth;
	
	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Creates its own `BitmapUtils`. The five-argument constructor replaces it with the one passed
	 * in.
	 */
	public AlbumCustomAdapter(Context context, List<ImageInfo> list) {
		super(context, list);
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	public TextView getSubmitComplete() {
		return submitComplete;
	}

	public void setSubmitComplete(TextView submitComplete) {
		this.submitComplete = submitComplete;
	}

	public List<ImageInfo> getCheckedImageInfos() {
		return checkedImageInfos;
	}

	public void setCheckedImageInfos(List<ImageInfo> checkedImageInfo) {
		this.checkedImageInfos = checkedImageInfo;
	}

	public int getMaxCheckedCount() {
		return maxCheckedCount;
	}

	public void setMaxCheckedCount(int maxCheckedCount) {
		this.maxCheckedCount = maxCheckedCount;
	}

	public AlbumCustomAdapter(Context context, List<ImageInfo> list, int maxCheckedCount, int itemWidth) {
		this(context, list);
		this.maxCheckedCount = maxCheckedCount;
		this.itemWidth = itemWidth;
	}
	
	public AlbumCustomAdapter(Context context, List<ImageInfo> list, int maxCheckedCount, int itemWidth, BitmapUtils bitmapUtils) {
		this(context, list);
		this.maxCheckedCount = maxCheckedCount;
		this.itemWidth = itemWidth;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		// Always one more than the number of images, for the camera cell. An empty or null list
		// still gives 1, so the camera cell is always shown.
		return (list != null && list.size() != 0) ? list.size() + 1 : 1;
	}

	@Override
	public View getViews(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.album_custom_item, null);
			// Forces each cell to be a square `itemWidth` pixels wide. A width of 0 from the short
			// constructor would give cells of zero size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
			viewHolder.albumCustomImage = (ImageView) convertView.findViewById(R.id.album_custom_image);
			viewHolder.albumCustomCheck = (CheckBox) convertView.findViewById(R.id.album_custom_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The camera cell sets the result code to `CameraUtils.REQUEST_CAMERA`, with no intent
		// data, and closes the picker.
		if (position == 0) {
			viewHolder.albumCustomCheck.setVisibility(View.GONE);
			viewHolder.albumCustomImage.setBackgroundResource(R.drawable.camera_pic);
			viewHolder.albumCustomImage.setImageBitmap(null);
			// Clearing the tag makes a recycled camera cell reload its image when it is next bound
			// to a photo.
			viewHolder.albumCustomImage.setTag(null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity)context).setResult(CameraUtils.REQUEST_CAMERA);
					((Activity)context).finish();
				}
			});
		} else {
			ImageInfo imageInfo = list.get(position - 1);
			viewHolder.albumCustomImage.setBackgroundDrawable(null);
			convertView.setOnClickListener(new MyOnClick(viewHolder, imageInfo));

			updateCheckBox(viewHolder.albumCustomCheck, imageInfo.isCheck());

			String url = imageInfo.getPath();
			// The image view's tag holds the path it last showed. A recycled view that already
			// shows this path skips the reload.
			if (!url.equals(viewHolder.albumCustomImage.getTag())) {
				bitmapUtils.display(viewHolder.albumCustomImage, imageInfo.getPath());
				viewHolder.albumCustomImage.setTag(url);
			}
		}
		return convertView;
	}

	private class MyOnClick implements View.OnClickListener {

		private ViewHolder viewHolder;
		private ImageInfo imageInfo;

		public MyOnClick(ViewHolder viewHolder, ImageInfo imageInfo) {
			this.viewHolder = viewHolder;
			this.imageInfo = imageInfo;
		}

		@Override
		public void onClick(View v) {
			updateData(viewHolder, imageInfo);
		}
	}

	/**
	 * 更新CheckBox状态
	 * 
	 * @param albumCustomCheck
	 * @param isCheck
	 */
	private void updateCheckBox(CheckBox albumCustomCheck, boolean isCheck) {
		if (isCheck) {
			albumCustomCheck.setChecked(true);
			albumCustomCheck.setVisibility(View.VISIBLE);
		} else {
			albumCustomCheck.setChecked(false);
			albumCustomCheck.setVisibility(View.GONE);
		}
	}

	private void updateData(ViewHolder viewHolder, ImageInfo imageInfo) {
		// A new selection is refused once the limit is reached, but an already-checked image can
		// still be unchecked. For example, with a limit of 4 and 4 checked, tapping an unchecked
		// image shows a toast, while tapping a checked one drops the label to "完成(3/4)".
		if (checkedImageInfos.size() >= maxCheckedCount && !imageInfo.isCheck()) {
			Toast.makeText(context, "你最多只能选择" + maxCheckedCount + "张照片", Toast.LENGTH_SHORT).show();
		} else {
			imageInfo.setCheck(!imageInfo.isCheck());
			if (imageInfo.isCheck()) {
				checkedImageInfos.add(imageInfo);
			} else {
				// Removes the image from the list using `ImageInfo`'s equals. The check mark is
				// hidden rather than shown unchecked.
				checkedImageInfos.remove(imageInfo);
			}
			submitComplete.setText("完成(" + checkedImageInfos.size() + "/" + maxCheckedCount + ")");
			updateCheckBox(viewHolder.albumCustomCheck, imageInfo.isCheck());
		}
	}

	private class ViewHolder {
		ImageView albumCustomImage;
		CheckBox albumCustomCheck;
	}
}
