/*
 * Holds one contact of the signed-in user: user id, avatar, names, pinyin, role, phone and two
 * nullable flags. The nine-argument constructor fills every field in parameter order, and the
 * empty one leaves each field at its Java default.
 */
package cn.norrozo.rrt.data.green;

/**
 * Entity mapped to table CONTACT.
 * A contact of the signed-in user, keyed by user id.
 */
public class Contact {

    private long user_id;
    private String avatar;
    private String pinyin;
    private String user_name;
    private int role;
    private String true_name;
    /**
     * Boolean rather than boolean, so gender can be null for unknown; unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean gender;
    private String phone;
    /**
     * Also nullable, so callers must check for null before treating it as true or false.
     */
    private Boolean friend;

    public Contact() {
    }

    public Contact(long user_id, String avatar, String pinyin, String user_name, int role, String true_name, Boolean gender, String phone, Boolean friend) {
        this.user_id = user_id;
        this.avatar = avatar;
        this.pinyin = pinyin;
        this.user_name = user_name;
        this.role = role;
        this.true_name = true_name;
        this.gender = gender;
        this.phone = phone;
        this.friend = friend;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public Boolean getGender() {
        return gender;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getFriend() {
        return friend;
    }

    public void setFriend(Boolean friend) {
        this.friend = friend;
    }

    /** Kotlin callers read and write the nullable flags as isGender/isFriend. */
    public Boolean isGender() {
        // Returns the same field as getGender, so null passes through unchanged.
        return gender;
    }

    /**
     * Returns the same field as getFriend, null included.
     */
    public Boolean isFriend() {
        return friend;
    }
}
