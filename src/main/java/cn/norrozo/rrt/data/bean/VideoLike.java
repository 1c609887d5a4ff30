/*
 * A single flag saying whether a video is collected.
 */
package cn.norrozo.rrt.data.bean;

public class VideoLike extends LogItem {

    public boolean isCollect;

}
