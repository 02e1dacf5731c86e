package util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id, as the system gives it to apps without a permission (the Android id).
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id reads as "", so callers never receive null.
        return id == null ? "" : id;
    }
}
