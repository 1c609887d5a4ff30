/*
 * Maps DBMessage entities to the DBMESSAGE table for greenDAO, keyed by the text column
 * MESSAGE_UID. createTable and dropTable manage the schema, bindValues fills a prepared statement
 * from an entity, and readKey and the two readEntity methods rebuild keys and entities from cursor
 * rows. The same column order runs through Properties, the CREATE TABLE text, the 1-based bind
 * indices and the 0-based cursor offsets. Only the last two columns may be NULL.
 */
package cn.norrozo.rrt.data.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
* DAO for table DBMESSAGE. 
*/
public class DBMessageDao extends AbstractDao<DBMessage, String> {

    public static final String TABLENAME = "DBMESSAGE";

    /**
     * Properties of entity DBMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Message_uid = new Property(0, String.class, "message_uid", true, "MESSAGE_UID");
        public final static Property Single_chat = new Property(1, boolean.class, "single_chat", false, "SINGLE_CHAT");
        public final static Property User_from = new Property(2, long.class, "user_from", false, "USER_FROM");
        public final static Property User_to = new Property(3, long.class, "user_to", false, "USER_TO");
        public final static Property Aite = new Property(4, String.class, "aite", false, "AITE");
        public final static Property Content_type = new Property(5, int.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        /**
         * Declared as java.util.Date but stored in an INTEGER column as epoch milliseconds.
         */
        public final static Property Create_time = new Property(8, java.util.Date.class, "create_time", false, "CREATE_TIME");
        public final static Property User_from_name = new Property(9, String.class, "user_from_name", false, "USER_FROM_NAME");
        public final static Property User_from_avatar = new Property(10, String.class, "user_from_avatar", false, "USER_FROM_AVATAR");
    };


    public DBMessageDao(DaoConfig config) {
        super(config);
    }
    
    public DBMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Adding IF NOT EXISTS makes a repeat call a no-op rather than an error from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBMESSAGE\" (" + //
                "\"MESSAGE_UID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: message_uid
                "\"SINGLE_CHAT\" INTEGER NOT NULL ," + // 1: single_chat
                "\"USER_FROM\" INTEGER NOT NULL ," + // 2: user_from
                "\"USER_TO\" INTEGER NOT NULL ," + // 3: user_to
                "\"AITE\" TEXT NOT NULL ," + // 4: aite
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: content_type
                "\"CONTENT\" TEXT NOT NULL ," + // 6: content
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 8: create_time
                "\"USER_FROM_NAME\" TEXT," + // 9: user_from_name
                "\"USER_FROM_AVATAR\" TEXT);"); // 10: user_from_avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBMESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * The nine NOT NULL columns are bound without null checks. message_uid, aite and content must
     * be non-null because bindString throws IllegalArgumentException on null, and create_time must
     * be non-null for getTime.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBMessage entity) {
        // Resets all parameters so an unset sender name or avatar is written as NULL instead of a
        // value left from an earlier binding.
        stmt.clearBindings();
        stmt.bindString(1, entity.getMessage_uid());
        // single_chat is stored as 1 for true and 0 for false.
        stmt.bindLong(2, entity.getSingle_chat() ? 1L: 0L);
        stmt.bindLong(3, entity.getUser_from());
        stmt.bindLong(4, entity.getUser_to());
        stmt.bindString(5, entity.getAite());
        stmt.bindLong(6, entity.getContent_type());
        stmt.bindString(7, entity.getContent());
        stmt.bindLong(8, entity.getStatus());
        // Stored as milliseconds since the epoch, and readEntity rebuilds the Date from the same
        // number, so the round trip keeps millisecond precision.
        stmt.bindLong(9, entity.getCreate_time().getTime());
 
        String user_from_name = entity.getUser_from_name();
        if (user_from_name != null) {
            stmt.bindString(10, user_from_name);
        }
 
        String user_from_avatar = entity.getUser_from_avatar();
        if (user_from_avatar != null) {
            stmt.bindString(11, user_from_avatar);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of this entity's block at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBMessage readEntity(Cursor cursor, int offset) {
        // Builds a new instance. single_chat is true for any nonzero stored value, create_time is
        // rebuilt from its millisecond count, and only columns 9 and 10 are checked for NULL.
        DBMessage entity = new DBMessage( //
            cursor.getString(offset + 0), // message_uid
            cursor.getShort(offset + 1) != 0, // single_chat
            cursor.getLong(offset + 2), // user_from
            cursor.getLong(offset + 3), // user_to
            cursor.getString(offset + 4), // aite
            cursor.getInt(offset + 5), // content_type
            cursor.getString(offset + 6), // content
            cursor.getInt(offset + 7), // status
            new java.util.Date(cursor.getLong(offset + 8)), // create_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_from_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // user_from_avatar
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBMessage entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and conversions as the
        // constructor path.
        entity.setMessage_uid(cursor.getString(offset + 0));
        entity.setSingle_chat(cursor.getShort(offset + 1) != 0);
        entity.setUser_from(cursor.getLong(offset + 2));
        entity.setUser_to(cursor.getLong(offset + 3));
        entity.setAite(cursor.getString(offset + 4));
        entity.setContent_type(cursor.getInt(offset + 5));
        entity.setContent(cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setCreate_time(new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUser_from_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_from_avatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBMessage entity, long rowId) {
        // The key is the caller-supplied message_uid, so the SQLite row id is ignored and nothing
        // on the entity changes.
        return entity.getMessage_uid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBMessage entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getMessage_uid();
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
