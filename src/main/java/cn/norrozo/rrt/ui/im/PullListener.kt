/*
 * On pull-down, loads older history while more data exists and ends the refresh 2 seconds later.
 * With no more data it ends the refresh at once, and pull-up does nothing.
 */
package cn.norrozo.rrt.ui.im

import android.view.View
import android.widget.ListView
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase

class PullListener(val chat:ChatActivity) : PullToRefreshBase.OnRefreshListener<ListView> {
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
        if (chat.hasMoreData) {
            chat.loadHistory(false)
            chat.findViewById<View>(android.R.id.content).postDelayed(PullDownCompleteRunnable(this), 2000)
        } else {
            chat.pullList!!.onPullDownRefreshComplete()
        }
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {

    }
}
