/*
 * Static entry point for the per-user greenDAO store of contacts, groups, group members and chat
 * messages. The first database call lazily builds a DBHelper for the signed-in user, which also
 * deletes other users' database files, and the helper's cached session then serves the DAOs for
 * every public operation. Public methods wrap their work in a lambda and hand it to modify or
 * query, which run it on RxJava's io scheduler and deliver the result to the callback on the
 * Android main thread. Most batch replacements run inside one SQLite transaction that ends in a
 * finally block, so a thrown exception rolls back the whole batch.
 */
package cn.norrozo.rrt.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.ContactSolid;
import cn.norrozo.rrt.data.bean.DiscussionGroup;
import cn.norrozo.rrt.data.bean.DiscussionGroupMember;
import cn.norrozo.rrt.data.bean.GroupMember;
import cn.norrozo.rrt.data.bean.SystemGroup;
import cn.norrozo.rrt.data.bean.UserProfileOutput;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.data.green.DBMessage;
import cn.norrozo.rrt.data.green.DBMessageDao;
import cn.norrozo.rrt.data.green.ContactDao;
import cn.norrozo.rrt.data.green.DaoSession;
import cn.norrozo.rrt.data.green.Group_Member;
import cn.norrozo.rrt.data.green.Group_MemberDao;
import cn.norrozo.rrt.data.green.Groups;
import cn.norrozo.rrt.data.green.GroupsDao;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.im.UIMessage;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DBManager {
    private DBManager() {
    }

    /**
     * Null until initDBHelper runs; getSession creates it on first use, so the first operation
     * needs a signed-in user at that moment.
     */
    private static DBHelper _dbHelper;

    public static void initDBHelper(Context context, long userId) {
        _dbHelper = new DBHelper(context, userId);
        // The helper must be assigned first, because removeDatabase reaches the database through
        // getSession; with _dbHelper still null, getSession would call initDBHelper again and
        // recurse without end.
        removeDatabase(context, userId);
    }

    /**
     * Deletes the other users' database files that sit next to the open one. A file is kept when
     * its name after the prefix contains the id digits anywhere, so user 12 also keeps "rrt-green-384-123" and its
     * own journal files.
     */
    public static void removeDatabase(Context context, long userId) {
        // Getting the path opens the current user's database, so its file exists in the folder
        // before the scan.
        String dir = StringUtils.parentDir(getSession().getDatabase().getPath());
        File[] files = new File(dir).listFiles(candidate -> {
            String name = candidate.getName();
            return name.startsWith("rrt-green-384-") && !name.substring("rrt-green-384-".length()).contains(userId + "");
        });
        // listFiles returns null when the folder cannot be listed; failed deletes are ignored, so
        // such a file simply stays.
        if (files != null && files.length > 0) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Builds a new DaoSession over the same cached database instead of returning the cached
     * session.
     */
    private static DaoSession getNewSession() {
        return _dbHelper.getSession(true);
    }

    /**
     * Synchronized so two threads cannot both see a null helper and build two helpers.
     */
    private static synchronized DaoSession getSession() {
        if (_dbHelper == null) {
            long userId = UserManager.INSTANCE.getSignedInUser().getId();
            initDBHelper(MyApplication.Companion.getInstance(), userId);
        }
        return _dbHelper.getSession(false);
    }

    /**
     * Replaces the friend list: all rows with Friend true are deleted, then each model is written
     * back by user id. A row still found after the delete is a non-friend row, or an id already
     * written earlier in this list, and update overwrites it; otherwise insert adds it. For
     * example, user 5 stored as a stranger and now in contacts keeps its row but takes the model's
     * values.
     */
    public static void updateContacts(List<ContactModel> contacts, cn.norrozo.rrt.data.db.DataCallback<String> callback) {
        modify(() -> {
            ContactDao dao = getSession().getContactDao();
            dao.getDatabase().beginTransaction();
            try {
            List<Contact> contactList = dao.queryBuilder().where(ContactDao.Properties.Friend.eq(true)).list();
            dao.deleteInTx(contactList);

            for (ContactModel model : contacts) {
                Contact p = model.toContactInDB();
                Contact c = dao.load(p.getUser_id());
                if (c != null) {
                    Echo.INSTANCE.sql(StringUtils.format("update stranger\nuser id:%d\nuser name:%s", c.getUser_id(), c.getUser_name()));
                    dao.update(p);
                } else {
                    dao.insert(p);
                }
            }
            dao.getDatabase().setTransactionSuccessful();
            } finally {
                // Runs even after an exception; without setTransactionSuccessful the delete and
                // all writes are rolled back together.
                dao.getDatabase().endTransaction();
            }
            // An empty string instead of null, since RxJava 2's fromCallable treats a null result
            // as an error and the callback would not run.
            return "";
        }, callback);
    }


    /**
     * Writes the profile only when no row with that user id exists, so an existing row, friend or
     * not, is left unchanged; the contact delivered is the row stored afterwards, which may be the
     * older one.
     */
    public static void insertStranger(UserProfileOutput profile, cn.norrozo.rrt.data.db.DataCallback<ContactModel> callback) {
        modify(() -> {
            ContactDao dao = getSession().getContactDao();
            Contact c = profile.toContactInDB();
            // Logged before the existence check, so it appears even when nothing is inserted.
            Echo.INSTANCE.sql(StringUtils.format("insert stranger\nuser id:%d\nuser name:%s", c.getUser_id(), c.getUser_name()));
            if (dao.load(c.getUser_id()) == null) {
                dao.insertOrReplace(c);
            }
            return new ContactModel(dao.load(c.getUser_id()));
        }, callback);
    }

    public static void queryContacts(cn.norrozo.rrt.data.db.DataCallback<List<Contact>> callback) {
        query(() -> getSession().getContactDao().queryBuilder().where(ContactDao.Properties.Friend.eq(true)).build().list(), callback);
    }

    public static void checkIfFriend(cn.norrozo.rrt.data.db.DataCallback<Boolean> callback, long userId) {
        query(() -> {
            Contact contact = getSession().getContactDao().load(userId);
            // False both when no row exists and when the stored row is not a friend.
            return contact != null && contact.getFriend();
        }, callback);
    }

    public static void queryContactById(cn.norrozo.rrt.data.db.DataCallback<ContactModel> callback, long id) {
        query(() -> {
            Contact c = getSession().getContactDao().load(id);
            if (c != null) {
                return new ContactModel(c);
            }
            // A placeholder stands in for a missing row because the chain cannot emit null.
            return ContactModel.invalidInstance();
        }, callback);
    }

    public static void removeContactById(cn.norrozo.rrt.data.db.DataCallback<String> callback, long id) {
        modify(() -> {
            // Deletes the row whatever its Friend flag; an id with no row changes nothing.
            getSession().getContactDao().deleteByKey(id);
            return "";
        }, callback);
    }

    public static void queryGroupMembers(cn.norrozo.rrt.data.db.DataCallback<List<ContactGroupMemberModel>> callback, String groupId) {
        query(() -> {
            Group_MemberDao dao = getSession().getGroup_MemberDao();
            List<ContactGroupMemberModel> ret = new ArrayList<>();
            List<Group_Member> src = dao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(groupId)).list();
            for (Group_Member m : src) {
                ret.add(new ContactGroupMemberModel(m));
            }
            return ret;
        }, callback);
    }

    /**
     * Replaces every stored member of groupId with the given members, stamping each with the group
     * id and name; rows of other groups are untouched. For group g1 and user 42 the key becomes
     * g1_42.
     */
    public static void updateGroupMemberss(String groupId, String groupName, List<GroupMember> members, cn.norrozo.rrt.data.db.DataCallback<String> callback) {
        modify(() -> {
            Group_MemberDao dao = getSession().getGroup_MemberDao();
            dao.getDatabase().beginTransaction();
            try {

            List<Group_Member> oldGroupMembers = dao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(groupId)).list();
            List<Group_Member> newGroupMembers = new ArrayList<>();
            for (GroupMember contact : members) {
                Group_Member newGroupMember = contact.toContactInDB();
                newGroupMember.setUser_group_id(groupId + "_" + newGroupMember.getUser_id()); //注意Group_Member实体中userId和groupId是可以重复的，但主键不能，所以要拼接一下字符串
                newGroupMember.setGroup_id(groupId);
                newGroupMember.setGroup_namee(groupName);
                newGroupMember.setNot_login(contact.isNotLogin);
                newGroupMembers.add(newGroupMember);
            }
            dao.deleteInTx(oldGroupMembers);
            // insertInTx, unlike insertOrReplaceInTx, throws when two members share a user id
            // because their keys clash; the finally block then rolls back the delete as well.
            dao.insertInTx(newGroupMembers);

            dao.getDatabase().setTransactionSuccessful();
            } finally {
                dao.getDatabase().endTransaction();
            }
            return "";
        }, callback);
    }

    /**
     * Upserts the group row by its key, then swaps its member rows for the new list. Both DAOs
     * come from the cached session and share its database, so the transaction begun on groupsDao
     * also covers the member writes.
     */
    public static void updateDiscussionGroup(DiscussionGroup discussionGroup, cn.norrozo.rrt.data.db.DataCallback<String> callback) {
        modify(() -> {
            GroupsDao groupsDao = getSession().getGroupsDao();
            groupsDao.getDatabase().beginTransaction();
            try {
            Groups groups = discussionGroup.toGroupsInDB();
            groupsDao.insertOrReplace(groups); //首先更新组标示

            Group_MemberDao memberDao = getSession().getGroup_MemberDao(); //先删除旧成员再插入新成员
            List<Group_Member> deletedMembers = memberDao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(discussionGroup.groupGID)).list();
            memberDao.deleteInTx(deletedMembers);

            String groupId = discussionGroup.groupGID;
            String groupName = discussionGroup.groupName;
            List<Group_Member> newMembers = new ArrayList<>();
            for (DiscussionGroupMember src : discussionGroup.discussionGroupMemberList) {
                Group_Member m = src.toContactInDB();
                m.setUser_group_id(groupId + "_" + m.getUser_id()); //注意Group_Member实体中userId和groupId是可以重复的，但主键不能，所以要拼接一下字符串
                m.setGroup_id(groupId);
                m.setGroup_namee(groupName);
                newMembers.add(m);
            }
            // insertOrReplace here, so a user listed twice leaves a single row instead of failing.
            memberDao.insertOrReplaceInTx(newMembers);

            groupsDao.getDatabase().setTransactionSuccessful();
            } finally {
                groupsDao.getDatabase().endTransaction();
            }
            return "";
        }, callback);
    }

    /**
     * Replaces all discussion groups (Group_type 3) with those in groupList that have more than
     * one member. Old member rows are collected for every group id in groupList, including groups
     * filtered out below, so a group sent with only one member loses its stored members and gets
     * none back.
     */
    private static Object updateDiscussionGroupp(List<DiscussionGroup> groupList) {
        GroupsDao groupsDao = getSession().getGroupsDao();
        SQLiteDatabase database = groupsDao.getDatabase();
        database.beginTransaction();
        try {

        List<Groups> oldDiscussionGroups = groupsDao.queryBuilder().where(GroupsDao.Properties.Group_type.eq(3)).build().list();
        List<Groups> newDiscussionGroups = new ArrayList<>();

        Group_MemberDao mDao = getSession().getGroup_MemberDao();
        List<Group_Member> newMembers = new ArrayList<>();
        List<Group_Member> oldMembers = new ArrayList<>();

        for (DiscussionGroup discussionGroup : groupList) {
            List<Group_Member> oMs = mDao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(discussionGroup.groupGID)).list();
            if (oMs != null) {
                oldMembers.addAll(oMs);
            }

            //把没有成员(不含自己)的讨论组过滤掉
            if (discussionGroup.discussionGroupMemberList.size() > 1) {
                newDiscussionGroups.add(discussionGroup.toGroupsInDB());

                String groupId = discussionGroup.groupGID;
                String groupName = discussionGroup.groupName;
                for (DiscussionGroupMember src : discussionGroup.discussionGroupMemberList) {
                    Group_Member m = src.toContactInDB();
                    m.setUser_group_id(groupId + "_" + m.getUser_id());
                    m.setGroup_id(groupId);
                    m.setGroup_namee(groupName);
                    newMembers.add(m);
                }
            }

        }
        // All deletes run before the inserts, so a group kept from before is dropped and then
        // written again within the same transaction.
        groupsDao.deleteInTx(oldDiscussionGroups);
        groupsDao.insertOrReplaceInTx(newDiscussionGroups);
        mDao.deleteInTx(oldMembers);
        mDao.insertOrReplaceInTx(newMembers);

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return null;
    }

    /**
     * Deletes every Groups row and every member row carrying groupId in one transaction, then
     * delivers retValue unchanged; a null retValue reaches RxJava as an error and the callback is
     * not called.
     */
    public static void removeGroup(String groupId, cn.norrozo.rrt.data.db.DataCallback<String> callback, String retValue) {
        modify(() -> {
            GroupsDao groupDao = getSession().getGroupsDao();
            groupDao.getDatabase().beginTransaction();
            try {
            List<Groups> groups = groupDao.queryBuilder().where(GroupsDao.Properties.Group_id.eq(groupId)).list();
            groupDao.deleteInTx(groups);

            Group_MemberDao gmdao = getSession().getGroup_MemberDao();
            List<Group_Member> groupMembers = gmdao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(groupId)).list();
            gmdao.deleteInTx(groupMembers);

            groupDao.getDatabase().setTransactionSuccessful();
            } finally {
                groupDao.getDatabase().endTransaction();
            }
            return retValue;
        }, callback);
    }

    /**
     * Upserts each group by its key without deleting anything, so groups missing from the list
     * stay stored. The callback is raw, so any DataCallback is accepted; it receives an empty
     * string.
     */
    @SuppressWarnings("unchecked")
    public static void updateGroups(List<ContactGroupModel> groups, cn.norrozo.rrt.data.db.DataCallback callback) {
        modify(() -> {
            GroupsDao dao = getSession().getGroupsDao();
            List<Groups> list = new ArrayList<>();
            for (ContactGroupModel g : groups) {
                list.add(g.toGroupsInDB());
            }
            dao.insertOrReplaceInTx(list);
            return "";
        }, callback);
    }

    public static void queryGroups(cn.norrozo.rrt.data.db.DataCallback<List<ContactGroupModel>> callback) {
        query(DBManager::queryGroupsSync, callback);
    }

    /**
     * Runs on the calling thread, unlike the callback variant; groups come back ordered by name
     * ascending.
     */
    public static List<ContactGroupModel> queryGroupsSync() {
        GroupsDao dao = getSession().getGroupsDao();
        List<Groups> groups = dao.queryBuilder().orderAsc(GroupsDao.Properties.Group_name).list();
        List<ContactGroupModel> models = new ArrayList<>();
        for (Groups g : groups) {
            models.add(new ContactGroupModel(g));
        }
        return models;
    }

    public static void queryGroupById(cn.norrozo.rrt.data.db.DataCallback<ContactGroupModel> callback, String groupId) {
        query(() -> queryGroupByIdSync(groupId), callback);
    }

    /**
     * Looks up by primary key; a missing group yields the invalid placeholder, never null.
     */
    public static ContactGroupModel queryGroupByIdSync(String groupId) {
        GroupsDao dao = getSession().getGroupsDao();
        Groups g = dao.load(groupId);
        if (g != null) {
            return new ContactGroupModel(g);
        }
        return ContactGroupModel.invalidInstance();
    }

    /**
     * Saves three lists in this order: friends, discussion groups, system groups, each in its own
     * transaction. A failure in a later step leaves the earlier steps committed, and the exception
     * means the callback is not called.
     */
    public static void updateAllContacts(ContactSolid contacts, cn.norrozo.rrt.data.db.DataCallback<String> callback) {
        modify(new OperationCallback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public String call() {
                saveContacts(contacts.userFollows);
                saveDisccussionGroups(contacts.discussionGroups);
                saveSystemGroups(contacts.systemSettedGroups);
                return "";
            }


            // Same friend replacement as updateContacts, without the log line.
            private void saveContacts(List<ContactModel> contacts) {
                ContactDao dao = getSession().getContactDao();
                dao.getDatabase().beginTransaction();
                try {
                List<Contact> contactList = dao.queryBuilder().where(ContactDao.Properties.Friend.eq(true)).list();
                dao.deleteInTx(contactList);
                for (ContactModel model : contacts) {
                    Contact p = model.toContactInDB();
                    Contact c = dao.load(p.getUser_id());
                    if (c != null) {
                        dao.update(p);
                    } else {
                        dao.insert(p);
                    }
                }
                dao.getDatabase().setTransactionSuccessful();
                } finally {
                    dao.getDatabase().endTransaction();
                }
            }


            // Replaces all system groups (Group_type 2): old member rows of each listed group are
            // removed, and only groups with at least two members are written back with their
            // members.
            private void saveSystemGroups(List<SystemGroup> systemGroups) {
                GroupsDao groupsDao = getSession().getGroupsDao();
                Group_MemberDao groupMemberDao = getSession().getGroup_MemberDao();
                SQLiteDatabase database = groupsDao.getDatabase();
                database.beginTransaction();
                try {

                List<Groups> oldSystemGroups = groupsDao.queryBuilder().where(GroupsDao.Properties.Group_type.eq(2)).build().list();
                List<Groups> newSystemGroups = new ArrayList<>();
                List<Group_Member> newMembers = new ArrayList<>();
                List<Group_Member> oldMembers = new ArrayList<>();

                for (SystemGroup systemGroup : systemGroups) {
                    List<Group_Member> oMs = groupMemberDao.queryBuilder().where(Group_MemberDao.Properties.Group_id.eq(systemGroup.groupId)).list();
                    if (oMs != null) {
                        oldMembers.addAll(oMs);
                    }

                    //把没有成员的系统组过滤掉
                    if (systemGroup.systemSettedGroupMembers == null || systemGroup.systemSettedGroupMembers.size() <= 1) {
                        // A null member list or a single member skips the group, so a listed group
                        // of size 1 ends with no group row and no member rows.
                        continue;
                    }

                    newSystemGroups.add(systemGroup.toGroupsInDB());
                    for (GroupMember contact : systemGroup.systemSettedGroupMembers) {
                        Group_Member newGroupMember = contact.toContactInDB();
                        newGroupMember.setUser_group_id(systemGroup.groupId + "_" + newGroupMember.getUser_id());
                        newGroupMember.setGroup_id(systemGroup.groupId);
                        newGroupMember.setGroup_namee(systemGroup.groupName);
                        newMembers.add(newGroupMember);
                    }
                }
                groupsDao.deleteInTx(oldSystemGroups);
                groupsDao.insertOrReplaceInTx(newSystemGroups);
                groupMemberDao.deleteInTx(oldMembers);
                groupMemberDao.insertOrReplaceInTx(newMembers);

                database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

            }


            private void saveDisccussionGroups(List<DiscussionGroup> discussionGroups) {
                // Runs in updateDiscussionGroupp's own transaction, separate from the friend and
                // system-group ones.
                updateDiscussionGroupp(discussionGroups);
            }
        }, callback);
    }


    /**
     * The synchronized lock covers only building the chain; the callable runs later on an io
     * thread, so work from two calls can overlap. An exception from the callable, or a null
     * result, is only printed, and the callback does not run.
     */
    private static synchronized <T> void modify(OperationCallback<T> operation, cn.norrozo.rrt.data.db.DataCallback<T> callback) {
        Observable.fromCallable(operation::call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (callback != null) {
                        callback.call(r);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Builds the same chain as modify, with the same threading and error handling.
     */
    private static synchronized <T> void query(OperationCallback<T> operation, cn.norrozo.rrt.data.db.DataCallback<T> callback) {
        Observable.fromCallable(operation::call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (callback != null) {
                        callback.call(r);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * call declares no checked exceptions, so these lambdas can throw only unchecked ones, which
     * end in the chain's error handler.
     */
    interface OperationCallback<T> {
        T call();
    }

    /**
     * Callback of the older screens: the result arrives as an Object to cast.
     */
    @SuppressWarnings("rawtypes")
    public interface DataCallback extends cn.norrozo.rrt.data.db.DataCallback {
    }

    public static void insertMessage(DBMessage message, cn.norrozo.rrt.data.db.DataCallback<Object> callback) {
        // Delivers the row id that greenDAO's insertOrReplace returns, boxed as a Long.
        modify(() -> getSession().getDBMessageDao().insertOrReplace(message), callback);
    }

    public static void updateMessage(DBMessage message, cn.norrozo.rrt.data.db.DataCallback<Object> callback) {
        // update matches the row by the message's key; the same message object is delivered back.
        modify(() -> {
            getSession().getDBMessageDao().update(message);
            return message;
        }, callback);
    }

    public static void removeMessage(String messageUid, cn.norrozo.rrt.data.db.DataCallback<Object> callback) {
        modify(() -> {
            // The uid is delivered back whether or not a row existed to delete.
            getSession().getDBMessageDao().deleteByKey(messageUid);
            return messageUid;
        }, callback);
    }

    /**
     * One page of the messages with the given chat partner or group (aite), oldest first.
     */
    public static void queryMessageByAite(cn.norrozo.rrt.data.db.DataCallback<Object> callback, String aite,
                                          int pageIndex, int pageSize) {
        query(() -> {
            // The offset is pageIndex * pageSize: pageIndex 2 with pageSize 20 skips 40 rows and
            // returns the 41st to 60th oldest messages; page 0 holds the oldest.
            List<DBMessage> rows = getSession().getDBMessageDao().queryBuilder()
                    .where(DBMessageDao.Properties.Aite.eq(aite))
                    .orderAsc(DBMessageDao.Properties.Create_time)
                    .offset(pageIndex * pageSize).limit(pageSize).list();
            // Rows are turned into UIMessage objects, so the callback gets a List<UIMessage> typed
            // as Object.
            List<UIMessage> messages = new ArrayList<>();
            for (DBMessage row : rows) {
                messages.add(new UIMessage(row));
            }
            return messages;
        }, callback);
    }

    /** Deletes every stored chat message. */
    public static void clearMessages(cn.norrozo.rrt.data.db.DataCallback<Object> callback) {
        modify(() -> {
            getSession().getDBMessageDao().deleteAll();
            return "";
        }, callback);
    }
}
