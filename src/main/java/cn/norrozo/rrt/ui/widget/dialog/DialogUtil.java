/*
 * Builds a borderless progress dialog for an Activity: a spinner on a see-through window that a
 * touch outside does not close.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Dialogs shared by the screens.
 */
public class DialogUtil {

    /** A spinner over the screen while something loads. */
    public static ProgressDialog getProgressDialog(Activity activity) {
        return new ProgressDialog(activity);
    }

    public static class ProgressDialog extends Dialog {

        public ProgressDialog(Context context) {
            super(context);
            // Must come before setContentView, because the platform requires window features to be
            // requested before any content is added.
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(new ProgressBar(context));
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Whether the back key closes the dialog is left to setCancellable.
            setCanceledOnTouchOutside(false);
        }

        /** Whether the back key closes the dialog. */
        public void setCancellable(boolean cancellable) {
            setCancelable(cancellable);
        }
    }
}
