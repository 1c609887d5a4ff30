/*
 * Log item that adds a numeric id of its own.
 */
package cn.norrozo.rrt.data.bean;

public class WeiboCollection extends LogItem {
    public long id;
}
