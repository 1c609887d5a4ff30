/*
 * Shows a failure panel with a score text and two actions the user must choose between. The back
 * key is swallowed, the re-enter button dismisses and calls the begin listener, and the close
 * button dismisses and calls the cancel listener. Only the constructor that takes the score text
 * binds the views and these handlers; both listeners must be set before their buttons are tapped.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class UltimateFailurePopup extends BasePopupPanel implements View.OnClickListener {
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




    public UltimateFailurePopup(View popupPanel, int weight, int heigh, int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle,false);
    }

    public UltimateFailurePopup(String increace,View popupPanel,int weight,int heigh){
        super(popupPanel,weight,heigh,false);
        setOutsideTouchable(false);
        init(increace);
    }

    private void init(String increace) {
        ((TextView) popupPanel.findViewById(R.id.limit_default_dialog_score)).setText(increace);
        popupPanel.findViewById(R.id.limit_re_enter_default).setOnClickListener(this);
        popupPanel.findViewById(R.id.limit_default_close).setOnClickListener(this);
        // The panel must be focusable in touch mode to receive key events; otherwise the back-key
        // listener below never runs.
        popupPanel.setFocusableInTouchMode(true);
        popupPanel.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Consuming back for both press and release keeps the panel from being closed by
                // it; other keys return false and pass on.
                if (keyCode==KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id =view.getId();
        // Dismisses before notifying, as the start prompt does.
        dismiss();
        if (id == R.id.limit_default_close) {
            onUltimateCancelListener.onUltimateCancel();
        }else if(id == R.id.limit_re_enter_default){
            onUltimateBeginListener.onUltimateBegin();
        }
    }
}
