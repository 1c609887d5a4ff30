/*
 * Builds a class column request either from an existing ArticleColumn or from a bare name, and
 * both constructors set all four fields.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.ArticleColumn;

public class ClassColumnPost {

    /**
     * ClassId : 0
     * CategoryId : 0
     * CategoryName : string
     * ViewableType : 0
     */

    public long classId;
    public long cateId;
    public String cateName;
    public int viewType;

    /**
     * Sets viewType to 0, the value the name-only constructor uses.
     */
    public void setAllUsers(){
        viewType = 0;
    }

    public ClassColumnPost(ArticleColumn column, long classId) {
        this.classId = classId;
        cateId = column.categoryId;
        cateName = column.categoryName;
        // The column's privacyStatus is stored as viewType.
        viewType = column.privacyStatus;
    }

    /**
     * A category id of 0 stands for a column that has no id yet.
     */
    public ClassColumnPost(long classId, String name) {
        this.classId = classId;
        cateId = 0;
        cateName = name;
        setAllUsers();
    }
}
