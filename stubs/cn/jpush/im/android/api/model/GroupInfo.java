// Stand-in for the JMessage SDK's GroupInfo: a JMessage group with its members and this user's
// no-disturb setting, kept by the stand-in server.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.api.BasicCallback;

public class GroupInfo {

    private long groupID;
    private String groupName;
    private List<UserInfo> members = new ArrayList<>();
    private int noDisturb;

    GroupInfo(long groupID, String groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public List<UserInfo> getGroupMembers() {
        return members;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    /** 1 blocks notifications of this group for the logged-in user, 0 allows them. */
    public void setNoDisturb(final int noDisturb, final BasicCallback callback) {
        JMessageCore.setNoDisturb(this, noDisturb, callback);
    }

    long getGroupID() {
        return groupID;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    void setNoDisturbValue(int noDisturb) {
        this.noDisturb = noDisturb;
    }
}
