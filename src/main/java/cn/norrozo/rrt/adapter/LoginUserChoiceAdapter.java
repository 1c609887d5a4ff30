/*
 * Shows the saved login accounts in a popup list, each row with an avatar, a name, a delete icon
 * and a clickable area whose tag is the row position, handed to the caller's click listener.
 * Deleting runs from the delete icon to a closed popup, then a confirmation dialog, then
 * clearUser. clearUser updates the application-wide account list, resizes the popup container
 * through reckonHeight and refreshes the rows. An optional callback is told when reckonHeight
 * finds no accounts left.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.dialog.DeleteAlertDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginUserChoiceAdapter extends BaseAdapter<UserModel> {
	private BitmapUtils bitmapUtils;
	private LinearLayout choiceHeight;
	private BasePopupPanel popup;
	private View.OnClickListener listener;
	/**
	 * Row height in dp; the container height is this value times the number of visible rows.
	 */
	private int defaultHeight = 80;
	private ArraysEmptyCallback arraysEmptyCallback;

	public LoginUserChoiceAdapter(Context c, BasePopupPanel popup,
			LinearLayout choiceHeight, List<UserModel> list, View.OnClickListener listener) {
		super(c, list);
		this.choiceHeight = choiceHeight;
		this.popup = popup;
		this.listener = listener;
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(c);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		}
		// This runs before any empty callback can be set, so an empty starting list only skips the
		// resize here.
		reckonHeight();
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.login_user_choice_item, null);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.head_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.deleteUser = (ImageView) convertView
					.findViewById(R.id.delete_logined_user);
			holder.layoutClick = (LinearLayout) convertView
					.findViewById(R.id.layout_choice_logined_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserModel user = list.get(position);
		String url = user.getUserface();
		// Reloads when the URL is empty or differs from the URL cached in the view's tag, so a
		// recycled row that already shows the same avatar is not loaded again; an empty URL is
		// always passed through.
		if (TextUtils.isEmptyString(url)
				|| !url.equals(holder.headImage.getTag())) {
			bitmapUtils.display(holder.headImage, user.getUserface());
			holder.headImage.setTag(url);
		}

		holder.nameText.setText(user.getUsername());
		// The popup is closed before the confirmation dialog opens, and the captured account is
		// removed only if the user confirms.
		holder.deleteUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				showDeleteDialog(user);
			}
		});
		// The position tag lets the single shared listener tell which account row was tapped.
		holder.layoutClick.setTag(position);
		holder.layoutClick.setOnClickListener(listener);

		return convertView;
	}

	private void clearUser(UserModel user) {
		list.remove(user);
		MyApplication.getInstance().setAllAccount((ArrayList) list);
		// The height only needs to shrink once fewer than three accounts remain, because three or
		// more already hit the three-row cap: going from 3 to 2 resizes to 160dp, while going from
		// 5 to 4 keeps 240dp.
		if (list.size() < 3) {
			reckonHeight();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caps the visible rows at three, so 2 accounts give 2 × 80 = 160dp and 5 accounts give 240dp;
	 * with none it calls the empty callback and leaves the height unchanged.
	 */
	private void reckonHeight() {
		int size = list.size();
		if (size > 3) {
			size = 3;
		} else if (size == 0) {
			if (arraysEmptyCallback != null) {
				arraysEmptyCallback.arraysEmptyCallback();
			}
			return;
		}
		choiceHeight.getLayoutParams().height = DipAndPx.dip2px(context,
				defaultHeight * size);
	}

	private void showDeleteDialog(final UserModel user) {
		DeleteAlertDialog dialog = new DeleteAlertDialog(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The dialog width is 80% of the screen, e.g. 864px on a 1080px-wide display.
		dialog.setWidth((int) (dm.widthPixels * 0.8));
		dialog.setTitle("删除账号");
		dialog.setContent("您确定要删除账号" + user.getUsername() + "？");
		dialog.setOnDeleteListener(new DeleteAlertDialog.OnDeleteListener() {

			@Override
			public void onDeleteListener() {
				clearUser(user);
			}
		});
		dialog.showDialog();
	}

	private class ViewHolder {
		private CircleImageView headImage;
		private TextView nameText;
		private ImageView deleteUser;
		private LinearLayout layoutClick;
	}

	public void setArraysEmptyCallback(ArraysEmptyCallback arraysEmptyCallback) {
		this.arraysEmptyCallback = arraysEmptyCallback;
	}

	public interface ArraysEmptyCallback {
		public void arraysEmptyCallback();
	}
}
