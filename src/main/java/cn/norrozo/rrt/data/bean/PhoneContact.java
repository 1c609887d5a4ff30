/*
 * Holds address-book fields and the matched app user, plus one PhoneContactState value that each
 * is* method tests and each set* shortcut overwrites, so at most one of isAdded, isAdd and
 * isInvite is true at a time. Equality and hashing read only the phone, while ordering reads only
 * the name.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import cn.norrozo.rrt.utils.CustomEnums;

/**
 * A contact of the phone's address book, with the app user found for its number and what
 * the user can do with it: already added, add as friend, or invite. Two contacts with the same
 * number are the same contact (PhoneContactsActivity drops the repeats); lists sort by name.
 */
public class PhoneContact implements Serializable, Comparable<PhoneContact> {
    private String name;
    private String phone;
    private String userId;
    private String userName;
    private String avatarImgUrl;
    private CustomEnums.PhoneContactState state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }

    public void setAvatarImgUrl(String avatarImgUrl) {
        this.avatarImgUrl = avatarImgUrl;
    }

    public CustomEnums.PhoneContactState getState() {
        return state;
    }

    public void setState(CustomEnums.PhoneContactState state) {
        this.state = state;
    }

    {
        // Every new contact starts as INVITE; only a later set call changes it.
        state = CustomEnums.PhoneContactState.INVITE;
    }

    /**
     * Stores the number as decimal text, so 42L becomes "42" and getUserId returns a String either
     * way.
     */
    public void setUserId(long userId) {
        this.userId = String.valueOf(userId);
    }

    public boolean isAdded() {
        return state == CustomEnums.PhoneContactState.ADDED;
    }

    public void setAdded() {
        state = CustomEnums.PhoneContactState.ADDED;
    }

    public boolean isAdd() {
        return state == CustomEnums.PhoneContactState.ADD;
    }

    public void setAdd() {
        state = CustomEnums.PhoneContactState.ADD;
    }

    public boolean isInvite() {
        return state == CustomEnums.PhoneContactState.INVITE;
    }

    public void setInvite() {
        state = CustomEnums.PhoneContactState.INVITE;
    }

    @Override
    public boolean equals(Object o) {
        // Only the phone counts: "Ann" and "A. Li" with phone "138" are equal and hash alike, so a
        // HashSet keeps one of them.
        return o instanceof PhoneContact && String.valueOf(phone).equals(((PhoneContact) o).phone);
    }

    @Override
    public int hashCode() {
        return String.valueOf(phone).hashCode();
    }

    @Override
    public int compareTo(PhoneContact other) {
        // Sorts by name in String order, so a null name sorts as the text "null", after "Zoe"
        // since 'n' follows 'Z'; equal names compare as 0 even with different phones.
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
