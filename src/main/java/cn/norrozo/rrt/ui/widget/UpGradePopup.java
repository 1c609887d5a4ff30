/*
 * Shows a level-up panel that closes when its back button is tapped. clockThread is a countdown
 * driven by a Handler: each run reschedules itself one second later and updates the countdown
 * text, until time falls below zero and the panel dismisses itself. The Handler is created in
 * init, so the popup must be constructed on a thread with a Looper.
 */
package cn.norrozo.rrt.ui.widget;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class UpGradePopup extends BasePopupPanel implements View.OnClickListener{

	private TextView upNow;
	private TextView upOld;
	private TextView countDown;
	private TextView congratulate;
	private CircleImageView head;
	/**
	 * Seconds left in the countdown. Starting at 3, the runs show 3, 2, 1 and 0, and the fifth
	 * run, at -1, dismisses.
	 */
	private int time = 3;
	private Handler handler;
	
	public UpGradePopup(View popupPanel, int weight, int heigh, int animationStyle, boolean isCancelAble) {
		super(popupPanel, weight, heigh, animationStyle, isCancelAble);
		init();
	}
	
	public UpGradePopup(View popupPanel,  int weight, int heigh,  boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		init();
	}
	
	private void init() {
		handler = new Handler();
        upNow = (TextView) popupPanel.findViewById(R.id.up_grade_now);
        upOld = (TextView) popupPanel.findViewById(R.id.up_grade_old);
        countDown = (TextView) popupPanel.findViewById(R.id.up_grade_countdown);
        congratulate = (TextView) popupPanel.findViewById(R.id.up_grade_congratuate);
        head = (CircleImageView) popupPanel.findViewById(R.id.up_grade_head);
        popupPanel.findViewById(R.id.up_grade_back).setOnClickListener(this);
	 }
	
	 // Counts down once per second and dismisses the popup when it runs out
	 Runnable clockThread = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the text is set, so the text is updated during the
            // same run that schedules the following one.
            if (time >= 0) {
                handler.postDelayed(clockThread, 1000);
                countDown.setText(time + "后自动返回");
            } else {
                handler.removeCallbacks(clockThread);
                dismiss();
            }
            time--;
        }
	};

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
