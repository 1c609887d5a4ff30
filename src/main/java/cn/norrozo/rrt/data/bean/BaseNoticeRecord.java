/*
 * Defines the type, line id, time, content and guid that each notice record subclass must supply.
 */
package cn.norrozo.rrt.data.bean;

public abstract class BaseNoticeRecord {
    public abstract int getMsgType();
    public abstract long getLineId();
    public abstract String getTime();
    public abstract String getContent();
    public abstract String getGuid();
}
