package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * A member who can receive a notice. userServer is "0" for a valid user, "1" for one
 * who cannot receive it; firstLetter and memberNumber are the sort keys.
 */
public class NoticeObjectMemberModel implements Serializable {
    private long id;
    private String name;
    private String firstLetter;
    private String memberNumber;
    private String userServer;
    private boolean check;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getUserServer() {
        return userServer;
    }

    public void setUserServer(String userServer) {
        this.userServer = userServer;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long classId;
}
