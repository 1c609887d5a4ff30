/*
 * Personal column request built either from a name alone, with category id 0, or from an existing
 * ArticleColumn's id and name.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.ArticleColumn;

public class PersonColumnPost {
    public long cateId;
    public String cateName;

    public PersonColumnPost(String name) {
        cateName = name;
        cateId = 0;
    }

    public PersonColumnPost(ArticleColumn column) {
        cateId = column.categoryId;
        cateName = column.categoryName;
    }
}
