package cn.norrozo.rrt.ui.im

class ChatActivityPullListener1OnPullDownToRefresh1(private val listener:PullListener) : Runnable {
    override fun run() {
        // Ends the pull-down indicator. pullList must still be non-null when this runs.
        listener.chat.pullList!!.onPullDownRefreshComplete()
    }
}
