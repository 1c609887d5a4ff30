/*
 * Holds whether the current user has collected an item.
 */
package cn.norrozo.rrt.data.bean;

public class NewsCollect extends LogItem{

    public boolean isCollect;
}
