/*
 * Log item describing a screen page, with equality and hashing based only on the page name.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class ScreenPage extends LogItem {

    /**
     * PageName : string
     * PageUrl : string
     * ParentId : 0
     * PageId : 0
     */

    public String pageName;
    public String pageUrl;
    public long parentId;
    public long pageId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenPage that = (ScreenPage) o;

        // The comparison handles null, so two pages with null names are equal. The url, parent id
        // and page id are ignored.
        return pageName != null ? pageName.equals(that.pageName) : that.pageName == null;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps hashCode consistent with equals.
        return pageName != null ? pageName.hashCode() : 0;
    }
}
