/*
 * Presents a start prompt with rule text that cannot be cancelled from outside. The constructor
 * that takes the rule fills the rule view and routes the close and begin buttons to onClick.
 * onClick dismisses the popup and then calls the cancel or begin listener. Both listeners must be
 * set before their buttons are tapped.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.interfaces.OnUltimateBeginListener;
import cn.norrozo.rrt.interfaces.OnUltimateCancelListener;
import cn.norrozo.v1.ui.R;

public class UltimateBeginPopup extends BasePopupPanel implements View.OnClickListener {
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



    public UltimateBeginPopup(View popupPanel, int weight, int heigh, int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle,false);
        // Turns off outside touch handling, matching the false cancel flag passed to the base
        // class.
        setOutsideTouchable(false);
    }

    public UltimateBeginPopup(String rule,View popupPanel,int weight,int heigh){
        super(popupPanel,weight,heigh,false);
        setOutsideTouchable(false);
        init(rule);
    }


    private void init(String rule) {
        popupPanel.findViewById(R.id.limit_begin_dialog_close).setOnClickListener(this);
        popupPanel.findViewById(R.id.limit_dialog_begin).setOnClickListener(this);
        ((TextView) popupPanel.findViewById(R.id.limit_dailog_rule)).setText(rule);
    }

    @Override
    public void onClick(View view) {
        int id =view.getId();
        // Dismissal comes first for any view routed here, before the listener runs.
        dismiss();
        if (id == R.id.limit_begin_dialog_close) {
            onUltimateCancelListener.onUltimateCancel();
        }else if(id == R.id.limit_dialog_begin){
            onUltimateBeginListener.onUltimateBegin();
        }
    }
}
