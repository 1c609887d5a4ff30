/*
 * Click handler that opens a date picker dialog preset to the current date. The chosen date goes
 * to the listener supplied at construction, which receives the year, month and day.
 */
package cn.norrozo.rrt.interfaces;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * 类描述：时间选择 功能详细描述：
 */
public class TimePickerListener implements View.OnClickListener {
	private DatePickerDialog.OnDateSetListener onDateSetListener;
	private Context context;

	public TimePickerListener(Context context,
			DatePickerDialog.OnDateSetListener onDateSetListener) {
		this.context = context;
		this.onDateSetListener = onDateSetListener;
	}

	@Override
	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();

		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed on without
		// adjustment.
		Dialog dateDialog = new DatePickerDialog(context,
				onDateSetListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// A new dialog is built on every click, so each opening starts again from today's date.
		dateDialog.setTitle("请选择日期");
		dateDialog.show();

	}

}
