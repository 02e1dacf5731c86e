package device;

import android.content.Context;
import android.text.TextUtils;

import util.DeviceIdUtil;
import util.PrefsStore;

/**
 * Reads the device's Android id when the SDK starts. The id saved with the device's uid, if any,
 * is kept in preference to the current one, so the uid stays tied to the id it was issued for.
 */
public class SdkInitializer {
    private static final String FILE = "uid_file";
    private static final String KEY = "android_id";
    /**
     * Static, so every instance and getAndroidId share one value, and the last constructor or save
     * sets it.
     */
    private static String androidId;

    public SdkInitializer(Context context) {
        String saved = PrefsStore.getInstance().getString(FILE, KEY, context);
        // A saved id wins over the one the device gives now. Only an empty or missing save reads
        // the device.
        androidId = TextUtils.isEmpty(saved) ? DeviceIdUtil.getDeviceId(context) : saved;
    }

    /**
     * The Android id read at start, or null before the SDK has started.
     */
    public static String getAndroidId() {
        return androidId;
    }

    public static void save(Context context, String id) {
        // Stored first, then held in memory, so getAndroidId returns the new id at once and later
        // starts reuse it.
        PrefsStore.getInstance().putString(FILE, KEY, id, context);
        androidId = id;
    }
}
