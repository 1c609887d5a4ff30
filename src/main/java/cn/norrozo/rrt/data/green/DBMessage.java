/*
 * Holds one chat message row for DBMessageDao: a string message_uid key, sender and recipient ids,
 * content fields, a status code, a creation time and an optional sender name and avatar. It has an
 * empty constructor, a key-only one and a full one. The full constructor's parameter order matches
 * the table's column order, which DBMessageDao.readEntity relies on when it passes cursor columns
 * by position.
 */
package cn.norrozo.rrt.data.green;

/**
 * Entity mapped to table DBMESSAGE.
 */
public class DBMessage {

    private String message_uid;
    private boolean single_chat;
    private long user_from;
    private long user_to;
    private String aite;
    private int content_type;
    private String content;
    private int status;
    /**
     * Starts null. DBMessageDao.bindValues calls getTime on it, so it must be set before insert or
     * a NullPointerException follows.
     */
    private java.util.Date create_time;
    private String user_from_name;
    private String user_from_avatar;

    public DBMessage() {
    }

    /**
     * Leaves every other field at its default, so aite, content and create_time are null. All
     * three must be set before the entity can be inserted.
     */
    public DBMessage(String message_uid) {
        this.message_uid = message_uid;
    }

    /**
     * Parameters follow column positions 0 to 10 of the DBMESSAGE table, so reordering them breaks
     * readEntity.
     */
    public DBMessage(String message_uid, boolean single_chat, long user_from, long user_to, String aite, int content_type, String content, int status, java.util.Date create_time, String user_from_name, String user_from_avatar) {
        this.message_uid = message_uid;
        this.single_chat = single_chat;
        this.user_from = user_from;
        this.user_to = user_to;
        this.aite = aite;
        this.content_type = content_type;
        this.content = content;
        this.status = status;
        this.create_time = create_time;
        this.user_from_name = user_from_name;
        this.user_from_avatar = user_from_avatar;
    }

    public String getMessage_uid() {
        return message_uid;
    }

    public void setMessage_uid(String message_uid) {
        this.message_uid = message_uid;
    }

    public boolean getSingle_chat() {
        return single_chat;
    }

    public void setSingle_chat(boolean single_chat) {
        this.single_chat = single_chat;
    }

    public long getUser_from() {
        return user_from;
    }

    public void setUser_from(long user_from) {
        this.user_from = user_from;
    }

    public long getUser_to() {
        return user_to;
    }

    public void setUser_to(long user_to) {
        this.user_to = user_to;
    }

    public String getAite() {
        return aite;
    }

    public void setAite(String aite) {
        this.aite = aite;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public java.util.Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(java.util.Date create_time) {
        this.create_time = create_time;
    }

    public String getUser_from_name() {
        return user_from_name;
    }

    public void setUser_from_name(String user_from_name) {
        this.user_from_name = user_from_name;
    }

    public String getUser_from_avatar() {
        return user_from_avatar;
    }

    public void setUser_from_avatar(String user_from_avatar) {
        this.user_from_avatar = user_from_avatar;
    }

}
