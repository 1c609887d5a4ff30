/*
 * Shows the panel for a successful round. It fills three text views with the gained amount, once
 * plain and once with a leading plus sign, and with the current total. Its two buttons are routed
 * to the cancel and begin listeners. The back key is consumed, so the panel closes only through a
 * button. Both listeners must be set before a button is tapped, because onClick calls them without
 * a null check.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class UltimateSuccessPopup extends BasePopupPanel implements View.OnClickListener {

	private TextView newGetScore;
	private TextView upScore;
	private TextView nowScore;
	private OnUltimateBeginListener onUltimateBeginListener;
	private OnUltimateCancelListener onUltimateCancelListener;
	
	
	public OnUltimateBeginListener getOnUltimateBeginListener() {
		return onUltimateBeginListener;
	}
	public void setOnUltimateBeginListener(OnUltimateBeginListener onUltimateBeginListener) {
		this.onUltimateBeginListener = onUltimateBeginListener;
	}
	public OnUltimateCancelListener getOnUltimateCancelListener() {
		return onUltimateCancelListener;
	}
	public void setOnUltimateCancelListener(OnUltimateCancelListener onUltimateCancelListener) {
		this.onUltimateCancelListener = onUltimateCancelListener;
	}
	
	/**
	 * This constructor skips init, so no text is filled and no button listeners or key handler are
	 * installed.
	 */
	public UltimateSuccessPopup(View popupPanel, int weight, int heigh, int animationStyle) {
		super(popupPanel, weight, heigh, animationStyle, false);
		setOutsideTouchable(false);
	}
	
	/**
	 * For example, increace "20" appears as "20" in one view and as "+20" in the other, while
	 * wealth is shown unchanged.
	 */
	public UltimateSuccessPopup(String increace,String wealth,View popupPanel, int weight, int heigh) {
		super(popupPanel, weight, heigh,false);
		setOutsideTouchable(false);
		init(increace,wealth);
	}
	
	private void init(String increace,String wealth) {
		newGetScore = (TextView) popupPanel.findViewById(R.id.limit_success_get_score);
		upScore = (TextView) popupPanel.findViewById(R.id.limit_success_masonry_score);
		nowScore = (TextView) popupPanel.findViewById(R.id.limit_now_score);
		newGetScore.setText(increace);
		upScore.setText("+"+increace);
		nowScore.setText(wealth);
		popupPanel.findViewById(R.id.limit_success_close).setOnClickListener(this);
		popupPanel.findViewById(R.id.limit_continue_success).setOnClickListener(this);
		// The panel must be focusable in touch mode to receive key events, so the key listener
		// below can see the back key.
		popupPanel.setFocusableInTouchMode(true);
		// Swallow the back key so the popup can only be closed via its buttons
		popupPanel.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				// Keys other than back return false, so they are left for normal handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The panel is dismissed before any listener runs. Only the two buttons are wired to this
		// handler, so one of the branches below always matches.
		dismiss();
		if (id == R.id.limit_success_close) {
			onUltimateCancelListener.onUltimateCancel();
		}else if (id == R.id.limit_continue_success) {
			onUltimateBeginListener.onUltimateBegin();
		}
	}
}
