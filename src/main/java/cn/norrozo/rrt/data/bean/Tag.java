package cn.norrozo.rrt.data.bean;

/**
 * Reply to saving an article category.
 */
public class Tag {
    public boolean Result;
}
