/*
 * Shows the system date picker seeded from a TimeBundle and reports the chosen date through
 * dataCallBack. newInstance stores the bundle in arguments, onCreateDialog reads it back, and
 * onDateSet writes the picked fields into that same object before the callback.
 */
package cn.norrozo.rrt.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import cn.norrozo.rrt.data.bean.TimeBundle
import cn.norrozo.rrt.data.db.DataCallback

/**
 * 弹窗类似 DatePickerDialog 但是增加了没有选择时 点击空白区域不调用onDateSet方法的特性
 *
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    var dataCallBack: DataCallback<TimeBundle>? = null

    var time: TimeBundle = TimeBundle()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment must be built with newInstance, because a missing "time" argument makes
        // this cast throw.
        time = arguments?.getSerializable("time") as TimeBundle
        return DatePickerDialog(activity!!, this, time.year, time.month, time.dayOfMonth)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // When the date is set but the picker view is not shown, time is left unchanged and the
        // callback is not called.
        if (view.isShown) {
            time.year = year
            time.month = month
            time.dayOfMonth = day
            dataCallBack?.call(time)
        }
    }

    companion object {

        fun newInstance(time: TimeBundle = TimeBundle()): DatePickerFragment {
            val fragment = DatePickerFragment()

            val bundle = Bundle()
            bundle.putSerializable("time", time)
            fragment.arguments = bundle

            return fragment
        }
    }
}
