/*
 * A two-button popup for a limit prompt. It dismisses itself on any click, then calls the begin
 * listener for the forced button or the cancel listener for the exit button. This mapping is the
 * reverse of the continue popup's, so begin means proceeding despite the limit. Both constructors
 * connect the buttons, and the three-argument one also turns off outside touches.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class ForceClosePopup extends BasePopupPanel implements View.OnClickListener {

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

    public ForceClosePopup(View popupPanel, int weight, int heigh, int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle, false);
        init();
    }

    public ForceClosePopup(View popupPanel, int weight, int heigh) {
        super(popupPanel, weight, heigh, false);
        // Outside touches are disabled, so the user has to choose one of the two buttons.
        setOutsideTouchable(false);
        init();
    }

    private void init() {
        popupPanel.findViewById(R.id.limit_dialog_forced).setOnClickListener(this);
        popupPanel.findViewById(R.id.limit_dialog_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The matching listener is called without a null check, so it must be set before its
        // button is clicked.
        dismiss();
        if (id == R.id.limit_dialog_forced) {
            onUltimateBeginListener.onUltimateBegin();
        } else if (id == R.id.limit_dialog_exit) {
            onUltimateCancelListener.onUltimateCancel();
        }
    }
}
