/*
 * Models one push message, read from a broadcast bundle or parsed from a notification's extra
 * JSON, and classifies it by its type string. Most checks compare type exactly with a code, while
 * group changes and friend request or agreement codes are matched as prefixes, so later characters
 * can carry an id. JPushReceiver chooses its handling from these checks and passes the message on
 * under Key.
 */
package cn.norrozo.rrt.jpush;

import android.os.Bundle;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.utils.StringUtils;

public class JPushMessage extends LogItem {
    private static final String Type_Pingan_Image = "3";
    private static final String Type_Chat = "AeduChat";
    private static final String Type_Resource = "5";
    private static final String Type_Friend_Request = "6";
    private static final String Type_Friend_Agree = "7";
    private static final String Type_Weihuaping = "999";
    private static final String Type_Grade = "900";
    private static final String Type_Baoxiu = "891";
    private static final String Type_Notice_Receive = "81";
    private static final String Type_Login_Web = "901";
    private static final String Type_Login_New = "83";
    private static final String Type_Education_News = "890";

    //prefix of discussion group changes, followed by the group id
    private static final String TYPE_Chat_Group_Change = "82";

    /**
     * Intent extra key under which JPushReceiver attaches this message for NotificationReceiver.
     */
    public static final String Key = "cn.norrozo.rrt.jpush.JPushMessage.key";

    public String title;
    public String content;
    public String type;
    /**
     * The bundle constructor leaves link at "" and action and notificationId at their defaults.
     */
    public String link = "";
    public String action;
    public int notificationId;

    public JPushMessage() {

    }

    public JPushMessage(Bundle bundle) {
        title = bundle.getString("cn.jpush.android.TITLE");
        content = bundle.getString("cn.jpush.android.MESSAGE");
        type = bundle.getString("cn.jpush.android.CONTENT_TYPE");
    }

    public boolean isChat() {
        return TextUtils.equals(type, Type_Chat);
    }

    public void setChat() {
        this.type = Type_Chat;
    }

    public boolean isLoginElse() {
        return TextUtils.equals(type, Type_Login_New);
    }

    public boolean isEducation() {
        return TextUtils.equals(type, Type_Education_News);
    }

    public boolean isLink() {
        return StringUtils.isLink(link);
    }

    public boolean isNoticeReceive() {
        return TextUtils.equals(type, Type_Notice_Receive);
    }

    public boolean isGroupChange() {
        // A type such as "82123" matches here, and the receiver then reads "123", after the
        // two-character prefix, as the group id.
        return !TextUtils.isEmpty(type) && type.startsWith(TYPE_Chat_Group_Change);
    }

    public boolean isPingnImage() {
        return TextUtils.equals(type, Type_Pingan_Image);
    }

    public boolean isGrade() {
        return TextUtils.equals(type, Type_Grade);
    }

    public boolean isWeihuaping() {
        return TextUtils.equals(type, Type_Weihuaping);
    }

    public boolean isTypeResource() {
        return TextUtils.equals(type, Type_Resource);
    }

    public boolean isFriendRequest() {
        // Any non-empty type starting with "6" matches, so longer codes sharing that first digit
        // also count as friend requests.
        return !TextUtils.isEmpty(type) && type.startsWith(Type_Friend_Request);
    }

    public boolean isFriendAggree() {
        return !TextUtils.isEmpty(type) && type.startsWith(Type_Friend_Agree);
    }

    public boolean isGroupUpdate() {
        return type.startsWith(TYPE_Chat_Group_Change);
    }

    public long userId() {
        // Returns -1 unless StringUtils.isDigits accepts type; otherwise drops the first character
        // and parses the rest, e.g. "612345" gives 12345.
        return StringUtils.isDigits(type) ? StringUtils.parseLong(type.substring(1)) : -1L;
    }
}
