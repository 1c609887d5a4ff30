/*
 * Loading indicator dialog with an optional tip line. A tip set before the view is built is shown
 * under the indicator; otherwise the text view keeps the layout's default state. showDialog and
 * dismissDialog only delegate to the base class.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

/**
 * loading类
 */
public class LoadingDialog extends BaseDialog {


    private TextView loadingText;
    private String loadingTip;

    public LoadingDialog(Context context, int win_width, int win_height) {
        super(context, win_width, win_height);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public String getLoadingTip() {
        return loadingTip;
    }

    /**
     * Read only in loadingDialog, so it must be set before the view is built to take effect.
     */
    public void setLoadingTip(String loadingTip) {
        this.loadingTip = loadingTip;
    }

    @Override
    protected void loadingDialog(View view) {

        loadingText = (TextView) view.findViewById(R.id.loding_text);
        // The text view is made visible only for a non-empty tip; an empty tip leaves it
        // untouched.
        if (!TextUtils.isEmpty(loadingTip)) {
            loadingText.setText(loadingTip);
            loadingText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void initLayout() {
        layoutResource = R.layout.loading_dialog;
    }

    /**
     * Left empty, so this window keeps its default background instead of the rounded white one
     * used by the other dialogs.
     */
    @Override
    protected void dialogWindow(Window win) {
    }
}
