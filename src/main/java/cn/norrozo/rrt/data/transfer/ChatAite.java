/*
 * Carries one chat target, either a single user or a group, copied from a contact-group model or
 * built for one user id. The integer type picks the kind through the setter and query methods, and
 * equals and hashCode rest on id alone.
 */
package cn.norrozo.rrt.data.transfer;

import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.ui.im.MessageManager;

public class ChatAite extends LogItem {
    public String id;
    //1 single, 2 system, 3 discussion, 4 notice
    public int type;
    public String name;
    public boolean removed;
    public boolean newCreated;
    public long remoteGroupId;
    public long jmGroupId;
    public String jmUserName;

    public ChatAite() {

    }

    public ChatAite(ContactGroupModel model) {
        id = model.GroupId;
        type = model.GroupType;
        name = model.GroupName;
        jmGroupId = model.jmGroupId;
    }

    public static ChatAite singleInstance(long userId) {
        ChatAite item = new ChatAite();
        item.id = String.valueOf(userId);
        // Sets type to 1; id is the decimal form of userId, e.g. 42 gives "42".
        item.single();
        item.jmUserName = MessageManager.jmessageUserId(userId);
        return item;
    }

    public void single() {
        type = 1;
    }

    public void discussion() {
        type = 3;
    }

    public void notice() {
        type = 4;
    }

    public boolean isDiscussion() {
        return 3 == type;
    }

    public boolean isSystem() {
        return 2 == type;
    }

    public boolean isNotice() {
        return 4 == type;
    }

    public boolean isSingle() {
        return 1 == type;
    }

    public boolean isGroup() {
        // Any type other than 1 counts as a group, including system, notice and the 0 left by the
        // no-argument constructor.
        return !isSingle();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatAite that = (ChatAite) o;

        // Only id is compared, so a single item and a group item that share an id are equal; id
        // must be non-null here and in hashCode.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
