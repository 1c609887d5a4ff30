/*
 * A key-value store over one private SharedPreferences file, shared through a single instance that
 * is rebuilt whenever the running application object changes. Typed getters fall back to null,
 * false or 0 unless given a default. Each put commits its own edit with apply. clearMe and
 * clearJson delete keys by prefix through removeStartingWith.
 */
package cn.norrozo.rrt.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.UserManager;

/**
 * The app's key-value store, one SharedPreferences file. Keys of one account start with its user
 * id (SharedPreferences.generateKey); cached JSON replies start with "json_".
 */
public class XmlCache {

    private static final String FILE = "xml_cache";
    private static XmlCache instance;

    private final SharedPreferences prefs;
    private final Context context;

    private XmlCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The store of the running application (a new application, as in each test, gets its own). */
    public static synchronized XmlCache getInstance() {
        MyApplication app = MyApplication.getInstance();
        // Comparing the stored context with the current application rebuilds the store after the
        // application object is replaced, so it never keeps reading through an old context.
        if (instance == null || instance.context != app) {
            instance = new XmlCache(app);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but reads through this same prefs object see the
        // new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Removes the signed-in account's own values and cached replies. */
    public void clearMe() {
        String mine = UserManager.INSTANCE.getMyId() + "_";
        // For user id 42 this removes keys starting with "42_" or "json_42_"; the underscore keeps
        // id 4 ("4_") from matching 42's keys.
        removeStartingWith(mine, "json_" + mine);
    }

    /** Removes every cached JSON reply. */
    public void clearJson() {
        removeStartingWith("json_");
    }

    private void removeStartingWith(String... prefixes) {
        List<String> keys = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            for (String prefix : prefixes) {
                if (key.startsWith(prefix)) {
                    keys.add(key);
                    // Stopping at the first matching prefix adds each key only once.
                    break;
                }
            }
        }
        // All removals go into one editor and one apply, so they land as a single edit.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
