/*
 * Confirmation dialog with a title, a message and two buttons, closed by touching outside. The
 * texts are copied into the views once, when loadingDialog builds them, so setters called later do
 * not change what is shown. An empty cancel or confirm label falls back to the cancel or delete
 * string resource. Each button first closes the dialog, then calls its listener if one is set.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class DeleteAlertDialog extends BaseDialog {
    /**
     * Read only in loadingDialog; the getters return these stored values, not the text currently
     * on screen.
     */
    private String content, title, cancel, confirm;
    private TextView deleteText, cancelText, contentText, titleText;
    private OnDeleteListener onDeleteListener;
    private OnCancelListener onCancelListener;


    public DeleteAlertDialog(Context context, int win_width, int win_height) {
        super(context, win_width, win_height);
    }

    public DeleteAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void loadingDialog(View view) {
        deleteText = (TextView) view.findViewById(R.id.delete_notice_ensure);
        cancelText = (TextView) view.findViewById(R.id.delete_notice_cancel);
        contentText = (TextView) view.findViewById(R.id.delete_notice_content);
        titleText = (TextView) view.findViewById(R.id.delete_notice_title);

        contentText.setText(content);
        titleText.setText(title);
        // TextUtils.isEmpty covers both null and "", so an unset label gets the default resource.
        if (TextUtils.isEmpty(cancel)) {
            cancelText.setText(R.string.cancel);
        } else {
            cancelText.setText(cancel);
        }

        if (TextUtils.isEmpty(confirm)) {
            deleteText.setText(R.string.delete);
        } else {
            deleteText.setText(confirm);
        }

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a listener that opens another
                // dialog does not stack on top of this one.
                dismissDialog();
                if (onDeleteListener != null) {
                    onDeleteListener.onDeleteListener();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (onCancelListener != null) {
                    onCancelListener.onCancelListener();
                }
            }
        });

    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    @Override
    protected void initLayout() {
        layoutResource = R.layout.delete_alert_dialog;
        // Lets a touch outside the dialog close it; neither listener is called in that case.
        isOnTouchOutside = true;
    }

    @Override
    protected void dialogWindow(Window win) {
        win.setBackgroundDrawableResource(R.drawable.transparent_white);     //  中间白色带弧度 , 其他透明
    }

    /**
     * Callbacks for the two buttons; each is optional, and a missing one is skipped.
     */
    public interface OnDeleteListener {
        void onDeleteListener();
    }

    public interface OnCancelListener {
        void onCancelListener();
    }

}
