/*
 * Callers pass the pieces of a message instead of joining them. Each level method builds the line
 * with join.
 */
package net.alnovik.util;

import android.util.Log;

/**
 * Logs its arguments joined into one line under the tag "XLog".
 */
public class XLog {
    private static final String TAG = "XLog";

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        // Pieces are appended with no separator, so d("id", 5) logs "id5"; a null piece appears as
        // "null".
        for (Object o : args) {
            sb.append(o);
        }
        return sb.toString();
    }
}
