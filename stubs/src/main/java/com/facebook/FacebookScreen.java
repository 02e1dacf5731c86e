/*
 * Stand-in for the Facebook app's login, share and game-request screens (there is no Facebook here).
 * LoginManager, ShareDialog and GameRequestDialog start this activity for result; it answers at once
 * with what the user would do there, and the host's onActivityResult hands the answer to the
 * CallbackManager. The answer is cancel, unless a test or the start has set an account (login) or
 * the answer "ok" (share, game request) through the test-only switches below.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookScreen extends Activity {
    public static final String LOGIN = "com.facebook.LOGIN";
    public static final String SHARE = "com.facebook.SHARE";
    public static final String GAME_REQUEST = "com.facebook.GAME_REQUEST";
    /** Extras of the started intent: what is asked for or shown. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_MESSAGE = "message";
    /** Extras of the answer. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_RECIPIENTS = "recipients";

    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static String userId;
    private static String token;
    private static long expiresAt;
    private static String answer = "cancel";
    private static ArrayList<String> recipients = new ArrayList<>();

    /** Test only: the account that logs in, with a token that lasts 60 days. Null: login cancels. */
    public static synchronized void setAccount(String userId, String token) {
        setAccount(userId, token, System.currentTimeMillis() + TOKEN_LIFETIME);
    }

    /** Test only: the account that logs in, with a token that expires at this time (ms). */
    public static synchronized void setAccount(String userId, String token, long expiresAt) {
        FacebookScreen.userId = userId;
        FacebookScreen.token = token;
        FacebookScreen.expiresAt = expiresAt;
    }

    /** Test only: "ok" or "cancel" for the share and game-request dialogs; an ok request goes to these friends. */
    public static synchronized void setAnswer(String answer, String... recipients) {
        FacebookScreen.answer = answer;
        FacebookScreen.recipients = new ArrayList<>(Arrays.asList(recipients));
    }

    /** Test only: no account, answer cancel, and logged out. */
    public static synchronized void reset() {
        setAccount(null, null, 0);
        setAnswer("cancel");
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        boolean ok;
        synchronized (FacebookScreen.class) {
            if (LOGIN.equals(getIntent().getAction())) {
                ok = token != null;
                data.putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_EXPIRES, expiresAt);
            } else {
                ok = "ok".equals(answer);
                data.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(recipients));
            }
        }
        setResult(ok ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
