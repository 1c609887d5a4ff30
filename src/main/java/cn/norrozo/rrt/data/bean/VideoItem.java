/*
 * Course video card: image() resolves the cover through StringUtils.publicFilePath, and playUrl()
 * builds a player address from courseId and the current token. Identity is courseId alone.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.StringUtils;

public class VideoItem extends LogItem {

    public long courseId;
    public int lessonCount;
    public String courseName, categoryName, cover;
    public double learningProgressRate;
    public double salePrice, price;
    public int learnUserCount;

    public VideoItem() {
    }

    public String image() {
        return StringUtils.publicFilePath(cover);
    }

    /**
     * %d writes courseId in decimal, and the token is fetched from UserManager on every call, so
     * the result follows whoever is logged in at that moment.
     */
    public String playUrl() {
        return StringUtils.format("http://mooc.example/html/play.html?id=%d&app=true&token=%s",
                courseId,
                UserManager.INSTANCE.getToken());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoItem videoItem = (VideoItem) o;

        return courseId == videoItem.courseId;

    }

    @Override
    public int hashCode() {
        return (int) (courseId ^ (courseId >>> 32));
    }

}
