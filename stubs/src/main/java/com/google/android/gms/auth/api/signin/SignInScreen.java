/*
 * Stand-in for Google's sign-in screen (there are no Google Play services here). The sign-in intent
 * starts this activity for result; it answers at once: with the account that a test or the start
 * has set through the test-only switch, which is then the signed-in account of this app, or else
 * with a cancel that carries the status code CANCELED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInScreen extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_ID = "id";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_STATUS = "status";

    private static String id;
    private static String idToken;

    /** Test only: the Google account that signs in, with its ID token. Null: sign-in cancels. */
    public static synchronized void setAccount(String id, String idToken) {
        SignInScreen.id = id;
        SignInScreen.idToken = idToken;
    }

    /** Test only: no account. */
    public static void reset() {
        setAccount(null, null);
    }

    /** Where the signed-in account of the app is kept, as Google's sign-in keeps it. */
    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountId;
        String token;
        synchronized (SignInScreen.class) {
            accountId = id;
            // The ID token is given only to an app that asked for it with its server's client id.
            token = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) == null ? null : idToken;
        }
        if (accountId == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED));
        } else {
            store(this).edit().putString(EXTRA_ID, accountId).putString(EXTRA_ID_TOKEN, token).apply();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, accountId).putExtra(EXTRA_ID_TOKEN, token));
        }
        finish();
    }
}
