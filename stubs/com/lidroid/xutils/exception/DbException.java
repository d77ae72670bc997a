// Stand-in for the xUtils 2 database (not served by any registry): a small ORM over android.database.sqlite, written from the app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    /**
     * Only the cause constructor exists here; xUtils' DbException also has message constructors.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
