/*
 * Maps Group_Member entities to the GROUP__MEMBER table for greenDAO, keyed by the text column
 * USER_GROUP_ID, with every column declared NOT NULL. createTable and dropTable manage the schema,
 * bindValues writes an entity into a prepared statement, and readKey and the two readEntity
 * methods rebuild keys and entities from cursor rows. Properties, the CREATE TABLE text, the
 * 1-based bind indices and the 0-based cursor offsets all share one column order.
 */
package cn.norrozo.rrt.data.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
* DAO for table GROUP__MEMBER. 
*/
public class Group_MemberDao extends AbstractDao<Group_Member, String> {

    /**
     * The table name has a double underscore and must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "GROUP__MEMBER";

    /**
     * Properties of entity Group_Member.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Positions run from 0 to 8 and equal the cursor offset used in readEntity. The bind index
         * is one higher; for example, Role at 7 is bound at index 8.
         */
        public final static Property User_group_id = new Property(0, String.class, "user_group_id", true, "USER_GROUP_ID");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
        public final static Property User_name = new Property(4, String.class, "user_name", false, "USER_NAME");
        public final static Property Group_id = new Property(5, String.class, "group_id", false, "GROUP_ID");
        public final static Property Group_namee = new Property(6, String.class, "group_namee", false, "GROUP_NAMEE");
        public final static Property Role = new Property(7, int.class, "role", false, "ROLE");
        /**
         * A primitive boolean, stored as 1 or 0 in an INTEGER column.
         */
        public final static Property Not_login = new Property(8, boolean.class, "not_login", false, "NOT_LOGIN");
    };


    public Group_MemberDao(DaoConfig config) {
        super(config);
    }
    
    public Group_MemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP__MEMBER\" (" + //
                "\"USER_GROUP_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: user_group_id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: user_id
                "\"AVATAR\" TEXT NOT NULL ," + // 2: avatar
                "\"PINYIN\" TEXT NOT NULL ," + // 3: pinyin
                "\"USER_NAME\" TEXT NOT NULL ," + // 4: user_name
                "\"GROUP_ID\" TEXT NOT NULL ," + // 5: group_id
                "\"GROUP_NAMEE\" TEXT NOT NULL ," + // 6: group_namee
                "\"ROLE\" INTEGER NOT NULL ," + // 7: role
                "\"NOT_LOGIN\" INTEGER NOT NULL );"); // 8: not_login
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP__MEMBER\"";
        db.execSQL(sql);
    }

    /**
     * All nine columns are bound without null checks. bindString throws IllegalArgumentException
     * on null, so each String field of the entity must be set before insert.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group_Member entity) {
        // Resets any values left on the statement before the nine fresh bindings.
        stmt.clearBindings();
        stmt.bindString(1, entity.getUser_group_id());
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindString(3, entity.getAvatar());
        stmt.bindString(4, entity.getPinyin());
        stmt.bindString(5, entity.getUser_name());
        stmt.bindString(6, entity.getGroup_id());
        stmt.bindString(7, entity.getGroup_namee());
        stmt.bindLong(8, entity.getRole());
        stmt.bindLong(9, entity.getNot_login() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Group_Member readEntity(Cursor cursor, int offset) {
        // Builds a new instance without null checks, since no column may hold NULL. not_login
        // becomes true for any nonzero value.
        Group_Member entity = new Group_Member( //
            cursor.getString(offset + 0), // user_group_id
            cursor.getLong(offset + 1), // user_id
            cursor.getString(offset + 2), // avatar
            cursor.getString(offset + 3), // pinyin
            cursor.getString(offset + 4), // user_name
            cursor.getString(offset + 5), // group_id
            cursor.getString(offset + 6), // group_namee
            cursor.getInt(offset + 7), // role
            cursor.getShort(offset + 8) != 0 // not_login
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group_Member entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor path.
        entity.setUser_group_id(cursor.getString(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setAvatar(cursor.getString(offset + 2));
        entity.setPinyin(cursor.getString(offset + 3));
        entity.setUser_name(cursor.getString(offset + 4));
        entity.setGroup_id(cursor.getString(offset + 5));
        entity.setGroup_namee(cursor.getString(offset + 6));
        entity.setRole(cursor.getInt(offset + 7));
        entity.setNot_login(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Group_Member entity, long rowId) {
        // The key is the caller-supplied user_group_id, so the row id from the insert is not used.
        return entity.getUser_group_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Group_Member entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getUser_group_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
