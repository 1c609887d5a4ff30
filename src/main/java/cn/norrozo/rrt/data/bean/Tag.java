package cn.norrozo.rrt.data.bean;

/**
 * Reply to saving an article category: the category as saved.
 */
public class Tag {
    public boolean Result;
    public long CateId;
    public String CateName;
}
