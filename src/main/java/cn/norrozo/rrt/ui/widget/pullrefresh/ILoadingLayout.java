package cn.norrozo.rrt.ui.widget.pullrefresh;

/**
 * Contract between the pull-to-refresh container and its header or footer views.
 */
public interface ILoadingLayout {

    enum State {
        /**
         * Initial state

         **/
        NONE,

        /**
         *
         * State Resetting. Resetting the position of the Header / Footer
         * back to start
         **/
        RESET,

        /**
         * State that appears after pulling the View via touch a bit to begin
         * the "Pull to Refresh".
         *
         **/
        PULL_TO_REFRESH,

        /**
         * State when pulled further so that release will result in a
         * refreshing state
         **/
        RELEASE_TO_REFRESH,

        /**
         * Current state of Refreshing. Result of this can be callbacks
         */
        REFRESHING,
        /**
         * Current state of Refreshing. Result of this can be callbacks.
         */
        @Deprecated
        LOADING,
        /**
         * No more data to Refresh. Result of this can be callbacks.
         */
        NO_MORE_DATA
    }

    /**
     * 获取当前状态
     *
     * @return 当前状态
     */
    State getState();

    /**
     * 设置状态
     *
     * @param state
     */
    void setState(State state);

    /**
     * The implementations here return pixels, derived from a dp value times display density.
     */
    int getContentSize();

    /**
     * 拉动刷新视图时调用，这里可以根据拉动比例来实现各种想要的效果(比如高度伸展等)
     *
     * @param heightRatio 拉动比例
     */
    void onPull(float heightRatio);
}
