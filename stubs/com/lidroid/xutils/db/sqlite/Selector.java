// Stand-in for the xUtils 2 database (not served by any registry): a small ORM over android.database.sqlite, written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity table: conditions, one sort column and a row limit. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        // A later call replaces this sort, while xUtils' Selector keeps each orderBy call as
        // another sort key.
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL after the table name; a limit below 0 means the selector's own limit. */
    public String clauses(int limit) {
        if (limit < 0) limit = this.limit;
        return (where == null ? "" : " WHERE " + where.toSql()) + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit < 0 ? "" : " LIMIT " + limit);
    }

    public String[] args() {
        return where == null ? new String[0] : where.args();
    }
}
