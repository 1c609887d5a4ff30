/*
 * Holds a user's profile as plain public fields, with two nested wrappers that match a response
 * envelope. UserInfoResult carries a status code and a UserInfo payload, and that payload's list
 * field holds a single UserInfoModel rather than a collection.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class UserInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public long UserId;
    public String UserName;
    public String TrueName;
    public String PictureUrl;
    public String NickName;
    public String NoteName;
    public String School;
    public String Introduction;
    public String Birthday;
    public String QQ;
    public String Msn;
    public String Skype;
    public String Fetion;
    public String Aliwangwang;
    public int Sex;
    public int FollowedCount;
    public int FavoritesCount;
    public int BlogThreadsCount;
    public int MicroblogsCount;
    public int PhotosCount;
    public static int FEMALE = 1;
    public static int MALE = 0;
    public int Rank;
    public int ReputationPoints;
    public int TradePoints;
    public String Roles;
    public int ExperiencePoints;
    public boolean IsFollowed;
    public String AccountMobile;
    public boolean IsRequstFollowed;
    public boolean IsOnline;
    public int CardType;
    public String CardID;
    public String LunarBirthday;// 农历生日
    public String NowAreaCode;
    public String AccountEmail;

    /**
     * UserInfoResult and UserInfo are inner classes, not static ones, so creating either with new
     * needs an enclosing UserInfoModel instance.
     */
    public class UserInfoResult {
        /**
         * ContactFunction.getPersonalData asks for this type, so the profile lookup arrives
         * wrapped in it with st as the status.
         */
        public int st;
        public UserInfo msg;
    }

    public class UserInfo {
        public int totalCount;
        public UserInfoModel list;
        public int count;
    }

}
