// Stand-in for the LitePal library: the SQLite work. One table per entity class (its simple name), an auto id column,
// and a column per String/int/long/boolean/double/float field; values go in as SQL parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataHandler {
    /**
     * The name is fixed here, whereas LitePal takes it from dbname in litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final Set<Class<?>> created = new HashSet<>();
    private static Context context;
    private static SQLiteDatabase db;

    private DataHandler() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static synchronized SQLiteDatabase table(Class<?> cls) {
        if (db == null) {
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        if (created.add(cls)) {
            // Tables are made only as each class is first used and are never altered, whereas
            // LitePal creates the tables listed in litepal.xml and upgrades them when the version
            // rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(cls)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(cls)) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String name(Class<?> cls) {
        return '"' + cls.getSimpleName() + '"';
    }

    /**
     * Fields named id are dropped here, so they are never saved and keep their default after find,
     * whereas LitePal maps such a field to the id column and fills it.
     */
    private static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = cls; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // A field named id would clash with the auto id column.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && sqlType(f.getType()) != null && !"id".equalsIgnoreCase(f.getName())) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        // Any other field type is left out of the table here, whereas LitePal also stores types
        // such as Date and byte[].
        return null;
    }

    private static String where(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static <T> List<T> find(Class<T> cls, String[] conditions) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = fields(cls);
        try (Cursor cursor = table(cls).query(name(cls), null, where(conditions), args(conditions), null, null, "id")) {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(row, read(cursor, i, f.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getFloat(i);
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            Object v = f.get(entity);
            String n = f.getName();
            if (v == null) {
                values.putNull(n);
            } else if (v instanceof String) {
                values.put(n, (String) v);
            } else if (v instanceof Boolean) {
                values.put(n, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(n, ((Number) v).doubleValue());
            } else {
                values.put(n, ((Number) v).longValue());
            }
        }
        return values;
    }

    static boolean saveOrUpdate(Object entity, String[] conditions) {
        Class<?> cls = entity.getClass();
        try {
            SQLiteDatabase database = table(cls);
            ContentValues values = values(entity);
            if (conditions.length > 0 && database.update(name(cls), values, where(conditions), args(conditions)) > 0) {
                return true;
            }
            return database.insert(name(cls), null, values) != -1;
        } catch (SQLException | IllegalAccessException e) {
            return false;
        }
    }

    public static int deleteAll(Class<?> cls, String[] conditions) {
        return table(cls).delete(name(cls), where(conditions), args(conditions));
    }
}
