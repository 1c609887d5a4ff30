/*
 * Shows a panel while waiting for an opponent to join, counting down 60 seconds on a Handler. On
 * timeout, if the context is a MatchingKey activity that is still on top, it sends a BATTLE_FINISH
 * message to the opponent, dismisses itself and finishes that activity. The give-up button does
 * the same at once. The isDismiss flag, set by the dismiss override, stops any tick still queued
 * from doing anything.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.enums.BettalMessageType;
import cn.norrozo.rrt.ui.desk.supersholar.MatchingKey;
import cn.norrozo.rrt.ui.desk.supersholar.message.MessageUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

public class WaittingJoin extends BasePopupPanel implements View.OnClickListener {

	private Context context;
	private TextView timeText;
	/**
	 * Seconds left. For example, 60 shows "00:60" and 5 is padded to "00:05".
	 */
	private int time = 60;
	private Handler handler;
	private boolean isDismiss;

	public WaittingJoin(Context context,String key,View popupPanel, int weight, int heigh, int animationStyle, boolean isCancelAble) {
		super(popupPanel, weight, heigh, animationStyle, isCancelAble);
		this.context = context;
		initView();
	}

	public WaittingJoin(Context context,String key, View popupPanel, int weight, int heigh, boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		this.context = context;
		initView();
	}

	private void initView() {
		handler = new Handler();
		timeText = (TextView) popupPanel.findViewById(R.id.waitting_join_time);
		popupPanel.findViewById(R.id.waitting_time_giveup).setOnClickListener(this);
		// The first tick is queued ahead of other pending messages, and each later tick
		// reschedules itself.
		handler.postAtFrontOfQueue(clockThread);
	}
	
	@Override
	public void dismiss() {
		// The flag is set before the superclass dismiss, so a tick already posted exits without
		// rescheduling or sending anything.
		isDismiss = true;
		super.dismiss();
	}

	// Counts down the waiting time; on timeout ends the battle if the matching screen is still on top
	Runnable clockThread = new Runnable() {
		@Override
		public void run() {
			if (!isDismiss) {
				if (time >= 0) {
					handler.postDelayed(clockThread, 1000);
					if (time < 10) {
						timeText.setText("00:0" + time);
					} else {
						timeText.setText("00:" + time);
					}
				} else {
					// When time reaches -1, no further tick is posted, so the countdown ends here
					// whether or not the finish branch runs. Any exception from the lookup, send
					// or cast is swallowed.
					try {
						if (context instanceof MatchingKey) {
							String topName = Tools.getTopActivityName(context);
							if (MatchingKey.class.getName().equals(topName)) {
								MessageUtils.sendMessageToOpponentUser(BettalMessageType.BATTLE_FINISH.getValue(), "MessageServer");
								dismiss();
								((Activity) context).finish();
							}
						}

					} catch (Exception e) {
					}
				}
				// The decrement comes after display, so the values 60 down to 0 are shown over 61
				// ticks, and the tick at -1 handles the timeout.
				time--;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.waitting_time_giveup) {
			// The pending tick is removed and the flag set before sending, so the timeout path
			// cannot also fire.
			handler.removeCallbacks(clockThread);
			isDismiss = true;
			try {
				MessageUtils.sendMessageToOpponentUser(BettalMessageType.BATTLE_FINISH.getValue(), "MessageServer");
				dismiss();
				((Activity) context).finish();
			} catch (Exception e) {
			}
		}

	}
}
