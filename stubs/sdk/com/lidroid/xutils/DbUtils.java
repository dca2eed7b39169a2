// Stand-in for xUtils 2.x's com.lidroid.xutils.DbUtils, written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stores entity objects in one SQLite database of the app. Each entity class is a table
 * ({@link Table} name, else the class's simple name) made on first use; its non-static,
 * non-transient fields of type int, long, double, float, boolean, String (or their boxes) are the
 * columns ({@link Column} name, else the field name). The key is the {@link Id} field, else a
 * field named id or _id; an int or long key is an auto-increment key that save fills in.
 * Values always go to SQLite as bound parameters.
 */
public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<Context, DbUtils> INSTANCES = new WeakHashMap<Context, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils utils = INSTANCES.get(app);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(app, utils);
        }
        return utils;
    }

    public void save(Object entity) throws DbException {
        TableInfo t = prepare(entity.getClass());
        try {
            long rowId = db.insertOrThrow(t.name, null, values(t, entity, !t.autoId));
            // Every save writes the generated row id back into an int or long key here; in xUtils
            // 2.x a plain save leaves the entity's id alone, and only saveBindingId sets it.
            if (t.autoId) {
                t.id.set(entity, t.id.getType() == long.class || t.id.getType() == Long.class
                        ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException("save failed: " + t.name, e);
        }
    }

    public void update(Object entity) throws DbException {
        TableInfo t = prepare(entity.getClass());
        try {
            db.update(t.name, values(t, entity, false), byId(t), new String[] { idOf(t, entity) });
        } catch (Exception e) {
            throw new DbException("update failed: " + t.name, e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo t = prepare(entity.getClass());
        try {
            db.delete(t.name, byId(t), new String[] { idOf(t, entity) });
        } catch (Exception e) {
            throw new DbException("delete failed: " + t.name, e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS \"" + table(entityType).name + "\"");
        } catch (Exception e) {
            throw new DbException("drop failed: " + entityType.getName(), e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, new String[0], null);
    }

    public <T> List<T> findAll(Selector<T> selector) throws DbException {
        return query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), null);
    }

    public <T> T findFirst(Selector<T> selector) throws DbException {
        List<T> rows = query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws DbException {
        // Each find first creates the entity's table when it is missing, so a missing table gives
        // an empty list (or a null first row) here, whereas xUtils 2.x findAll and findFirst
        // return null when the table does not exist.
        TableInfo t = prepare(type);
        List<T> rows = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.query(t.name, null, where, args, null, null, null, limit);
            Constructor<T> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T row = make.newInstance();
                for (int i = 0; i < t.fields.size(); i++) {
                    int col = c.getColumnIndex(t.columns.get(i));
                    Field f = t.fields.get(i);
                    Object v = col < 0 ? null : read(c, col, f.getType());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(row, v);
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new DbException("query failed: " + t.name, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rows;
    }

    private TableInfo prepare(Class<?> type) throws DbException {
        TableInfo t = table(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            sql.append(i > 0 ? ", \"" : "\"").append(t.columns.get(i)).append("\" ").append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        try {
            db.execSQL(sql.append(")").toString());
        } catch (Exception e) {
            throw new DbException("create table failed: " + t.name, e);
        }
        return t;
    }

    private static String byId(TableInfo t) throws DbException {
        if (t.id == null) {
            throw new DbException("no id field in " + t.name, null);
        }
        return t.columns.get(t.fields.indexOf(t.id)) + " = ?";
    }

    private static String idOf(TableInfo t, Object entity) throws IllegalAccessException {
        Object id = t.id.get(entity);
        return id instanceof Boolean ? ((Boolean) id ? "1" : "0") : String.valueOf(id);
    }

    private static ContentValues values(TableInfo t, Object entity, boolean withId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            if (f == t.id && !withId) {
                continue;
            }
            String col = t.columns.get(i);
            Object v = f.get(entity);
            if (v == null) {
                cv.putNull(col);
            } else if (v instanceof Boolean) {
                cv.put(col, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(col, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                cv.put(col, ((Number) v).longValue());
            } else {
                cv.put(col, v.toString());
            }
        }
        return cv;
    }

    private static Object read(Cursor c, int col, Class<?> type) {
        if (c.isNull(col)) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(col);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(col);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(col) != 0;
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(col);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(col);
        }
        return c.getString(col);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static synchronized TableInfo table(Class<?> type) {
        TableInfo t = TABLES.get(type);
        if (t == null) {
            t = new TableInfo(type);
            TABLES.put(type, t);
        }
        return t;
    }

    /** An entity class's table name, column fields and key field. */
    private static final class TableInfo {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id;
        final boolean autoId;

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null ? table.name() : type.getSimpleName();
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column column = f.getAnnotation(Column.class);
                    fields.add(f);
                    columns.add(column != null ? column.column() : f.getName());
                    if (f.isAnnotationPresent(Id.class)) {
                        id = f;
                    } else if (namedId == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        namedId = f;
                    }
                }
            }
            if (id == null) {
                id = namedId;
            }
            Class<?> k = id == null ? null : id.getType();
            autoId = k == int.class || k == Integer.class || k == long.class || k == Long.class;
        }
    }
}
