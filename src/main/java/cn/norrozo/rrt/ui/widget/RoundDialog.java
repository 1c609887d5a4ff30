/*
 * Manages one loading dialog held in a static field. showRoundProcessDialog first cancels any
 * dialog still showing, then builds a new full-screen dialog with the loading layout and shows it;
 * cancelRoundDialog or the back key closes it. Because the field is shared, a second show replaces
 * the first rather than stacking.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.norrozo.v1.ui.R;

public class RoundDialog {

	private static Dialog mDialog;


	/**
	 * 显示 圆形进度条 Dialog
	 */
	public static void showRoundProcessDialog(final Context mContext) {

		cancelRoundDialog();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				boolean result = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					cancelRoundDialog();

					result = true;
				}

				return result;
			}
		};

		// The Builder constructor that takes a theme exists only from Honeycomb on, so older
		// systems get the default style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			mDialog = new AlertDialog.Builder(mContext,
					R.style.round_dialog_style).create();
		} else {
			mDialog = new AlertDialog.Builder(mContext).create();
		}

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dialog_loading, null);

		Window window = mDialog.getWindow();

		WindowManager.LayoutParams attributes = window.getAttributes();

		// Sizing the window to the display's pixel width and height lets the dialog cover the
		// whole screen.
		attributes.width = dm.widthPixels;
		attributes.height = dm.heightPixels;

		window.setAttributes(attributes);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(keyListener);

		window.setBackgroundDrawableResource(R.drawable.transparent_white);
		window.setGravity(Gravity.CENTER);

		// The context must be an Activity or this cast throws; a dialog is not shown for an
		// Activity that is finishing.
		if (((Activity) mContext).isFinishing() == false) {

			if (!mDialog.isShowing()) {

				mDialog.show();
			}

		}

		// The content is set after show because an AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		mDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public static void cancelRoundDialog() {

		if (mDialog != null) {
			if (mDialog.isShowing() && mDialog.getWindow() != null) {

				mDialog.cancel();

				mDialog = null;
			}
		}
	}



}
