/*
 * Wraps a PopupWindow around a given content view and sets it up one of two ways by the focus
 * flag. With focus, the window becomes focusable with a transparent background and the content
 * view gets a key listener that dismisses the popup on a MENU key press; without it, outside
 * touches are turned off and the content view's key listener returns false for every key.
 */
package cn.norrozo.rrt.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupPanel extends PopupWindow {


    protected View popupPanel;

    public BasePopupPanel(View popupPanel, int widh, int height, boolean focus) {
        super(popupPanel, widh, height);
        this.popupPanel = popupPanel;
        if(focus){
            defaultSetting();
        }
        else{
            setOutSideCancelable();
        }
        // Runs after either branch, so outside touch ends up equal to focus; in the unfocused case
        // it repeats the false already set by setOutSideCancelable.
        setOutsideTouchable(focus);
    }

    public BasePopupPanel(View popupPanel, int widh, int height, int anim, boolean focus) {
        // Unlike the first constructor, focus is also passed to PopupWindow here, and the
        // animation style is set before the focus setup.
        super(popupPanel, widh, height, focus);
        this.popupPanel = popupPanel;
        setAnimationStyle(anim);
        if(focus){
            defaultSetting();
        }
        else{
            setOutSideCancelable();
        }
        setOutsideTouchable(focus);
    }


    public void defaultSetting() {
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        onMenuKeyDown();
    }

    private void onMenuKeyDown() {
        popupPanel.setFocusable(true);
        popupPanel.setFocusableInTouchMode(true);
        popupPanel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a MENU key-down dismisses and returns false; every other key, including
                // MENU key-up, returns true and is consumed by the content view.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doDismiss();
                    return false;
                }
                return true;
            }
        });
    }

    private void doDismiss() {
        dismiss();
    }


    protected void setOutSideCancelable() {
        setOutsideTouchable(false);
        popupPanel.setFocusableInTouchMode(true);
        popupPanel.setFocusable(true);
        popupPanel.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                }
                return false;
            }
        });
    }
}
