/*
 * Keeps local discussion and system groups in step with a server-side message group for each. The
 * local-to-remote id mapping is cached in SharedPreferences. The update methods fetch members,
 * store them through DBManager, then call checkGroupChange. checkGroupChange either records a
 * known remote id, starts a sync request, or returns the cached id. The DataCallback<Long>
 * receives a remote id above zero, -1 on a failed request, or -2 when the group is removed or has
 * too few members. The static syncingGroup field lets only one sync request run at a time.
 */
package cn.norrozo.rrt.ui.manager;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DiscussionGroup;
import cn.norrozo.rrt.data.bean.DiscussionGroupMember;
import cn.norrozo.rrt.data.bean.GroupMember;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.post.MessageGroup;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class GroupManager {

    final static String className = GroupManager.class.getName();
    public final static String Key_Group = className + ".Key_Group";
    /**
     * State_Removed is the tag handed to DBManager.removeGroup.
     */
    private final static String State_Removed = className + ".State_Removed";
    private final static String State_Updated = className + ".State_Updated";
    private final static String State_Error = className + ".State_Error";

    private GroupManager() {
    }


    /**
     * Announces a local group change by posting a Bus.Action_Local event on the default EventBus.
     */
    public final static void groupChanged() {
        EventBus.getDefault().post(new Bus(Bus.Action_Local));
    }

    public final static void removeGroup(String groupId, DataCallback dataCallback) {
        DBManager.removeGroup(groupId, dataCallback, State_Removed);
    }

    /**
     * A remote id of 0 means none is known, which sends checkGroupChange down its cache and sync
     * path.
     */
    public static void updateDiscussionGroup(final String groupId, final DataCallback<Long> dataCallback) {
        updateDiscussionGroup(groupId, dataCallback, 0);
    }

    public static void updateDiscussionGroup(final String groupId, final DataCallback<Long> dataCallback, long remoteGroupId) {
        Network.getPushApi().discussionGroup(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<DiscussionGroup>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<DiscussionGroup> discussionGroupAeduResponse) {
                        Echo.INSTANCE.api("discussion group member: %s", discussionGroupAeduResponse.toString());

                        if (!discussionGroupAeduResponse.succeed()) {
                            // Error code 3 is treated like a vanished group: the group is removed
                            // locally and -2 is reported. Any other failure reports -1.
                            if (discussionGroupAeduResponse.errorCode == 3) {
                                GroupManager.removeGroup(groupId, null);
                                dataCallback.call(-2L);
                            } else {
                                dataCallback.call(-1L);
                            }
                        } else {
                            DiscussionGroup discussionGroup = discussionGroupAeduResponse.data;

                            boolean amIin = false;
                            for (DiscussionGroupMember ram : discussionGroup.discussionGroupMemberList) {
                                if (UserManager.INSTANCE.isMyself(ram.userID)) {
                                    amIin = true;
                                    break;
                                }
                            }
                            // Example: a member list holding only the current user has size 1, and
                            // a list of two users without the current user fails the membership
                            // check. Both cases remove the group locally and report -2.
                            if (amIin == false || discussionGroup.discussionGroupMemberList.size() <= 1) {
                                GroupManager.removeGroup(groupId, null);
                                dataCallback.call(-2L);
                                return;
                            }

                            // The creator's user id is stored under the group GID before the group
                            // itself is written to the database.
                            SharedPreferences.writeGroupCreateUserId(discussionGroup.groupGID, discussionGroup.createUserID);
                            DBManager.updateDiscussionGroup(discussionGroup, null);

                            // The ids keep the server's member order. checkGroupChange makes the
                            // first one the owner, not createUserID.
                            List<String> userIds = new ArrayList<>();
                            for (DiscussionGroupMember member : discussionGroup.discussionGroupMemberList) {
                                userIds.add(String.valueOf(member.userID));
                            }

                            // The change event is posted before the remote sync finishes, so
                            // listeners see the local data before the remote id is known.
                            groupChanged();

                            checkGroupChange(groupId, discussionGroup.groupName, userIds, dataCallback, remoteGroupId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dataCallback.call(-1L);
                    }
                });
    }

    public static void updateSystemGroupMembers(final String groupId, final String groupName, final DataCallback<Long> dataCallback) {
        Network.getMobileApi().systemGroupMembers(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<GroupMember>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<GroupMember>> response) {
                        boolean finish = false;
                        if (response.succeed()) {
                            List<GroupMember> members = response.data;
                            // Members are written even when the list is empty. The finish flag
                            // then makes an empty or unsuccessful result report -1.
                            DBManager.updateGroupMemberss(groupId, groupName, members, null);

                            if (!members.isEmpty()) {
                                finish = true;
                                List<String> userIds = new ArrayList<>();
                                for (GroupMember member : members) {
                                    userIds.add(String.valueOf(member.userId));
                                }
                                checkGroupChange(groupId, groupName, userIds, dataCallback);
                            }
                        }
                        if (!finish) {
                            dataCallback.call(-1L);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dataCallback.call(-1L);
                    }
                });
    }

    /**
     * Removes the first cached entry equal to a probe that holds only remoteGroupId, so the match
     * depends on MessageGroup.equals.
     */
    public static void removeJMessageGroup(long remoteGroupId) {
        List<MessageGroup> messageGroups = syncedGroups();

        MessageGroup messageGroup = new MessageGroup();
        messageGroup.remoteGroupId = remoteGroupId;
        messageGroups.remove(messageGroup);

        saveSyncedGroups(messageGroups);
    }

    /**
     * Replaces the entry that MessageGroup.equals finds equal to the new one, or appends it, then
     * writes the whole list back.
     */
    public static void addSyncdGroup(MessageGroup syncedGroup) {
        List<MessageGroup> messageGroups = syncedGroups();
        int index = messageGroups.indexOf(syncedGroup);
        if (index > -1) {
            messageGroups.set(index, syncedGroup);
        } else {
            messageGroups.add(syncedGroup);
        }
        saveSyncedGroups(messageGroups);
    }

    public static List<MessageGroup> syncedGroups() {
        // This key must match the one in saveSyncedGroups; both methods read or write the whole
        // list at once.
        return SharedPreferences.readCache("aeduJmessageGroups", MessageGroup[].class);
    }

    public static void saveSyncedGroups(List<MessageGroup> groups) {
        SharedPreferences.writeCache("aeduJmessageGroups", groups);
    }


    /**
     * The group whose sync request is in flight, or null. syncToJMessages sets it, and both
     * success and error clear it.
     */
    private static MessageGroup syncingGroup;

    public final static void checkGroupChange(final String groupId, final String groupName, final List<String> userIds, final DataCallback<Long> callback) {
        checkGroupChange(groupId, groupName, userIds, callback, 0);
    }

    public final static void checkGroupChange(final String groupId, final String groupName, final List<String> userIds, final DataCallback<Long> callback, final long remoteGroupId) {
        // Only the first "-1" entry is removed, because List.remove(Object) drops a single match.
        if (userIds != null && userIds.size() > 0) {
            userIds.remove("-1");
        }
        // Example: ["-1", "7"] becomes ["7"], which has size 1, so -2 is reported with no request.
        // ["7", "8"] gives owner "7" and members joined from both ids.
        if (userIds == null || userIds.size() <= 1) {
            callback.call(-2L);
            return;
        }
        MessageGroup group = new MessageGroup();
        group.localGroupId = groupId;
        group.groupName = groupName;
        group.owner = userIds.get(0);
        group.members = StringUtils.joinByComma(userIds);

        final MessageGroup cache = jmessageGroup(groupId);
        // A known remote id is recorded directly and returned without contacting the server.
        if (remoteGroupId > 0) {
            saveCustomGroup(remoteGroupId, group);
            callback.call(remoteGroupId);
        } else if (syncingGroup == null && (cache == null || cache.needSync(group))) {
            if (cache != null) {
                group.remoteGroupId = cache.remoteGroupId;
            }
            syncToJMessages(callback, group);
        } else {
            // While another sync is running, a group with no cached entry gets no callback at all.
            if (cache != null && callback != null) {
                callback.call(cache.remoteGroupId);
            }
        }
    }

    private static void syncToJMessages(final DataCallback<Long> callback, final MessageGroup group) {
        // The guard is set before the request, so calls that arrive meanwhile take the cached
        // branch in checkGroupChange.
        syncingGroup = group;
        Echo.INSTANCE.api("sync jmessage group input: " + JasonParsons.parseToString(group));
        Network.getPushApi().syncGroup(group)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<Long>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<Long> longAeduResponse) {
                        syncingGroup = null;
                        Echo.INSTANCE.api("sync jmessage group output: " + longAeduResponse.toString());
                        long remoteGroupId = -1;
                        // Example: a successful response with data 0 saves nothing and reports the
                        // initial value, -1.
                        if (longAeduResponse.succeed() && longAeduResponse.data > 0) {
                            remoteGroupId = longAeduResponse.data;
                            saveCustomGroup(remoteGroupId, group);
                        }
                        if (callback != null) {
                            callback.call(remoteGroupId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        syncingGroup = null;
                        Echo.INSTANCE.api("sync jmessage group output error: " + e.toString());
                        if (callback != null) {
                            callback.call(-1L);
                        }
                    }
                });
    }

    private static void saveCustomGroup(long remoteGroupId, final MessageGroup group) {
        // Only the remote id, local id, member count and name are cached; the owner and the member
        // list are not kept.
        MessageGroup saveGroup = new MessageGroup();
        saveGroup.remoteGroupId = remoteGroupId;
        saveGroup.localGroupId = group.localGroupId;
        saveGroup.memberCount = group.memberCount;
        saveGroup.groupName = group.groupName;
        addSyncdGroup(saveGroup);
    }

    public final static MessageGroup jmessageGroup(String groupId) {
        List<MessageGroup> jmessageGroups = syncedGroups();
        for (MessageGroup jmessageGroup : jmessageGroups) {
            // TextUtils.equals treats two nulls as equal. The first matching entry is returned.
            if (TextUtils.equals(groupId, jmessageGroup.localGroupId)) {
                return jmessageGroup;
            }
        }
        return null;
    }

    public final static long jmessageGroupId(String groupId) {
        List<MessageGroup> jmessageGroups = syncedGroups();
        long remoteGroupId = 0;
        // Unlike jmessageGroup, this loop keeps the last matching entry's id. A result of 0 means
        // no mapping exists.
        for (MessageGroup jmessageGroup : jmessageGroups) {
            if (TextUtils.equals(groupId, jmessageGroup.localGroupId)) {
                remoteGroupId = jmessageGroup.remoteGroupId;
            }
        }

        return remoteGroupId;
    }
}
