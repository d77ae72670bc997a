// Stand-in for the xUtils 2 database (not served by any registry): a small ORM over android.database.sqlite, written from the app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND. Values are bound as parameters; booleans are stored as 1/0, and a null
 * value becomes IS NULL (or IS NOT NULL for "!=").
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("!=".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            // Every op binds one string, so IN or BETWEEN with a list is not expanded, unlike
            // xUtils' WhereBuilder.
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    public String toSql() {
        return sql.toString();
    }

    public String[] args() {
        return args.toArray(new String[args.size()]);
    }
}
