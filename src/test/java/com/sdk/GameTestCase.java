package com.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookScreen;
import com.google.android.gms.auth.api.signin.SignInScreen;
import com.unity3d.player.UnityPlayer;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.fb.FBTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import server.ApiServer;

/**
 * Base of the job tests: a fresh API server stand-in that the SDK points at, the SDK's singletons
 * back to their first state, and requests made at once, so that idling the main looper delivers
 * their replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // IO work runs on the calling thread, so replies are posted to the main looper and idling
        // delivers them.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // handler and AppsFlyerKey keep their values; the other instance fields go back to false,
        // 0 or null.
        reset(SPGameSdk.GAME_SDK, "handler", "AppsFlyerKey");
        // These four flags are set to true after the reset, so each test starts with them on.
        for (String flag : Arrays.asList("isDelayedPlay", "isPay", "isBillingInit", "isCloseBar")) {
            set(SPGameSdk.GAME_SDK, flag, true);
        }
        reset(SPGameEvent.SPEVENT);
        reset(FBTools.FB_TOOLS);
        UnityPlayer.messages.clear();
        BillingClient.reset();
        FacebookScreen.reset();
        SignInScreen.reset();
        // The config is read first because the server is built with its app key.
        ConfigManager.CONFIG_MANAGER.readConfig(RuntimeEnvironment.getApplication());
        server = new ApiServer(ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey());
        // The SDK's requests go to this server's address.
        HttpConfig.HttpConfig.setApiServerUrl(server.start());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Removes the scheduler hook so it does not carry over into later tests.
        RxJavaHooks.reset();
    }

    /** The game's activity, started as Android starts it, with the SDK's init done. */
    protected HmlMainActivity startGame() {
        HmlMainActivity activity = Robolectric.buildActivity(HmlMainActivity.class).setup().get();
        // Runs the SDK init that was posted during setup.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last payload the game got for this method, or null. */
    protected static String unity(String method) {
        String payload = null;
        for (String[] message : UnityPlayer.messages) {
            // Later matches overwrite earlier ones, so the last payload wins; the result is null
            // if none matched.
            if (message[1].equals(method)) {
                payload = message[2];
            }
        }
        return payload;
    }

    protected static List<String> unityCalls(String method) {
        return UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).map(m -> m[2]).collect(java.util.stream.Collectors.toList());
    }

    /** Sets every field of the singleton that the code changes back to its zero value. */
    private static void reset(Object singleton, String... keep) throws Exception {
        // Covers only fields declared on the singleton's own class; static and final fields are
        // skipped.
        for (Field field : singleton.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Arrays.asList(keep).contains(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(singleton, type == boolean.class ? false : type == int.class ? 0 : type.isPrimitive() ? null : null);
        }
    }

    private static void set(Object singleton, String name, Object value) throws Exception {
        Field field = singleton.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(singleton, value);
    }
}
