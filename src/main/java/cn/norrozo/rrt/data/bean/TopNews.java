/*
 * Home-page headline for one category; equality and hashing use only categoryId, and the two
 * lookups scan the TopCat values for a constant with the same id.
 */
package cn.norrozo.rrt.data.bean;

/**
 * 首页头条.
 */

public class TopNews extends LogItem {

    public long categoryId;
    public NewsItem latestNews;

    public String catName() {
        for(TopCat cat : TopCat.values()) {
            if(cat.categoryId == categoryId)return cat.tagName;
        }
        // When no TopCat constant has this id, the result is an empty string rather than null.
        return "";
    }

    public String catColor() {
        for(TopCat cat : TopCat.values()) {
            if(cat.categoryId == categoryId)return cat.tagColor;
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TopNews topNews = (TopNews) o;

        return categoryId == topNews.categoryId;

    }

    @Override
    public int hashCode() {
        return (int) (categoryId ^ (categoryId >>> 32));
    }
}
