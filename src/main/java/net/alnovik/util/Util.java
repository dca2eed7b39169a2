/*
 * isEmpty and notEmpty delegate to empty, so all three share one meaning of blank, whitespace
 * included.
 */
package net.alnovik.util;

public class Util {
    /**
     * True for null, "" and blank strings.
     */
    public static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return empty(s);
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }
}
