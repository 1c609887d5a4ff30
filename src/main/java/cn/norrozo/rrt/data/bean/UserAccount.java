/*
 * Serializable account record, partly filled from a UserProfileOutput; equality and hashing use
 * only userId, so two accounts with the same id compare equal.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class UserAccount implements Serializable {
    public long userId;
    public String userName;
    public String schoolName;
    public String nowAreaCode;
    public String userAccount;
    public String userRoleText;
    public String avatar;
    public int userRole;

    public UserAccount() {
    }

    /**
     * Copies only id, name, school and area code, so userAccount, userRoleText, avatar and
     * userRole keep their defaults; getCriteria() must return non-null here.
     */
    public UserAccount(UserProfileOutput profile) {
        userId = profile.getUserId();
        userName = profile.getUserName();
        schoolName = profile.getSchoolName();
        nowAreaCode = profile.getCriteria().getNowAreaCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserAccount account = (UserAccount) o;

        return userId == account.userId;

    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }

}
