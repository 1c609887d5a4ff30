/*
 * Displays a rule text in a popup panel. init writes the given rule into the notice view, makes
 * the close button dismiss the popup and sets the continue image. The two constructors differ only
 * in whether an animation style is passed to the base class.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class RetroactivePopup extends BasePopupPanel {

	private ImageView imageView;

	public RetroactivePopup(View popupPanel, String rule, int weight, int heigh,
			boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		init(rule);
	}

	public RetroactivePopup(View popupPanel, String rule, int weight,
			int heigh, int animationStyle, boolean isCancelAble) {
		super(popupPanel, weight, heigh, animationStyle, isCancelAble);
		init(rule);
	}

	private void init(String rule) {
		((TextView) popupPanel.findViewById(R.id.notice_rule)).setText(rule);
		popupPanel.findViewById(R.id.adaptive_dialog_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		imageView = (ImageView) popupPanel.findViewById(R.id.adaptive_dialog_continue);
		imageView.setImageResource(R.drawable.continue_training);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}
}
