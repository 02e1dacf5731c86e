/*
 * Stand-in for the Facebook SDK's AccessToken. The current token is the one of the last login
 * through LoginManager (in memory), until logOut; trackers that started tracking hear of each change.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AccessToken {
    private static AccessToken current;
    static final Set<AccessTokenTracker> trackers = Collections.newSetFromMap(new WeakHashMap<>());

    private final String token;
    private final String userId;
    private final long expiresAt;

    public AccessToken(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        ArrayList<AccessTokenTracker> listening;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
            listening = new ArrayList<>(trackers);
        }
        // Trackers run here on the caller's thread; the Facebook SDK notifies them by local
        // broadcast.
        for (AccessTokenTracker tracker : listening) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
