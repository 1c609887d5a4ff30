/*
 * Holds the result of a like toggle: the new state and the new total.
 */
package cn.norrozo.rrt.data.bean;

public class NewsLike extends LogItem {

    public boolean isLike;
    public int newLikeCount;

}
