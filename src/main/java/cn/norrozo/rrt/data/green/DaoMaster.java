/*
 * Ties the four greenDAO DAOs to one SQLite database. createAllTables and dropAllTables run each
 * DAO's table statement in turn, the constructor registers each DAO's config, and newSession
 * passes those configs to a DaoSession over the same database.
 */
package cn.norrozo.rrt.data.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 384): knows all DAOs and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; when the stored version differs,
     * SQLiteOpenHelper calls onUpgrade, which OpenHelper leaves abstract for its subclasses.
     */
    public static final int SCHEMA_VERSION = 384;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ContactDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        Group_MemberDao.createTable(db, ifNotExists);
        DBMessageDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContactDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
        Group_MemberDao.dropTable(db, ifExists);
        DBMessageDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database has no tables yet, so plain CREATE TABLE statements are used
            // (ifNotExists false).
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContactDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(Group_MemberDao.class);
        registerDaoClass(DBMessageDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key returns the same entity
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
