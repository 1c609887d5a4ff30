/*
 * Popup that dismisses itself about three seconds after it is built, driven by a Handler on the
 * building thread.
 */
package cn.norrozo.rrt.ui.widget;

import android.os.Handler;
import android.view.View;

public class BlackPopup extends BasePopupPanel {
	private Handler handler;
	private int time = 3;
	/**
	 * With time starting at 3, runs see 3, 2 and 1 and each reposts one second later. The fourth
	 * run sees 0, drops the handler and runnable, and dismisses.
	 */
	Runnable thread = new Runnable() {
		
		@Override
		public void run() {
			if(time > 0){
				handler.postDelayed(thread, 1000);
			}else{
				thread = null;
				handler = null;
				dismiss();
			}
			time --;
		}
	};
	
	public BlackPopup(View popupPanel, int weight, int heigh, int amincationStyle,
			boolean isCancelAble) {
		super(popupPanel, weight, heigh, amincationStyle, isCancelAble);
		init();
	}

	public BlackPopup(View popupPanel, int weight, int heigh, boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		init();
	}
	
	private void init() {
		handler = new Handler();
		// Posting at the front of the queue makes the first run happen at once, so the countdown
		// begins immediately.
		handler.postAtFrontOfQueue(thread);
	}
}
