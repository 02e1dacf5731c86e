/*
 * Reads and writes string and long values in SharedPreferences files opened by name in private
 * mode from the application context, so the Context a caller passes only locates the store. One
 * eagerly built instance serves all callers and keeps no state of its own: each call opens the
 * file again by name. get, getStringOrDefault, save and putValue forward to the two string
 * methods, and the long save forwards to put.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept by file and key: each file is a SharedPreferences file of that name. Strings read
 * back as "" and longs as 0 when nothing is stored.
 */
public class PrefsStore {
    private static final PrefsStore INSTANCE = new PrefsStore();

    public static PrefsStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(String file, Context context) {
        // Going through the application context makes calls made from different screens open the
        // same file for the same name.
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String file, String key, Context context) {
        return prefs(file, context).getString(key, "");
    }

    public void putString(String file, String key, String value, Context context) {
        // apply updates the in-memory copy at once and writes to disk later, so a getString right
        // after this already sees the new value.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public long getLong(String file, String key, Context context) {
        return prefs(file, context).getLong(key, 0L);
    }

    public void put(String file, String key, long value, Context context) {
        // A key written here as a long must be read back with getLong; the string getters are for
        // string values only.
        prefs(file, context).edit().putLong(key, value).apply();
    }

    public String get(String file, String key, Context context) {
        return getString(file, key, context);
    }

    public String getStringOrDefault(String file, String key, Context context) {
        return getString(file, key, context);
    }

    public void save(String file, String key, String value, Context context) {
        putString(file, key, value, context);
    }

    public void putValue(String file, String key, String value, Context context) {
        putString(file, key, value, context);
    }

    public void save(String file, String key, long value, Context context) {
        put(file, key, value, context);
    }
}
