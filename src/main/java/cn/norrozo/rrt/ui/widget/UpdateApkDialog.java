/*
 * Shows release-notes text in one of two layouts chosen by type. UPDATE shows cancel and confirm
 * buttons, and any other value shows a single acknowledge button under a fixed title. Both layouts
 * pass the text through setContent, which dismisses the panel when the text is empty and otherwise
 * collapses doubled line breaks before showing it.
 */
package cn.norrozo.rrt.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class UpdateApkDialog extends BasePopupPanel {
	public static final int UPDATE = 0;
	public static final int DESCRIPTION = 1;

    /**
     * Called by the confirm button only when non-null. If it is unset, tapping confirm neither
     * dismisses nor does anything else.
     */
    private View.OnClickListener listener;
    private String content;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public UpdateApkDialog(View popupPanel, int weight, int heigh, String content, int type) {
        super(popupPanel, weight, heigh, false);
        this.content = content;
       // Any type other than UPDATE (0) gets the description layout, including DESCRIPTION (1) and
       // unknown values.
       if (type == UPDATE) {
           initUpdateView();
       }else{
           initDescriptionView();
       }

    }

    private void initDescriptionView()
    {
        popupPanel.findViewById(R.id.layout_update_apk_button).setVisibility(View.GONE);
        popupPanel.findViewById(R.id.update_apk_know).setVisibility(View.VISIBLE);
        popupPanel.findViewById(R.id.update_apk_know).setOnClickListener(onClickCancel);
        ((TextView)popupPanel.findViewById(R.id.update_apk_title)).setText("版本介绍");
        setContent(((TextView)popupPanel.findViewById(R.id.update_apk_content)));
    }

    private void initUpdateView()
    {
        popupPanel.findViewById(R.id.layout_update_apk_button).setVisibility(View.VISIBLE);
        popupPanel.findViewById(R.id.update_apk_know).setVisibility(View.GONE);
        popupPanel.findViewById(R.id.update_apk_cancel).setOnClickListener(onClickCancel);
        popupPanel.findViewById(R.id.update_apk_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.onClick(v);
                }
            }
        });

        setContent(((TextView)popupPanel.findViewById(R.id.update_apk_content)));

    }

    /**
     * Shared by the cancel and acknowledge buttons; it only closes the panel.
     */
    private View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          dismiss();

        }
    };

    private void setContent(TextView v)
    {
        // Null or empty content dismisses the panel instead of showing a blank body.
        if (TextUtils.isEmpty(content)) {
            dismiss();
        }else{
            if (content.contains("\n\n")) {
                // replaceAll treats "\n\n" as a regex and replaces non-overlapping pairs from the
                // left. For example, three newlines become two and four become two, so not every
                // run shrinks to one.
                content = content.replaceAll("\n\n", "\n");
            }
            v.setText(content);
        }

    }

}
