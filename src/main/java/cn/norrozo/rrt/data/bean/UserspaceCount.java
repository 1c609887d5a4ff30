/*
 * Praise and comment totals for a user-space item.
 */
package cn.norrozo.rrt.data.bean;

public class UserspaceCount extends LogItem {

    public int praiseCount, commentCount;

}
