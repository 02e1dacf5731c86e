package util;

import android.app.Activity;

/**
 * Closes the SDK's screens. Each screen closes itself through it when its work is done, and a
 * login screen does so once the login has succeeded, under the name that its page uses.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * A null activity, or one already finishing, is left alone, so a screen that closes itself
     * twice is finished once.
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void removeActivity(Activity activity) {
        finishActivity(activity);
    }

    public void setCurrentActivity(Activity activity) {
        finishActivity(activity);
    }

    /**
     * Finishes only the activity given; no list of screens is kept, so nothing else closes.
     */
    public void finishAll(Activity activity) {
        finishActivity(activity);
    }
}
