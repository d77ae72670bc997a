// Stand-in for the xUtils 2 database (not served by any registry): a small ORM over android.database.sqlite, written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared database file ("xUtils.db") per app. Each entity class maps to a table named after the
 * class (dots replaced by '_'), created on first use, with one column per non-static, non-@Transient
 * field of a supported type. The key is the @Id field, else a field named "id" or "_id"; an int/long
 * key auto-increments unless @NoAutoIncrement, and save() writes the new id back. Update never
 * changes the key column.
 */
public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath("xUtils.db").getAbsolutePath();
        DbUtils dbUtils = INSTANCES.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
            INSTANCES.put(path, dbUtils);
        }
        return dbUtils;
    }

    /**
     * save writes the generated id back into the entity's key field. In xUtils 2, plain save
     * leaves the key unset, and saveBindingId does that.
     */
    public void save(Object entity) throws DbException {
        Table table = table(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field f : table.fields) {
                if (f == table.id && table.autoId) continue;
                names.append(names.length() == 0 ? "\"" : ",\"").append(f.getName()).append('"');
                marks.append(marks.length() == 0 ? "?" : ",?");
                values.add(f.get(entity));
            }
            SQLiteStatement st = db.compileStatement("INSERT INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")");
            bind(st, values, new String[0]);
            long rowId = st.executeInsert();
            st.close();
            if (table.autoId) {
                if (table.id.getType() == int.class || table.id.getType() == Integer.class) table.id.set(entity, (int) rowId);
                else table.id.set(entity, rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * update takes no list of column names, so every stored column except the key is rewritten,
     * while xUtils 2's update(entity, whereBuilder, String...) can limit the columns.
     */
    public void update(Object entity, WhereBuilder whereBuilder) throws DbException {
        Table table = table(entity.getClass());
        StringBuilder sets = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        try {
            for (Field f : table.fields) {
                if (f == table.id) continue;
                sets.append(sets.length() == 0 ? "\"" : ",\"").append(f.getName()).append("\"=?");
                values.add(f.get(entity));
            }
            execute("UPDATE \"" + table.name + "\" SET " + sets + " WHERE " + whereBuilder.toSql(), values, whereBuilder.args());
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * For a table that has never existed, this returns an empty list, because table() creates it
     * first; xUtils 2 returns null from findAll in that case.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, -1);
    }

    public long count(Selector selector) throws DbException {
        Table table = table(selector.getEntityType());
        try {
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM \"" + table.name + "\"" + selector.clauses(-1), selector.args());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        execute("DELETE FROM \"" + table(entityType).name + "\" WHERE " + whereBuilder.toSql(), new ArrayList<Object>(), whereBuilder.args());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM \"" + table(entityType).name + "\"", new ArrayList<Object>(), new String[0]);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        Table table = table(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + table.name + "\"" + selector.clauses(limit), selector.args());
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field f : table.fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) f.set(entity, read(cursor, i, f.getType()));
                }
                result.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    private void execute(String sql, List<Object> values, String[] whereArgs) throws DbException {
        try {
            SQLiteStatement st = db.compileStatement(sql);
            bind(st, values, whereArgs);
            st.executeUpdateDelete();
            st.close();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement st, List<Object> values, String[] whereArgs) {
        int i = 1;
        for (Object v : values) {
            if (v == null) st.bindNull(i);
            else if (v instanceof Boolean) st.bindLong(i, (Boolean) v ? 1 : 0);
            else if (v instanceof Float || v instanceof Double) st.bindDouble(i, ((Number) v).doubleValue());
            else if (v instanceof Number) st.bindLong(i, ((Number) v).longValue());
            else if (v instanceof byte[]) st.bindBlob(i, (byte[]) v);
            else st.bindString(i, v.toString());
            i++;
        }
        for (String arg : whereArgs) st.bindString(i++, arg);
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) return c.getString(i);
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
        if (type == short.class || type == Short.class) return c.getShort(i);
        if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        return c.getBlob(i);
    }

    /** The SQLite type of a supported field type, or null for a type that is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Boolean.class
                || type == Short.class || type == Byte.class) return type == char.class ? null : "INTEGER";
        return null;
    }

    /** The table of an entity class, created in this database on first use. */
    private Table table(Class<?> type) throws DbException {
        Table table;
        synchronized (TABLES) {
            table = TABLES.get(type);
            if (table == null) {
                table = new Table(type);
                TABLES.put(type, table);
            }
        }
        synchronized (created) {
            if (!created.contains(type)) {
                try {
                    db.execSQL(table.createSql());
                } catch (RuntimeException e) {
                    throw new DbException(e);
                }
                created.add(type);
            }
        }
        return table;
    }

    private static final class Table {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        Field id;
        final boolean autoId;

        Table(Class<?> type) {
            // @Table and @Column are never read: the table is always named from the class and each
            // column from its field, whereas xUtils 2 uses those annotations when they are
            // present.
            name = type.getName().replace('.', '_');
            Field named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)
                            || sqlType(f.getType()) == null) continue;
                    f.setAccessible(true);
                    fields.add(f);
                    if (f.isAnnotationPresent(Id.class)) id = f;
                    else if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) named = f;
                }
            }
            if (id == null) id = named;
            autoId = id != null && !id.isAnnotationPresent(NoAutoIncrement.class)
                    && (id.getType() == int.class || id.getType() == Integer.class || id.getType() == long.class || id.getType() == Long.class);
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i == 0 ? "\"" : ", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
                if (f == id) sql.append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            return sql.append(")").toString();
        }
    }
}
