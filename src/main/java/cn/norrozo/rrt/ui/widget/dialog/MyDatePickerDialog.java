/*
 * Passes its arguments unchanged to the platform date picker dialog.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog of the profile screen.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    /**
     * month counts from 0, as in DatePickerDialog.
     */
    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
