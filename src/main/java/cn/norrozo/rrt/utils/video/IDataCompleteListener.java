/*
 * Callback for playback end, carrying final position and progress.
 */
package cn.norrozo.rrt.utils.video;

public interface IDataCompleteListener {

    public void dataComplete(String result,boolean is_more);

    public void dataProgress(int progress);
}
