/*
 * Makes a span of text clickable and passes each click, with its view, to the listener given at
 * construction; that listener must not be null.
 */
package cn.norrozo.rrt.interfaces;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击文字:点击交给传入的 OnClickListener
 */
public class ClickableSpanImplements extends ClickableSpan {
    private final View.OnClickListener listener;

    public ClickableSpanImplements(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
