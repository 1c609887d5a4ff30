/*
 * Builds and shows a dialog with one tappable row for each entry of a two-column string array,
 * followed by a separate cancel row. The view tree is inflated and filled only on the first
 * showDialog call. Later calls reuse the same dialog, so changes to the entries after that have no
 * effect. Window style, gravity, animation, width, padding and margin come from fields inherited
 * from ChoiceDialog. A row tap dismisses the dialog and then reports the row index and the parsed
 * id to the inherited item listener.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

/**
 * 通知范围对话框选择类
 */
public class NoticeObjectChoiceDialog extends ChoiceDialog {

	/**
	 * Each row holds a label at index 0 and an integer id as text at index 1; a row with fewer
	 * than two entries or a non-numeric id makes showDialog throw while building.
	 */
	private String[][] noticeObjects;

	private NoticeObjectChoiceDialog(Context context, int width, int height) {
		super(context, null, width, height);
	}

	/**
	 * Chains to the one-argument constructor, then stores the entries; they must be set before the
	 * first showDialog, since the content is built only once.
	 */
	public NoticeObjectChoiceDialog(Context context, String[][] noticeObjects) {
		this(context);
		this.noticeObjects = noticeObjects;
	}

	public NoticeObjectChoiceDialog(Context context) {
		super(context);
	}

	@Override
	public void showDialog() {
		// The context is cast to Activity, so it must be one; nothing is built or shown while that
		// activity is finishing.
		if (!((Activity) context).isFinishing()) {
			if (mDialog == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.choice_dialog, null);
				mDialog = new Dialog(context, style);
				mDialog.setContentView(view, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				mDialog.setCancelable(true);
				mDialog.setCanceledOnTouchOutside(true);
				Window window = mDialog.getWindow();
				window.setBackgroundDrawableResource(R.drawable.transparent_white);
				window.setGravity(gravity);
				if (animas != -1) {
					window.setWindowAnimations(animas);
				}
				WindowManager.LayoutParams params = window.getAttributes();
				// A width of 0 leaves the window's default width untouched.
				if (width != 0) {
					params.width = width;
				}
				window.setAttributes(params);

				LinearLayout contentLinear = (LinearLayout) view
						.findViewById(R.id.content_linear);
				// With no entries the inflated layout is shown as is, without even a cancel row.
				if (noticeObjects != null) {// 显示可选择条目
					LinearLayout centerLayout = new LinearLayout(context);
					LayoutParams centerParams = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					centerLayout.setOrientation(LinearLayout.VERTICAL);
					centerLayout.setLayoutParams(centerParams);
					centerLayout.setBackgroundResource(R.drawable.shape_white);

					LayoutParams layoutParams = null;
					int length = noticeObjects.length;
					for (int i = 0; i < length; i++) {
						LinearLayout layout = new LinearLayout(context);
						layout.setPadding(padding, padding, padding, padding);
						layoutParams = new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(layoutParams);
						layout.setGravity(Gravity.CENTER);

						// The background is chosen by position so the outer rows get their own end
						// drawables: with three entries, row 0 gets the top drawable, row 1 the
						// middle one and row 2 the bottom one; a single entry gets the plain
						// drawable.
						if (length == 1) {// 就一个选项
							layout.setBackgroundResource(R.drawable.selector_color_white_plain);
						} else if (i == 0) {// 多个选项，是第一个选项
							layout.setBackgroundResource(R.drawable.selector_color_white_plain_top);
						} else if (i == length - 1) {// 多个选项，是最后一个选项
							layout.setBackgroundResource(R.drawable.selector_color_white_plain_bottom);
						} else {// 多个选项，是中间选项
							layout.setBackgroundResource(R.drawable.selector_color_white);
						}
						TextView textview = new TextView(context);
						LayoutParams param = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						textview.setLayoutParams(param);
						textview.setText(noticeObjects[i][0]);
						textview.setTextColor(Color.BLACK);
						textview.setTextSize(14);
						layout.addView(textview);
						// Index and id are copied into finals so each listener keeps its own row's
						// values rather than the loop variable.
						final int finalI = i;
						final int authorId = Integer
								.parseInt(noticeObjects[i][1]);
						layout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Without a listener a row tap does nothing, not even dismiss;
								// with one, the dialog is closed first and then the row index and
								// id are passed, with null as the first argument.
								if (onItemClickListener != null) {
									dismissDialog();// 隐藏当前窗体
									onItemClickListener.onItemClick(null, v,
											finalI, authorId);
								}
							}
						});
						centerLayout.addView(layout);

						// Dividers go only between rows: three entries give two 1-pixel lines.
						if (i != noticeObjects.length - 1) {// 非最后一个，添加分割线
							View lineView = new View(context);
							LayoutParams lineParams = new LayoutParams(
									LayoutParams.FILL_PARENT, 1);
							lineView.setLayoutParams(lineParams);
							lineView.setBackgroundResource(R.color.line_gray);
							centerLayout.addView(lineView);
						}
					}
					contentLinear.addView(centerLayout);

					// 显示取消按钮
					LinearLayout cancelLayout = new LinearLayout(context);
					// The cancel row sits outside the entry group, spaced by margin above and
					// below, and only dismisses without calling the item listener.
					cancelLayout.setPadding(padding, padding, padding, padding);
					LayoutParams cancelParams = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					cancelParams.topMargin = margin;
					cancelParams.bottomMargin = margin;
					cancelLayout.setLayoutParams(cancelParams);
					cancelLayout.setGravity(Gravity.CENTER);
					cancelLayout
							.setBackgroundResource(R.drawable.selector_color_white_plain);
					TextView textview = new TextView(context);
					LayoutParams param = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					textview.setLayoutParams(param);
					textview.setText(context.getString(R.string.cancel));
					textview.setTextColor(Color.BLACK);
					textview.setTextSize(14);
					cancelLayout.addView(textview);
					cancelLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissDialog();
						}
					});
					contentLinear.addView(cancelLayout);
				}

				mDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
			// Repeated showDialog calls on an already visible dialog do nothing more.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
}
