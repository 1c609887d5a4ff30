/*
 * Holds two recent counts, one for feedback and one for received items.
 */
package cn.norrozo.rrt.data.bean;

public class NoticeData extends LogItem{

    public int latestFeedbackCount;
    public int latestReceivedCount;
}
