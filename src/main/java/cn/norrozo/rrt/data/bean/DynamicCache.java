package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * A dynamic waiting to be posted (xUtils DbUtils row): url and form params of the request,
 * state 1 while pending, the dynamic type and who wrote it when.
 */
public class DynamicCache implements Serializable {
    private int id;
    private String url;
    private String params;
    private int state;
    private int type;
    private long userId;
    private String userName;
    private String dateTime;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
