/*
 * Maps Groups entities to the three-column GROUPS table for greenDAO, keyed by the text GROUP_ID,
 * with all columns NOT NULL. bindValues writes the id, name and type into a prepared statement at
 * indices 1 to 3, and the readEntity methods read them back from cursor offsets 0 to 2. This is
 * the same order as in Properties and createTable.
 */
package cn.norrozo.rrt.data.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
* DAO for table GROUPS. 
*/
public class GroupsDao extends AbstractDao<Groups, String> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Group_id carries the primary-key flag, so it is the column that readKey and getKey work
         * with.
         */
        public final static Property Group_id = new Property(0, String.class, "group_id", true, "GROUP_ID");
        public final static Property Group_name = new Property(1, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Group_type = new Property(2, int.class, "group_type", false, "GROUP_TYPE");
    };


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table and column names are double-quoted, so SQLite reads them as identifiers rather
        // than keywords.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: group_id
                "\"GROUP_NAME\" TEXT NOT NULL ," + // 1: group_name
                "\"GROUP_TYPE\" INTEGER NOT NULL );"); // 2: group_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Nothing here is nullable. bindString throws IllegalArgumentException on null, so
        // group_id and group_name must be set before insert.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGroup_id());
        stmt.bindString(2, entity.getGroup_name());
        stmt.bindLong(3, entity.getGroup_type());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // No isNull checks are needed because every column is NOT NULL.
        Groups entity = new Groups( //
            cursor.getString(offset + 0), // group_id
            cursor.getString(offset + 1), // group_name
            cursor.getInt(offset + 2) // group_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Overwrites an existing instance, using the same offsets as the constructor path.
        entity.setGroup_id(cursor.getString(offset + 0));
        entity.setGroup_name(cursor.getString(offset + 1));
        entity.setGroup_type(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Groups entity, long rowId) {
        // The text key comes from the entity itself, so the insert's row id is discarded.
        return entity.getGroup_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Groups entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getGroup_id();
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
