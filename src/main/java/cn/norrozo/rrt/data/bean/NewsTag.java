/*
 * Holds one category node in a tree through children. The values -2 and -1 mark the "hot" and
 * "all" entries. Equality uses categoryId alone, so a sentinel equals any other tag with the same
 * id, whatever its name or level.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class NewsTag extends LogItem{

    public long categoryId;
    public String categoryName;
    public long parentId;
    public int level;
    public List<NewsTag> children;

    /**
     * True only for categoryId -2; isAll below checks for -1.
     */
    public boolean isHot(){
        return categoryId == -2;
    }

    public boolean isAll(){
        return categoryId == -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsTag newsTag = (NewsTag) o;

        return categoryId == newsTag.categoryId;

    }

    @Override
    public int hashCode() {
        return (int) (categoryId ^ (categoryId >>> 32));
    }
}
