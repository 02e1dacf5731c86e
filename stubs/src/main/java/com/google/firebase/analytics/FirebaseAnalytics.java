/*
 * Stand-in for Firebase Analytics (not served here). It keeps each logged event, with the user id
 * set at that time, in a record that tests read; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String LEVEL_UP = "level_up";
        public static final String SIGN_UP = "sign_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String LOGIN = "login";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
    }

    public static final class Param {
        public static final String VALUE = "value";
    }

    /** Every logged event, as {name, params (Bundle), user id}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<>();
    private static FirebaseAnalytics instance;
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Any event name is recorded here, while Firebase drops names that break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params == null ? new Bundle() : new Bundle(params), userId});
    }
}
