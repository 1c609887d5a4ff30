/*
 * Wraps one VideoItem with a tag and a purchased flag under its own id; equality and hashing use
 * that wrapper id, not the video's courseId.
 */
package cn.norrozo.rrt.data.bean;

public class VideoWrap extends LogItem {

    public long id;
    public String tag;
    public VideoItem videoItem;
    public boolean purchased;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoWrap videoWrap = (VideoWrap) o;

        return id == videoWrap.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
