/*
 * A two-button popup that dismisses itself on any click and then reports which button was pressed:
 * the close button goes to the cancel listener and the continue button goes to the begin listener.
 * Callers set the two listeners through the setters before the popup can be clicked. The click
 * handler reads them only after dismissing.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class ContinueAdaptivePopup extends BasePopupPanel implements
        View.OnClickListener {

    private OnUltimateBeginListener onUltimateBeginListener;
    private OnUltimateCancelListener onUltimateCancelListener;

    public OnUltimateBeginListener getOnUltimateBeginListener() {
        return onUltimateBeginListener;
    }

    public void setOnUltimateBeginListener(
            OnUltimateBeginListener onUltimateBeginListener) {
        this.onUltimateBeginListener = onUltimateBeginListener;
    }

    public OnUltimateCancelListener getOnUltimateCancelListener() {
        return onUltimateCancelListener;
    }

    public void setOnUltimateCancelListener(
            OnUltimateCancelListener onUltimateCancelListener) {
        this.onUltimateCancelListener = onUltimateCancelListener;
    }

    public ContinueAdaptivePopup(View popupPanel, int weight, int heigh,
                                 int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle, false);
    }

    /**
     * Lets a touch outside the panel cancel it, then connects both buttons to onClick. The
     * four-argument constructor above does neither step.
     */
    public ContinueAdaptivePopup(View popupPanel, int weight, int heigh) {
        super(popupPanel, weight, heigh, false);
        setOutSideCancelable();
        init();
    }

    private void init() {
        popupPanel.findViewById(R.id.adaptive_dialog_close).setOnClickListener(
                this);
        popupPanel.findViewById(R.id.adaptive_dialog_continue)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads the id before dismiss so the check does not depend on the view's state afterwards.
        // Both listeners are called without a null check, so the matching listener must be set
        // before its button is clicked.
        int id = v.getId();
        dismiss();
        if (id == R.id.adaptive_dialog_close) {
            onUltimateCancelListener.onUltimateCancel();
        } else if (id == R.id.adaptive_dialog_continue) {
            onUltimateBeginListener.onUltimateBegin();
        }
    }
}
