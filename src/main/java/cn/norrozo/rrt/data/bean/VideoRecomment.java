/*
 * Recommended course entry with courseId, sale price, category and the full VideoItem; equals and
 * hashCode use courseId only, never the nested course.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 视频的可能你喜欢
 */

public class VideoRecomment extends LogItem {

    public long courseId;
    public double salePrice;
    public String categoryName;
    public VideoItem course;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoRecomment that = (VideoRecomment) o;

        return courseId == that.courseId;

    }

    @Override
    public int hashCode() {
        return (int) (courseId ^ (courseId >>> 32));
    }

}
