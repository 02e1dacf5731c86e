package util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the device's advertising id from Google Play services. It blocks, so it runs off the main
 * thread, and it throws when Play services can't give one.
 */
public class AppInfoUtil {

    public static String getAppInfo(Context context) throws Exception {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        // A null id reads as "", which saveAdId then does not keep.
        return id == null ? "" : id;
    }
}
