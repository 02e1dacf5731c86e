package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the SDK's screens. A bundle goes under the extra "bundle", a single value under
 * {@link #strType}. A context that is not an activity opens the screen in a new task.
 */
public class IntentTool {
    public static final String strType = "strType";
    private static final String PLAY_STORE = "com.android.vending";

    public static void setIntent(Context context, Class<?> cls) {
        if (context != null) {
            start(context, new Intent(context, cls));
        }
    }

    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        if (context != null) {
            // The bundle sits under "bundle", so the screen must read getBundleExtra, not the
            // top-level extras.
            start(context, new Intent(context, cls).putExtra("bundle", bundle));
        }
    }

    /**
     * Both overloads use the key strType. The receiver must read it as the same type: an int here,
     * a String below.
     */
    public static void setStringIntent(Context context, Class<?> cls, int value) {
        if (context != null) {
            start(context, new Intent(context, cls).putExtra(strType, value));
        }
    }

    public static void setStringIntent(Context context, Class<?> cls, String value) {
        if (context != null) {
            start(context, new Intent(context, cls).putExtra(strType, value));
        }
    }

    public static void setActivityResult(Activity activity, Class<?> cls, int requestCode) {
        // Unlike the other starters, this one has no null check, so activity must not be null.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * Opens the link in the Play Store app when it is installed, otherwise in whatever app views
     * it.
     */
    public static void doGooglePlayStoreUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        // The intent is pinned to the Play Store first, so the link opens there rather than in a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(PLAY_STORE);
        // When the Play Store can't take the link, the pin is dropped so any app may. If no app
        // can, startActivity throws ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android refuses to start an activity from a non-activity context without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
