/*
 * Creates and upgrades the app's local SQLite file rrt.db at schema version 7, which holds three
 * tables: Contacts, Collections and MessageCache. Every CREATE statement uses IF NOT EXISTS, so
 * onCreate can run against an existing database and only adds the tables that are missing.
 * onUpgrade relies on this by calling onCreate at the end of every upgrade. Only MessageCache has
 * upgrade steps tied to particular versions.
 */
package cn.norrozo.rrt.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "rrt.db";
    /**
     * When this is higher than the version stored in the file, Android calls onUpgrade the next
     * time the database is opened.
     */
    private static final int DB_VERSION = 7;

    /**
     * Lets the caller choose the file name and version; the two-argument constructor below uses
     * rrt.db and version 7.
     */
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Contacts Table
        StringBuilder sb = new StringBuilder();
        // Columns are appended one by one with commas between them; apart from the autoincrement
        // key, the types are loose names such as varchar, long and double, which SQLite accepts by
        // type affinity.
        sb.append("CREATE TABLE IF NOT EXISTS ").append("Contacts").append("(");
        sb.append("_Id integer primary key autoincrement").append(",");
        sb.append("introduction").append(" varchar").append(",");
        sb.append("followsCount").append(" varchar").append(",");
        sb.append("pictureUrl").append(" varchar").append(",");
        sb.append("roles").append(" varchar").append(",");
        sb.append("schools").append(" varchar").append(",");
        sb.append("sex").append(" varchar").append(",");
        sb.append("userId").append(" long").append(",");
        sb.append("userName").append(" varchar");
        sb.append(")");
        db.execSQL(sb.toString());

        // Collections
        StringBuilder cl = new StringBuilder();
        cl.append("CREATE TABLE IF NOT EXISTS ").append("Collections").append("(");
        cl.append("_Id integer primary key autoincrement").append(",");
        cl.append("talkerHeadImage").append(" varchar").append(",");
        cl.append("talkerName").append(" varchar").append(",");
        cl.append("account").append(" double").append(",");
        cl.append("collectionTime").append(" double").append(",");
        cl.append("msgId").append(" double");
        cl.append(")");
        db.execSQL(cl.toString());

        // MessageCache Table
        StringBuilder mc = new StringBuilder();
        mc.append("CREATE TABLE IF NOT EXISTS ").append("MessageCache").append("(");
        mc.append("userid").append(" varchar not null").append(",");// 自己
        mc.append("objectid").append(" varchar not null").append(",");// 对方
        mc.append("fromcln").append(" varchar not null").append(",");// 对方
        mc.append("tocln").append(" varchar not null").append(",");// 自己
        // guid is the primary key, and it is the column DBUtils.updateState matches rows on.
        mc.append("guid").append(" varchar not null primary key").append(",");
        mc.append("errorcln").append(" varchar").append(",");
        mc.append("autoid").append(" long not null").append(",");
        mc.append("mtype").append(" integer not null").append(",");
        mc.append("state").append(" integer not null").append(",");
        mc.append("mctype").append(" integer not null").append(",");
        mc.append("content").append(" varchar").append(",");
        mc.append("audiouri").append(" varchar").append(",");
        mc.append("pictureuri").append(" varchar").append(",");
        mc.append("fileuri").append(" varchar").append(",");
        mc.append("sender").append(" varchar not null").append(",");
        mc.append("receiver").append(" varchar not null").append(",");
        mc.append("sendtime").append(" varchar not null").append(",");
        mc.append("receivetime").append(" varchar").append(",");
        mc.append("pushmsgtype").append(" integer").append(",");
        mc.append("groupid").append(" varchar").append(",");
        mc.append("groupname").append(" varchar").append(",");
        mc.append("grouptype").append(" varchar").append(",");
        mc.append("url").append(" varchar").append(",");
        mc.append("urlpicture").append(" varchar").append(",");
        mc.append("urldescription").append(" varchar");
        mc.append(")");
        db.execSQL(mc.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // At version 4 or earlier, all cached messages are lost: the table is dropped and
            // rebuilt with the full current column set.
            if (oldVersion <= 4) {
                db.execSQL("DROP TABLE IF EXISTS MessageCache");
                onCreate(db);
            } else {
                // The steps add up: upgrading from 5 runs this block and the next one, adding all
                // six columns, while upgrading from 6 adds only the three url columns.
                if (oldVersion <= 5) {
                    db.execSQL("ALTER TABLE MessageCache ADD groupid varchar");
                    db.execSQL("ALTER TABLE MessageCache ADD groupname varchar");
                    db.execSQL("ALTER TABLE MessageCache ADD grouptype integer");
                }

                if (oldVersion <= 6) {
                    db.execSQL("ALTER TABLE MessageCache ADD url varchar");
                    db.execSQL("ALTER TABLE MessageCache ADD urlpicture varchar");
                    db.execSQL("ALTER TABLE MessageCache ADD urldescription integer");
                }

            }
        }

        // Runs after every upgrade path and creates any table still missing; on the drop path this
        // is the second call, and IF NOT EXISTS makes it change nothing.
        onCreate(db);
    }
}
