/*
 * Builds a notice dialog with an optional title, a content line and cancel and confirm buttons
 * from values set on a chained Builder. Nothing is inflated until build(), which reads every
 * builder field at that moment, wires both buttons and returns an unshown Dialog. The button
 * listeners read the callback fields when a button is clicked, not when build() runs.
 */
package cn.norrozo.rrt.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

/**
 * A notice dialog with a title, a content line and cancel/confirm buttons, built on the layout of
 * BaseActivity.notice. Either button dismisses the dialog first, then runs its callback if set.
 */
public class NoticeDialog {

    public interface Callback {
        void call();
    }

    /**
     * Each setter returns the same Builder so calls can be chained; build() may be called more
     * than once and gives a new Dialog each time.
     */
    public static class Builder {
        private Context context;
        private Callback confirmCallback, cancelCallback;
        /**
         * Defaults to true; false stops the back key from dismissing the dialog, which leaves the
         * two buttons as the way to close it.
         */
        private boolean cancelable = true;
        /**
         * All four stay null unless set; build() treats a null label as "keep the layout's text"
         * and a null or empty title as "no title".
         */
        private String cancelLabel, confirmLabel, title, content;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmCallback(Callback confirmCallback) {
            this.confirmCallback = confirmCallback;
            return this;
        }

        public Builder setCancelCallback(Callback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
            return this;
        }

        public Builder setConfirmLabel(String confirmLabel) {
            this.confirmLabel = confirmLabel;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Dialog build() {
            final Dialog dialog = new Dialog(context, R.style.MyDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_notice_, null);
            // The title view is set and shown only for a non-empty title; otherwise it is left as
            // the layout defines it.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = (TextView) view.findViewById(R.id.title);
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.update_apk_content)).setText(content);
            TextView cancelView = (TextView) view.findViewById(R.id.cancel);
            TextView confirmView = (TextView) view.findViewById(R.id.confirm);
            if (cancelLabel != null) cancelView.setText(cancelLabel);
            if (confirmLabel != null) confirmView.setText(confirmLabel);
            // The cancel button is made visible on every build, whether or not a cancel callback
            // or label was given.
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(v -> {
                dialog.dismiss();
                // The lambda reads the builder's field on each click, so a setCancelCallback call
                // made after build() still takes effect.
                if (cancelCallback != null) cancelCallback.call();
            });
            confirmView.setOnClickListener(v -> {
                dialog.dismiss();
                if (confirmCallback != null) confirmCallback.call();
            });
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
