/*
 * Routes ScrollView pull gestures to the entry activity: pulling down refreshes and schedules
 * hiding the indicator, and pulling up loads the next news page while more data exists.
 */
package cn.norrozo.rrt.ui.tab

import android.widget.ScrollView

import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase

class PullToRefreshListener(val entry: EntryActivity) : PullToRefreshBase.OnRefreshListener<ScrollView> {


    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
        entry.refreshOnPull()

        // hide the refresh indicator after three seconds
        entry.pullScroll!!.postDelayed(HideScrollRunnable(this), 3000)
    }


    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>) {

        if (entry.newsHasMoreData) {
            entry.newsPageIndex = entry.newsPageIndex + 1
            entry.loadEducationNewss()
        } else {
            entry.hideScroll()
        }


    }
}
