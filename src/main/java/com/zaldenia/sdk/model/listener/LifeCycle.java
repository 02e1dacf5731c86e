/*
 * Mirrors eight Activity callbacks by name; onRestart and onResume get a Context, and
 * onConfigurationChanged gets the Activity, not a Configuration.
 */
package com.zaldenia.sdk.model.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The host activity's lifecycle, forwarded to the SDK.
 */
public interface LifeCycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onDestroy();

    void onRestart(Context context);

    void onConfigurationChanged(Activity activity);

    void onResume(Context context);

    void onStart();

    void onStop();
}
