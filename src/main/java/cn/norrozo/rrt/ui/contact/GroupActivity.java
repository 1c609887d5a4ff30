/*
 * Base activity that holds the messaging SDK's GroupInfo for a local group id and drives the
 * no-disturb toggle (check_ignore) from it. Subclasses call initGroupInfo after setContentView. It
 * wires the toggle and fetches the group asynchronously. When the fetch succeeds, it stores the
 * info and sets the toggle's selected state. Each tap flips the no-disturb value through the SDK
 * and re-reads it.
 */
package cn.norrozo.rrt.ui.contact;

import android.view.View;

import cn.norrozo.rrt.data.transfer.User;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {

    private GroupInfo groupInfo;

    private View checkView;

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.check_ignore == v.getId()) {
                // Taps before the group info arrives, or after a failed fetch, do nothing.
                if (groupInfo != null) {
                    // Flips the value: 1 turns no-disturb on and 0 turns it off.
                    final int state = blocked() ? 0 : 1;
                    groupInfo.setNoDisturb(state, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            // The toggle is refreshed whatever result code comes back, so it shows
                            // whatever value groupInfo now holds.
                            onDisturbChanged();
                        }
                    });
                }
            }
        }
    };

    protected void initGroupInfo(String groupId) {
        checkView = findViewById(R.id.check_ignore);
        checkView.setOnClickListener(checkListener);

        // The local id is mapped by GroupManager.jmessageGroupId to the SDK group id before the
        // lookup.
        JMessageClient.getGroupInfo(GroupManager.jmessageGroupId(groupId), new GetGroupInfoCallback() {
            @Override
            public void gotResult(int i, String s, GroupInfo groupInfo) {
                Echo.INSTANCE.api("imessage get group info i:%d ,s:%s", i, s);
                // Only result code 0 stores the info. On any other code, groupInfo stays null and
                // the toggle stays inert.
                if (i == 0) {
                    GroupActivity.this.groupInfo = groupInfo;
                    List<UserInfo> orgMembers = groupInfo.getGroupMembers();
                    List<User> members = new ArrayList<>();
                    for (UserInfo member : orgMembers) {
                        members.add(new User(member));
                    }
                    onDisturbChanged();
                }
            }
        });
    }

    private boolean blocked() {
        // Requires groupInfo to be set. Every caller reaches this only after a successful fetch.
        return groupInfo.getNoDisturb() == 1;
    }

    private void onDisturbChanged() {
        Echo.INSTANCE.api("group blocked: %b", blocked());
        checkView.setSelected(blocked());
    }
}
