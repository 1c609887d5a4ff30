/*
 * Holds one category id and name used to filter class notices; ClassArticleFilterResult wraps a
 * result code and a list of these.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 班级通知过滤实体
 */
public class ClassArticleFilterModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long CategoryId;//	long	分类ID
    public String CategoryName;// : string	分类名称

    public class ClassArticleFilterResult {
        public int result;
        public List<ClassArticleFilterModel> items;
    }

}
