/*
 * Holds a message summary: title, time text and unread count.
 */
package cn.norrozo.rrt.data.bean;

public class MessageLog extends LogItem {

    public String title;
    public String dateTime;
    public int notReadCount;
}
