// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (not served by any registry): a small working
// object store on SQLite. Each entity class gets a table (created on first use) with one column per
// plain field (text, numbers, booleans, Date); a field named "id" or "_id" of an integer type is the
// auto-increment key. Values always travel as SQL parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static DbUtils instance;

    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || !instance.db.isOpen()
                || !app.getDatabasePath(DB_NAME).getPath().equals(instance.db.getPath())) {
            instance = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
        }
        return instance;
    }

    /** Updates the row with the entity's id, or inserts it (then the entity gets the new id). */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            long idValue = id == null ? 0 : idOf(entity, id);
            if (idValue != 0 && exists(entity.getClass(), id, idValue)) {
                db.update(table(entity.getClass()), values(entity, id), quote(id.getName()) + "=?",
                        new String[]{String.valueOf(idValue)});
            } else {
                insert(entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity and sets its id field to the new row's id; true when the row was written. */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        try {
            return insert(entity) != -1;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        Class<?> type = selector.getEntityType();
        try {
            table(type);
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Object[] condition : selector.getConditions()) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append(quote((String) condition[0])).append(' ').append(condition[1]).append(" ?");
                args.add(sqlArg(condition[2]));
            }
            Cursor cursor = db.query(table(type), null, where.length() == 0 ? null : where.toString(),
                    args.toArray(new String[0]), null, null, null);
            try {
                while (cursor.moveToNext()) {
                    result.add((T) read(type, cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            Field id = idField(entityType);
            if (id == null) {
                return;
            }
            db.delete(table(entityType), quote(id.getName()) + "=?", new String[]{sqlArg(idValue)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private long insert(Object entity) throws ReflectiveOperationException {
        Field id = idField(entity.getClass());
        ContentValues values = values(entity, id);
        if (id != null && idOf(entity, id) != 0) {
            values.put(quote(id.getName()), idOf(entity, id));
        }
        long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
        if (id != null && rowId != -1) {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        }
        return rowId;
    }

    private boolean exists(Class<?> type, Field id, long idValue) {
        Cursor cursor = db.query(table(type), new String[]{quote(id.getName())}, quote(id.getName()) + "=?",
                new String[]{String.valueOf(idValue)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The table name of an entity class, creating the table the first time. */
    private String table(Class<?> type) {
        // Only the class name sets the table name here. xUtils takes the name from its @Table
        // annotation when the class carries one; this class never reads that annotation.
        String name = quote(type.getName().replace('.', '_').replace('$', '_'));
        if (createdTables.add(type)) {
            Field id = idField(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            if (id != null) {
                sql.append(quote(id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            for (Field field : columns(type)) {
                if (field.equals(id)) {
                    continue;
                }
                if (sql.charAt(sql.length() - 1) != '(') {
                    sql.append(", ");
                }
                sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            boolean integral = t == int.class || t == Integer.class || t == long.class || t == Long.class;
            if (integral && (field.getName().equals("id") || field.getName().equals("_id"))) {
                return field;
            }
        }
        return null;
    }

    private static long idOf(Object entity, Field id) throws IllegalAccessException {
        Object value = id.get(entity);
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static ContentValues values(Object entity, Field id) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (field.equals(id)) {
                continue;
            }
            String column = quote(field.getName());
            Object value = field.get(entity);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(column, ((Date) value).getTime());
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private static Object read(Class<?> type, Cursor cursor) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            }
        }
        return entity;
    }

    private static String sqlArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
