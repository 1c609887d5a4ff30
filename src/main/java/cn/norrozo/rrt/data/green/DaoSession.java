/*
 * Wires the four DAOs of this schema to one database. For each DAO, the constructor copies its
 * shared config, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers it under its entity class so the session's generic entity methods can find it. clear()
 * empties the four identity scopes, dropping cached entities without touching the database.
 */
package cn.norrozo.rrt.data.green;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/** 
 * Session holding the DAOs of this schema.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig group_MemberDaoConfig;
    private final DaoConfig dBMessageDaoConfig;

    private final ContactDao contactDao;
    private final GroupsDao groupsDao;
    private final Group_MemberDao group_MemberDao;
    private final DBMessageDao dBMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so sessions built from the
        // same map do not share cached entities. The map must hold an entry for each of the four
        // DAO classes, or get returns null and the clone call throws.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        group_MemberDaoConfig = daoConfigMap.get(Group_MemberDao.class).clone();
        group_MemberDaoConfig.initIdentityScope(type);

        dBMessageDaoConfig = daoConfigMap.get(DBMessageDao.class).clone();
        dBMessageDaoConfig.initIdentityScope(type);

        contactDao = new ContactDao(contactDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        group_MemberDao = new Group_MemberDao(group_MemberDaoConfig, this);
        dBMessageDao = new DBMessageDao(dBMessageDaoConfig, this);

        // Maps each entity class to its DAO, which the session's generic insert, load and delete
        // calls use to find it.
        registerDao(Contact.class, contactDao);
        registerDao(Groups.class, groupsDao);
        registerDao(Group_Member.class, group_MemberDao);
        registerDao(DBMessage.class, dBMessageDao);
    }
    
    public void clear() {
        contactDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        group_MemberDaoConfig.getIdentityScope().clear();
        dBMessageDaoConfig.getIdentityScope().clear();
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public Group_MemberDao getGroup_MemberDao() {
        return group_MemberDao;
    }

    public DBMessageDao getDBMessageDao() {
        return dBMessageDao;
    }

}
