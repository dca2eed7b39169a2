// Stand-in for xUtils 2.x's com.lidroid.xutils.exception.DbException, written for this project.
package com.lidroid.xutils.exception;

/** A failed database call of DbUtils. */
public class DbException extends Exception {
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
