package cn.norrozo.rrt.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norrozo.rrt.data.green.DaoMaster;
import cn.norrozo.rrt.data.green.DaoSession;

/**
 * Holds one per-user database, stored in a file named "rrt-green-384-" followed by the user id,
 * and hands out greenDAO sessions for it.
 */
public class DBHelper {
    private long userId;
    private Context context;

    @SuppressWarnings("FieldCanBeLocal")
    private SQLiteDatabase _db = null;
    @SuppressWarnings("FieldCanBeLocal")
    private DaoSession _session = null;

    public DBHelper(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Opens the database once and caches it, but wraps it in a new DaoMaster on every call. If
     * opening fails, its error reaches the caller, _db stays null and the next call tries again.
     */
    private DaoMaster getMaster() {
        if (_db == null) {
            _db = getDatabase("rrt-green-384-" + userId, false);
        }
        return new DaoMaster(_db);
    }


    /**
     * True gives a fresh session with its own entity cache on each call. False returns one shared
     * session that is created on first use.
     */
    public DaoSession getSession(boolean newSession) {
        if (newSession) {
            return getMaster().newSession();
        }
        if (_session == null) {
            DaoSession session = getMaster().newSession();
            if (_db == null) {
                return session;
            }
            _session = session;
        }
        return _session;
    }

    /**
     * Any Exception or Error thrown while opening propagates to the caller.
     */
    private synchronized SQLiteDatabase getDatabase(String databaseName, boolean isReadable) {
        try {
            SQLiteOpenHelper helper = new MyOpenHelper(context, databaseName, null);
            if (isReadable) {
                return helper.getReadableDatabase();
            }
            return helper.getWritableDatabase();
        } catch (Exception e) {
            throw e;
        } catch (Error e) {
            throw e;
        }
    }

    private class MyOpenHelper extends DaoMaster.OpenHelper {

        public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            super.onCreate(db);

        }

        /**
         * A schema version change runs no migration here; existing tables are left as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
