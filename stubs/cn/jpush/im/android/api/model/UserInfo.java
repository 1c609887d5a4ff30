// Stand-in for the JMessage SDK's UserInfo: a JMessage user as the stand-in server knows it.
package cn.jpush.im.android.api.model;

public class UserInfo {

    public enum Field {
        nickname
    }

    private long userID;
    private String userName;
    private String nickname;

    UserInfo(long userID, String userName, String nickname) {
        this.userID = userID;
        this.userName = userName;
        this.nickname = nickname;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
