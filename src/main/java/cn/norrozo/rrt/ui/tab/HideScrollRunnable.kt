/*
 * Runnable that hides the entry activity's pull-to-refresh indicator when run.
 */
package cn.norrozo.rrt.ui.tab

class HideScrollRunnable(val listener: PullToRefreshListener) : Runnable {
    override fun run() {
        listener.entry.hideScroll()
    }

}
