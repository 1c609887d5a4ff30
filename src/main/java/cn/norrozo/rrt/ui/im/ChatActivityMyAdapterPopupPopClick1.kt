package cn.norrozo.rrt.ui.im

import android.view.View
import cn.norrozo.v1.ui.R

class ChatActivityMyAdapterPopupPopClick1(private val popup:ChatActivity.MyAdapter.Popup) : View.OnClickListener {

    /**
     * The view tag holds the payload: a String for copy and a UIMessage for remove. Other ids are
     * ignored.
     */
    override fun onClick(v: View) {
        when {
            R.id.action_copy == v.id -> popup.copy(v.tag as String)
            R.id.action_remove == v.id -> {
                popup.remove(v.tag as UIMessage)
            }
            else -> {
            }
        }
    }
}
