/*
 * Ends the pull-down refresh animation of the chat list.
 */
package cn.norrozo.rrt.ui.im

class PullDownCompleteRunnable(private val listener:PullListener) : Runnable {
    override fun run() {
        listener.chat.pullList!!.onPullDownRefreshComplete()
    }
}
