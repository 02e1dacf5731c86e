package util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The advertising id (gaid) that the device report carries, kept once read.
 */
public class AdIdUtil {
    private static final String FILE = "ad_id_file";
    private static final String KEY = "gaid";

    /**
     * The kept advertising id, or "" when none has been read yet.
     */
    public static String getGaid(Context context) {
        return PrefsStore.getInstance().getString(FILE, KEY, context);
    }

    /**
     * Keeps the id. An empty id, read while Play services could give none, keeps the last one.
     */
    public static void saveAdId(String id, Context context) {
        if (!TextUtils.isEmpty(id)) {
            PrefsStore.getInstance().putString(FILE, KEY, id, context);
        }
    }

    /**
     * Reads the id again on a background thread and keeps it.
     */
    public static void fetchAdId(final Context context) {
        // The thread holds the application context only, so the screen that asked can go away
        // while Play services blocks.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When Play services can give no id this throws; the error is only logged and
                    // the kept id stays.
                    saveAdId(AppInfoUtil.getAppInfo(appContext), appContext);
                } catch (Exception e) {
                    ErrorLogger.log("advertising id: " + e);
                }
            }
        }).start();
    }
}
