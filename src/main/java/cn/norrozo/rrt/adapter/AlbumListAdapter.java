/*
 * Lists the user's albums behind a fixed first row labelled 新建相册 with the create-album icon.
 * Positions are shifted by one, so row n shows albums[n-1]. With three albums the count is 4, and
 * row 2 shows the second album. A null or empty list still yields the single create row.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ClassAlbumModel;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 相册列表适配器
 * 
 * 
 */

public class AlbumListAdapter extends android.widget.BaseAdapter {
	private Activity activity;
	private List<ClassAlbumModel> albums;

	public List<ClassAlbumModel> getAlbums() {
		return albums;
	}

	public void setAlbums(List<ClassAlbumModel> albums) {
		this.albums = albums;
	}

	public AlbumListAdapter(Activity activity, List<ClassAlbumModel> albums) {
		this.activity = activity;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return (albums == null || albums.size() == 0) ? 1 : albums.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than an album, since row 0 has no album behind it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0)
			view = getFirstView(position, convertView, parent);
		else {
			// A fresh row is inflated on every call; convertView is not reused.
			view = activity.getLayoutInflater().inflate(R.layout.album_list_item, null);
			TextView albumname = (TextView) view.findViewById(R.id.album_name);
			albumname.setText(albums.get(position - 1).getAlbumname());
		}
		return view;
	}
	public View getFirstView(int position, View convertView, ViewGroup parent){
		View view = activity.getLayoutInflater().inflate(R.layout.album_list_item, null);
		TextView albumname = (TextView) view.findViewById(R.id.album_name);
		albumname.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_album, 0, 0, 0);
		albumname.setText("新建相册");
		return view;
	}

}
