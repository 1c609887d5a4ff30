/*
 * Represents a contact by numeric id and name, filled from a group-member model or from a
 * messaging SDK UserInfo, and compared by userId alone.
 */
package cn.norrozo.rrt.data.transfer;

import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.LogItem;
import cn.jpush.im.android.api.model.UserInfo;

public class User extends LogItem {
    public long userId;
    public String userName;
    public String pinyin;

    public User() {
    }

    public User(ContactGroupMemberModel model) {
        userId = model.UserId;
        userName = model.UserName;
        pinyin = model.PinYin;
    }

    public User(UserInfo info) {
        userId = info.getUserID();
        // pinyin is left null on this path.
        userName = info.getUserName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return userId == user.userId;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, as Long.hashCode does; e.g. userId (1L<<32)|5
        // gives 1^5 = 4.
        return (int) (userId ^ (userId >>> 32));
    }
}
