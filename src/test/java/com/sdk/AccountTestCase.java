package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenia.sdk.ApiService;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.model.auto.AutoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import network.RequestBuilder;
import token.TokenLogic;
import util.Md5Util;

/** The login jobs' and user centre's tests: an account on the server, logged in as the SDK does it. */
abstract class AccountTestCase extends GameTestCase {
    /**
     * Each test sets this with startGame(); the helpers use it as the context for the token and
     * the saved login.
     */
    protected HmlMainActivity game;

    protected static TokenLogic token() {
        return SPGameSdk.GAME_SDK.getTokenLogic();
    }

    /** An email account on the server, sent as the register page sends it. */
    protected void register(String email, String password) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", email);
        // Sent MD5-hashed, the form the login request carries later.
        fields.put("password", Md5Util.getMD5Str(password));
        fields.put("access_token", token().getAccessToken(game));
        // Blocks until the reply, so the account exists before any login is tried.
        HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), ApiService.class)
                .register(RequestBuilder.build(fields)).toBlocking().first();
    }

    /** The account saved by an earlier login; the game's login call then opens AutoActivity. */
    protected AutoActivity loginSaved(String account, String password, String type) {
        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginAccount(game, account, password, type, account);
        HmlMainActivity.login();
        // With a saved account, login starts AutoActivity, which open() checks.
        return open(AutoActivity.class);
    }

    /** Logs in with the saved account through AutoActivity's pages. */
    protected AutoActivity autoLogin(String account, String password, String type) {
        AutoActivity auto = loginSaved(account, password, type);
        // Four seconds cover the waiting page (2 s), the login reply (1 s) and the success page (1
        // s).
        later(4);
        return auto;
    }

    /** The screen that the code started last, brought up as Android would. */
    protected static <T extends Activity> T open(Class<T> cls) {
        // Takes the next started intent off the queue and fails if it is for a different screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so the screen reads the same extras it would get on a
        // device.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Click handlers post work; idling runs it before the test goes on.
        idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
