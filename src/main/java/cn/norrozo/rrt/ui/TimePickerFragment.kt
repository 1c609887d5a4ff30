package cn.norrozo.rrt.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import cn.norrozo.rrt.data.bean.TimeBundle
import cn.norrozo.rrt.data.db.DataCallback

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    var time: TimeBundle = TimeBundle()
    var dataCallBack: DataCallback<TimeBundle>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the time passed in the arguments as the default values for the picker
        time = arguments?.getSerializable("time") as TimeBundle


        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(activity, this, time.hourOfDay, time.minute, true)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        if (view != null && view.isShown) {
            // Do something with the time chosen by the user
            time.hourOfDay = hourOfDay
            time.minute = minute
            if (dataCallBack != null) {
                dataCallBack!!.call(time)
            }
        }
    }

    companion object {

        fun newInstance(time: TimeBundle?): TimePickerFragment {
            val ins = TimePickerFragment()
            val bundle = Bundle()
            if (time == null)
                bundle.putSerializable("time", TimeBundle())
            else
                bundle.putSerializable("time", time)
            ins.setArguments(bundle)
            return ins
        }
    }
}
