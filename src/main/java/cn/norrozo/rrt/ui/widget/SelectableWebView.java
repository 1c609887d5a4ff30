/*
 * Adds a call that starts text selection in a WebView, first through a method looked up by
 * reflection and otherwise by sending a shift key press.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class SelectableWebView extends WebView {
    public SelectableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableWebView(Context context) {
        super(context);
    }
    public void selectAndCopyText() {
        try {
            // getMethod throws when WebView has no public method of this name, and any exception
            // from lookup or invoke sends control to the key-event path.
            Method m = WebView.class.getMethod("emulateShiftHeld", boolean.class);
            m.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
            // fallback: dispatch a shift key press
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPressEvent.dispatch(this);
        }
    }
}
