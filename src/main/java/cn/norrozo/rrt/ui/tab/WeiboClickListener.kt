/*
 * When a view is clicked, reads the Weibo stored in its second tag and opens that Weibo's detail
 * with the entry activity.
 */
package cn.norrozo.rrt.ui.tab

import android.view.View

import cn.norrozo.rrt.data.bean.Weibo
import cn.norrozo.v1.ui.R

class WeiboClickListener(val holder: EntryActivity.WeiboViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {

        val weibo = view.getTag(R.id.tag_second) as Weibo

        weibo.toDetail(holder.entry.activity)
    }
}
