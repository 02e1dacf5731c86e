/*
 * Stand-in for Google Sign-In's GoogleSignIn: the client, the account in a sign-in result (as a
 * real play-services Task), and the app's last signed-in account. See SignInScreen.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account of a sign-in result, or an ApiException with the result's status code. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInScreen.EXTRA_ID);
        if (id == null) {
            int status = data == null ? CommonStatusCodes.INTERNAL_ERROR
                    : data.getIntExtra(SignInScreen.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
            return Tasks.forException(new ApiException(new Status(status)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(SignInScreen.EXTRA_ID_TOKEN)));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = SignInScreen.store(context);
        String id = store.getString(SignInScreen.EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, store.getString(SignInScreen.EXTRA_ID_TOKEN, null));
    }
}
