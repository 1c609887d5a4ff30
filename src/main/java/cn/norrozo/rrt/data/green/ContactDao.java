/*
 * Maps Contact entities to the CONTACT table for greenDAO: createTable and dropTable manage the
 * schema, bindValues writes an entity into a prepared statement, and readKey and the two
 * readEntity methods rebuild keys and entities from cursor rows. Properties, the CREATE TABLE
 * text, the 1-based bind indices and the 0-based cursor offsets share one column order, so a
 * change to one must be made to all. The numeric USER_ID key also serves as the SQLite row id.
 */
package cn.norrozo.rrt.data.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
* DAO for table CONTACT. 
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are column position, Java type, field name, primary-key flag and column name.
         * The position is the cursor offset, and the bind index is one higher; for example, Phone
         * at 7 is bound at index 8.
         */
        public final static Property User_id = new Property(0, long.class, "user_id", true, "USER_ID");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property User_name = new Property(3, String.class, "user_name", false, "USER_NAME");
        public final static Property Role = new Property(4, int.class, "role", false, "ROLE");
        public final static Property True_name = new Property(5, String.class, "true_name", false, "TRUE_NAME");
        /**
         * The boxed Boolean lets a NULL column come back as null rather than false.
         */
        public final static Property Gender = new Property(6, Boolean.class, "gender", false, "GENDER");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property Friend = new Property(8, Boolean.class, "friend", false, "FRIEND");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets a repeat call succeed instead of making execSQL fail on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: user_id
                "\"AVATAR\" TEXT NOT NULL ," + // 1: avatar
                "\"PINYIN\" TEXT NOT NULL ," + // 2: pinyin
                "\"USER_NAME\" TEXT NOT NULL ," + // 3: user_name
                "\"ROLE\" INTEGER NOT NULL ," + // 4: role
                "\"TRUE_NAME\" TEXT," + // 5: true_name
                "\"GENDER\" INTEGER," + // 6: gender
                "\"PHONE\" TEXT," + // 7: phone
                "\"FRIEND\" INTEGER);"); // 8: friend
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    /**
     * The first five columns are bound without null checks, and bindString throws
     * IllegalArgumentException on null, so avatar, pinyin and user_name must be set before insert.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Clears earlier bindings so each optional column skipped below is written as NULL rather
        // than keeping an old value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUser_id());
        stmt.bindString(2, entity.getAvatar());
        stmt.bindString(3, entity.getPinyin());
        stmt.bindString(4, entity.getUser_name());
        stmt.bindLong(5, entity.getRole());
 
        String true_name = entity.getTrue_name();
        if (true_name != null) {
            stmt.bindString(6, true_name);
        }
 
        Boolean gender = entity.getGender();
        if (gender != null) {
            // Stored as 1 for true and 0 for false in an INTEGER column.
            stmt.bindLong(7, gender ? 1L: 0L);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }
 
        Boolean friend = entity.getFriend();
        if (friend != null) {
            stmt.bindLong(9, friend ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which begins at offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, and booleans are read as short, where
        // any nonzero value gives true and 0 gives false.
        Contact entity = new Contact( //
            cursor.getLong(offset + 0), // user_id
            cursor.getString(offset + 1), // avatar
            cursor.getString(offset + 2), // pinyin
            cursor.getString(offset + 3), // user_name
            cursor.getInt(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // true_name
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // gender
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // friend
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites an existing instance in place, using the same offsets and null rules as the
        // constructor path.
        entity.setUser_id(cursor.getLong(offset + 0));
        entity.setAvatar(cursor.getString(offset + 1));
        entity.setPinyin(cursor.getString(offset + 2));
        entity.setUser_name(cursor.getString(offset + 3));
        entity.setRole(cursor.getInt(offset + 4));
        entity.setTrue_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFriend(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // USER_ID is an INTEGER PRIMARY KEY, which SQLite uses as the row id, so rowId equals the
        // bound user_id. For example, inserting user 42 returns row id 42 and the entity keeps 42.
        entity.setUser_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key instead of an exception; otherwise the primitive id is
        // boxed to Long.
        if(entity != null) {
            return entity.getUser_id();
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
