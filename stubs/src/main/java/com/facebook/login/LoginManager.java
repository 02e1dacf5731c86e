/*
 * Stand-in for the Facebook SDK's LoginManager. A login starts the FacebookScreen for result; when the
 * host forwards that result to the CallbackManager, a successful answer becomes the current
 * AccessToken and reaches the callback as a LoginResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookScreen;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            String token = data.getStringExtra(FacebookScreen.EXTRA_TOKEN);
            if (token == null) {
                throw new FacebookException("The login answer holds no access token.");
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookScreen.EXTRA_USER_ID),
                    data.getLongExtra(FacebookScreen.EXTRA_EXPIRES, 0));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookScreen.class).setAction(FacebookScreen.LOGIN)
                .putStringArrayListExtra(FacebookScreen.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the token is cleared here; the SDK's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
