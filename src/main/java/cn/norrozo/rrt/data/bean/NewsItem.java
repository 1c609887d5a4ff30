/*
 * Holds one news entry; relatedNews nests more entries of the same type. Identity is newsId alone,
 * so a refreshed copy with new counts or a set removed flag still equals the old one.
 * HomeItem.equals relies on this through its newsItem field.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class NewsItem extends LogItem {

    public long newsId;
    public long categoryId;
    public String title;
    public String source;
    public List<String> images;
    public int viewCount;
    public int fakedViewCount;
    public int displayType;
    public long publishedAtAndroid;
    public boolean currentUserIsCollect;
    public int commentCount;
    public String trackTag;
    public String tag;
    public String shareUrl;
    public String detailUrl;

    public String publishedAt;
    public List<NewsItem> relatedNews;
    public boolean removed;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItem that = (NewsItem) o;

        return newsId == that.newsId;

    }

    @Override
    public int hashCode() {
        // The high and low halves of newsId are XORed, matching Long.hashCode.
        return (int) (newsId ^ (newsId >>> 32));
    }
}
