package cn.norrozo.rrt.ui.im

import android.view.View
import cn.norrozo.v1.ui.R

class PopClickListener(private val popup:ChatActivity.MyAdapter.Popup) : View.OnClickListener {

    /**
     * The view tag holds the payload: a String for copy and a UIMessage for delete. Other ids are
     * ignored.
     */
    override fun onClick(v: View) {
        when {
            R.id.action_copy == v.id -> popup.copy(v.tag as String)
            R.id.action_delete == v.id -> {
                popup.remove(v.tag as UIMessage)
            }
            else -> {
            }
        }
    }
}
