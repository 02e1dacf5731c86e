/*
 * Keeps named boolean flags in one private preferences file; getFlag and setFlag forward to
 * getBoolean and putBoolean.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's boolean flags, such as "check_pre_register" and the once-only event flags.
 */
public class PreferenceTool {
    private static final String FILE = "sp_game_sdk_flags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key never set reads as false, so a once-only flag starts cleared.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void setFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
