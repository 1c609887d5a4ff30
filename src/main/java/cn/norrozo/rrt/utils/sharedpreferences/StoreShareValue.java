/*
 * Static helpers that open the named private SharedPreferences file on each call and read or write
 * one key in it, with writes going through apply. Objects become Java serialization bytes, then
 * Base64 text, and are stored as an ordinary string, so getObject must use the same key and file
 * name that putObject used. getAll turns every stored value into its string form.
 */
package cn.norrozo.rrt.utils.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in the named SharedPreferences file; objects are stored serialized, as Base64 text.
 */
public class StoreShareValue {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, Context context, String name) {
        // apply() returns at once and writes to disk in the background; a read right after still
        // sees the new value from the in-memory copy.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context, String name) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void putInt(String key, int value, Context context, String name) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context, String name) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static void putLong(String key, long value, Context context, String name) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context, String name) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context, String name) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context, String name) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void putObject(String key, Object value, Context context, String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream into the buffer before its bytes are taken; a
            // value that is not Serializable throws an IOException here, so nothing is stored and
            // the trace is printed.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT), context, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the file name before the context, unlike the other methods.
     */
    public static Object getObject(String key, String name, Context context) {
        String text = getString(key, null, context, name);
        // A missing key gives null, as does a stream that fails to read or names an unknown class,
        // so null can't tell an absent key from an unreadable one.
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static Map<String, String> getAll(Context context, String name) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context, name).getAll().entrySet()) {
            // String.valueOf turns each type into text, e.g. an int 3 into "3", and a stored
            // object into its Base64 string.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    public static void clearAll(Context context, String name) {
        // Removes every key of this one file only.
        prefs(context, name).edit().clear().apply();
    }
}
