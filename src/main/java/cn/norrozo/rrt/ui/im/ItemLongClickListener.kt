/*
 * Shows one shared popup above a long-pressed chat item, passing it the text to copy and the
 * item's UIMessage from tag_second. The popup is built once on the adapter and reused, and it is
 * dismissed first if it is already showing.
 */
package cn.norrozo.rrt.ui.im

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.v1.ui.R

class ItemLongClickListener(private val adapter:ChatActivity.MyAdapter,private val context: Context) :View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        var message = ""
        when {
            R.id.txt_mc_xztdh_content_left == v.id || R.id.txt_mc_xztdh_content_right == v.id ->{
                message = (v as TextView).text.toString()
                val index = message.indexOf(":")
                // For the text Tom:hi the message becomes hi; with no colon, or a colon at index
                // 0, the whole text is kept.
                if (index > 0) {
                    message = message.substring(index + 1)
                }
            }
            // Audio and left picture items keep an empty message.
            R.id.chat_audio_layout_left == v.id || R.id.chat_audio_layout_right == v.id -> {
            }
            R.id.chat_picture_left == v.id -> {
            }
        }
        if (adapter.popup == null) {
            //构建弹窗
            val view = LayoutInflater.from(context).inflate(R.layout.popup_chat, null)
            adapter.popup = adapter. Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        }
        if (adapter.popup!!.isShowing) {
            adapter. popup!!.dismiss()
        }
        val uiMessage = v.getTag(R.id.tag_second) as UIMessage
        adapter.popup!! .initView(message, uiMessage)
        var yoff = DensityUtil.dip2px(context, 40f)
        // showAsDropDown anchors below the view, so shifting by its height plus 40 dp puts the
        // popup's top 40 dp above the view.
        yoff = -v.height - yoff
        adapter.popup!!.showAsDropDown(v, 0, yoff)
        return true
    }
}
