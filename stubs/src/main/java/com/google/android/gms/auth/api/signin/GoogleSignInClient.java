/* Stand-in for Google Sign-In's GoogleSignInClient; see SignInScreen. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike Google's client, the sign-in intent opens the local SignInScreen, which answers at once
 * without showing anything.
 */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInScreen.class)
                .putExtra(SignInScreen.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** Forgets the app's signed-in account. */
    public Task<Void> signOut() {
        SignInScreen.store(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
