/*
 * Binds each folder entry to a row showing its cover image, its name and its image count. Views
 * are reused through a holder stored in the row's tag.
 */
package cn.norrozo.rrt.utils.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FolderAdapter extends BaseAdapter<BucketDisplay> {

	private BitmapUtils bitmapUtils;

	public FolderAdapter(Context context, List<BucketDisplay> list) {
		super(context, list);
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.folder_item, null);
			viewHolder.folderImage = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.folderCount = (TextView) convertView.findViewById(R.id.folder_count);
			viewHolder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BucketDisplay imageInfo = list.get(position);
		// The entry with an empty name is the "all images" row the picker adds, so it gets a fixed
		// label instead of a folder name.
		if (TextUtils.isEmpty(imageInfo.name)) {
			viewHolder.folderName.setText("所有图片");
		} else {
			viewHolder.folderName.setText(imageInfo.name);
		}
		viewHolder.folderCount.setText(imageInfo.count + " 张");
		// Unlike the image grid, the cover is requested on every bind, because no tag check is
		// used here.
		bitmapUtils.display(viewHolder.folderImage, imageInfo.firstUrl);
		return convertView;
	}

	private class ViewHolder {
		ImageView folderImage;
		TextView folderCount;
		TextView folderName;
	}

}
