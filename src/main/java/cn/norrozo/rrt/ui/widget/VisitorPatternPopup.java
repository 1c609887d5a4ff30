/*
 * Shows a popup with two choices and hands the tapped view to a caller's click listener before
 * dismissing. Only the public constructor is reachable from outside; it stores the listener and
 * then wires the two text views, tagging each so the listener can tell them apart.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

/**
 * 选择游客模式弹出框
 */
public class VisitorPatternPopup extends BasePopupPanel implements View.OnClickListener {

    private TextView educationText, dynamicText;
    /**
     * May be null, in which case a tap only dismisses the popup.
     */
    private View.OnClickListener listener;

    private VisitorPatternPopup(View v, int width, int height, boolean isFocusable) {
        super(v, width, height, isFocusable);
    }

    private VisitorPatternPopup(View v, int width, int height, int animationStyle, boolean isFocusable) {
        super(v, width, height, animationStyle, isFocusable);
    }

    public VisitorPatternPopup(View v, int width, int height, View.OnClickListener listener, int animationStyle) {
        this(v, width, height, animationStyle, true);
        this.listener = listener;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        dynamicText= (TextView) popupPanel.findViewById(R.id.dynamic_text);
        // Tag 1 marks the dynamic choice and tag 0 the education choice; the listener reads
        // view.getTag() to tell which was tapped.
        dynamicText.setTag(1);
        educationText = (TextView) popupPanel.findViewById(R.id.education_text);
        educationText.setTag(0);
        dynamicText.setOnClickListener(this);
        educationText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The listener runs before dismiss, so it still sees the popup showing.
            listener.onClick(view);
        }
        dismiss();
    }
}
