/*
 * Stand-in for the LitePal ORM, written for this project: the object store behind LitePal and
 * LitePalSupport. One SQLite table per entity class, named after the class and created when the
 * class is first used, with an auto "id" primary key and a column per non-static, non-transient
 * field of type int, long, boolean, float, double or String, following its @Column settings.
 * Conditions are LitePal style (a where clause with ? placeholders, then its parameters) and are
 * always bound as parameters. A null field is left out of the values written, so its column keeps
 * its default (or, on update, its old value).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Store {
    /**
     * The name and version 1 are fixed in this stub; LitePal itself takes the database name and
     * version from litepal.xml in the assets folder.
     */
    private static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper helper;
    /** Entity classes whose table is known to exist in the current database. */
    private static final Set<Class<?>> created = new HashSet<>();

    private Store() {
    }

    public static void init(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created per entity class on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        synchronized (created) {
            created.clear();
        }
    }

    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy) {
        SQLiteDatabase db = open(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), null, where(conditions), args(conditions),
                null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor, modelClass));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        return open(modelClass).delete(modelClass.getSimpleName(), where(conditions), args(conditions));
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(open(modelClass), modelClass.getSimpleName());
    }

    static boolean save(LitePalSupport obj) {
        SQLiteDatabase db = open(obj.getClass());
        String table = obj.getClass().getSimpleName();
        ContentValues values = values(obj);
        try {
            if (obj.id > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(obj.id)}) > 0;
            }
            long id = db.insertOrThrow(table, null, values);
            obj.id = id;
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    static boolean saveOrUpdate(LitePalSupport obj, String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return save(obj);
        }
        SQLiteDatabase db = open(obj.getClass());
        String table = obj.getClass().getSimpleName();
        long firstId = 0;
        Cursor cursor = db.query(table, new String[]{"id"}, where(conditions), args(conditions),
                null, null, "id");
        try {
            if (cursor.moveToFirst()) {
                firstId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (firstId == 0) {
            return save(obj);
        }
        try {
            int rows = db.update(table, values(obj), where(conditions), args(conditions));
            obj.id = firstId;
            return rows > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The database, with the class's table and indexes created if this is their first use. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = helper.getWritableDatabase();
        synchronized (created) {
            if (!created.contains(modelClass)) {
                String table = modelClass.getSimpleName();
                // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added
                // to a class later gets no column here. LitePal, by contrast, adds such columns
                // when the version in litepal.xml is raised.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                List<String> indexed = new ArrayList<>();
                for (Field field : fields(modelClass)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        if (column.unique()) {
                            sql.append(" UNIQUE");
                        }
                        if (!column.nullable()) {
                            sql.append(" NOT NULL");
                        }
                        if (!column.defaultValue().isEmpty()) {
                            // DDL takes no parameters: the annotation's literal is quoted instead
                            sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
                        }
                        if (column.index()) {
                            indexed.add(field.getName());
                        }
                    }
                }
                db.execSQL(sql.append(')').toString());
                for (String name : indexed) {
                    db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + name + " ON " + table + " (" + name + ")");
                }
                created.add(modelClass);
            }
        }
        return db;
    }

    /** The stored fields: non-static, non-transient, of a supported type, up to LitePalSupport. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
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

    /**
     * Only these six primitive and String types become columns. LitePal also stores types such as
     * boxed numbers and Date, which are skipped here.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues values(Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(obj.getClass())) {
                Object value = field.get(obj);
                String name = field.getName();
                if (value == null) {
                    continue;
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** An object built by its no-arg constructor from the cursor's current row, with its id. */
    private static <T> T read(Cursor cursor, Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Field field : fields(modelClass)) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(obj, cursor.getInt(i));
                } else if (type == long.class) {
                    field.setLong(obj, cursor.getLong(i));
                } else if (type == boolean.class) {
                    field.setBoolean(obj, cursor.getInt(i) != 0);
                } else if (type == float.class) {
                    field.setFloat(obj, cursor.getFloat(i));
                } else if (type == double.class) {
                    field.setDouble(obj, cursor.getDouble(i));
                } else {
                    field.set(obj, cursor.getString(i));
                }
            }
            if (obj instanceof LitePalSupport) {
                ((LitePalSupport) obj).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
