/* Stand-in for the Facebook SDK's AccessTokenTracker; see AccessToken. */
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * Only this starts tracking here, while the real constructor starts it too.
     */
    public void startTracking() {
        synchronized (AccessToken.class) {
            AccessToken.trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (AccessToken.class) {
            AccessToken.trackers.remove(this);
        }
    }
}
