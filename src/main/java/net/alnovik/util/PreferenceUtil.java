package net.alnovik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file: init names the file, then values are read and written by key.
 */
public class PreferenceUtil {
    private SharedPreferences sp;

    /**
     * Must run before any get or put: until then sp is null.
     */
    public void init(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes to disk on the calling thread before it returns.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putBool(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBool(String key, boolean def) {
        return sp.getBoolean(key, def);
    }
}
