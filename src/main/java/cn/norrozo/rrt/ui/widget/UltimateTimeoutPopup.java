/*
 * Shows the time-out panel with the round's score. Its close and re-enter buttons dismiss the
 * panel and then call the cancel or begin listener. The back key is consumed, so only these
 * buttons close it. Listeners must be set before a tap, since onClick calls them unchecked.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class UltimateTimeoutPopup extends BasePopupPanel implements View.OnClickListener {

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
	 * This constructor skips init, so the score stays unset and neither button nor the back key is
	 * handled.
	 */
	public UltimateTimeoutPopup(View popupPanel, int weight, int heigh, int animationStyle) {
		super(popupPanel, weight, heigh, animationStyle, false);
		setOutsideTouchable(false);
	}
	public UltimateTimeoutPopup(String score, View popupPanel,  int weight, int heigh) {
		super(popupPanel, weight, heigh, false);
		setOutsideTouchable(false);
		init(score);
	}
	
	private void init(String score) {
		((TextView)popupPanel.findViewById(R.id.limit_dialog_score)).setText(score);
		popupPanel.findViewById(R.id.limit_timeover_close).setOnClickListener(this);
		popupPanel.findViewById(R.id.limit_re_enter_begin).setOnClickListener(this);
		// Focusable in touch mode is needed for the panel to receive the key events the listener
		// below inspects.
		popupPanel.setFocusableInTouchMode(true);
		// Swallow the back key so the popup can only be closed via its buttons
		popupPanel.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;  
				}
				// Returning false for other keys leaves them to default handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dismisses first, then calls the listener matching the tapped button.
		dismiss();
		if (id == R.id.limit_timeover_close) {
			onUltimateCancelListener.onUltimateCancel();
		}else if (id == R.id.limit_re_enter_begin) {
			onUltimateBeginListener.onUltimateBegin();
		}
	}
}
