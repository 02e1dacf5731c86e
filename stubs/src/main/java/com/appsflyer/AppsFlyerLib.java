/*
 * Stand-in for the AppsFlyer attribution SDK (its served SDK can't load here). It keeps each logged
 * event in a record that tests read. The attribution server can't be reached, so every send fails:
 * start reports the failure to the conversion listener, and each event to its request listener.
 * Answers come on the main looper.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    /** The error code of a send that didn't reach the server. */
    public static final int NO_SERVER = 40;
    private static final String NO_SERVER_MESSAGE = "The attribution server can't be reached.";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Every logged event, as {name, values (a copy, or null), customer user id}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<>();
    public String devKey;
    public String customerUserId;
    public String uninstallToken;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context, String devKey) {
        this.devKey = devKey;
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            onMain(() -> listener.onConversionDataFail(NO_SERVER_MESSAGE));
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        events.add(new Object[]{eventName, eventValues == null ? null : new HashMap<>(eventValues), customerUserId});
        if (listener != null) {
            onMain(() -> listener.onError(NO_SERVER, NO_SERVER_MESSAGE));
        }
    }

    /**
     * The token is only stored here; AppsFlyer sends it to its server.
     */
    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    private static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
