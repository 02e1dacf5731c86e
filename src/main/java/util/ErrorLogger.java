/*
 * Writes messages to the Android log under one tag at info, error or warning level; the other
 * methods forward to one of these.
 */
package util;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's log. Every name that the callers use writes to the same tag.
 */
public class ErrorLogger {
    private static final String TAG = "SPGameSdk";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logObjects(Object[] objects) {
        // Arrays.toString prints the elements in brackets, so {1, "a"} logs as [1, a].
        log(Arrays.toString(objects));
    }

    public static void info(String msg) {
        log(msg);
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }
}
