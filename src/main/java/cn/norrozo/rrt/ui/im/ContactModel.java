/*
 * Contact entry for the chat contact lists, filled from JSON or from a Contact database record and
 * convertible back to one. Equality and hashing go by userId alone, so duplicate entries for the
 * same user collapse in sets and list lookups. contactType marks special rows for new friends and
 * groups, and a userId of "-1" marks an invalid placeholder.
 */
package cn.norrozo.rrt.ui.im;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.utils.StringUtils;

import java.util.List;

public class ContactModel extends LogItem {

    private static final long serialVersionUID = 1L;

    /**
     * Shape of a contact-list reply: ContactResult holds st and msg, and msg carries the
     * ContactModel list with its counts.
     */
    public class ContactData {
        public int totalCount;
        public List<ContactModel> list;
        public int count;
    }

    public class ContactResult {
        public int st;
        public ContactData msg;
    }

    public ContactModel() {
    }

    /**
     * The name doubles as the id, so equality between instances built this way goes by name.
     */
    public ContactModel(String userName) {
        this.userName = userName;
        this.userId = userName;
    }

    public void setNewFriend() {
        this.contactType = 1;
    }
    public boolean isNewFriend() {
        return contactType == 1;
    }

    public void setGroup() {
        this.contactType = 2;
    }
    public boolean isGroup() {
        return contactType == 2;
    }

    public String userId;
    public String userName;
    public String pinYin;
    public String newUserFace;
    public boolean isFollowed;
    public int sex;
    public String trueName;
    public String phone;
    public String roles;
    public int userRole;

    public boolean selected;
    public boolean lastInBlock;
    public boolean unread;
    public int unReadNum;

    /**
     * 联系人类型1 为新的好友 2 为组
     */
    public int contactType;

    /**
     * The uppercased first pinyin character is the index letter: for example "zhang" gives "Z",
     * and a null or empty pinYin gives "#".
     */
    public String getFirstLetter() {
        if (TextUtils.isEmpty(pinYin)) {
            return "#";
        }

        return pinYin.substring(0, 1).toUpperCase();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactModel that = (ContactModel) o;

        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * The numeric user id becomes a string, and gender true maps to sex 0, false to 1. Every
     * contact built this way is marked followed, and newUserFace is left unfilled.
     */
    public ContactModel(Contact c) {
        userId = "" + c.getUser_id();
        isFollowed = true;
        pinYin = c.getPinyin();
        userName = c.getUser_name();
        userRole = c.getRole();
        trueName = c.getTrue_name();
        sex = c.getGender() ? 0 : 1;
        roles = UserType.getName(c.getRole());
        phone = c.getPhone();
    }

    /**
     * Inverse of the Contact constructor: sex 0 writes gender true and any other sex writes false,
     * userId is parsed back to a long, and the record is always marked as a friend.
     */
    public Contact toContactInDB() {
        Contact c = new Contact();
        c.setUser_id(StringUtils.parseLong(userId));
        c.setAvatar(newUserFace);
        c.setPinyin(pinYin);
        c.setUser_name(userName);
        c.setRole(userRole);
        c.setTrue_name(trueName);
        c.setGender(sex == 0);
        c.setPhone(phone);
        c.setFriend(true);

        return c;
    }

    /**
     * Sentinel that isInvalid checks for; only the id is set.
     */
    public static ContactModel invalidInstance() {
        ContactModel cm = new ContactModel();
        cm.userId = "-1";
        return cm;
    }

    public boolean isInvalid() {
        return "-1".equals(userId);
    }

    public boolean isValid() {
        return !isInvalid();
    }

    /**
     * Clamps userRole into 0..3 and writes the clamped value back to the field, then reads the
     * UserType one index lower, with roles 0 and 1 both at index 0. For example, userRole 7
     * becomes 3 and reads index 2, and userRole -2 becomes 0 and reads index 0.
     */
    public String role() {
        if (userRole > 3) {
            userRole = 3;
        } else if (userRole < 0) {
            userRole = 0;
        }

        // role 0 would otherwise index -1
        int index = Math.max(userRole - 1, 0);

        return UserType.values()[index].getName();
    }

    /**
     * Plain string order of pinYin; both values must be non-null, because there is no "#" fallback
     * here.
     */
    public static int compareByPinyin(ContactModel o1, ContactModel o2) {
        return o1.pinYin.compareTo(o2.pinYin);
    }
}
